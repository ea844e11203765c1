package com.ibm.notes.roaming.service.ipc;

/**
 * This interface is used to define a listener to roaming ipc events
 * 
 */
public interface RoamingIpcListener {

	/**
	 * Event codes for notified. Code 1 comes from ProviderActivator; codes 2 to 7 come from
	 * RoamingIpcListenerImpl message strings.
	 */
	public static final int IPC_INITIALIZED = 1;
	public static final int BRIEF_CASE_INITIALIZED = 2;
	/**
	 * Sent for the "upgrade" message. ROAMED_HERE_0 is sent for "downgrade".
	 */
	public static final int ROAMED_HERE_1 = 3;
	public static final int ROAMED_HERE_0 = 4;
	public static final int NO_REPL_ON_SHUTDOWN = 5;
	public static final int UPGRADE_COMPLETE = 6;
	public static final int POLICY_CHANGED = 7;


	/**
	 * This method is called from the implementing class when a ipc event occurs
	 * @param event an event code
	 */
	void notified(int event);
}
