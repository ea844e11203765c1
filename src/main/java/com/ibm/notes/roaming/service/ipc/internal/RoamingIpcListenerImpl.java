/*
 * Receives IPC events from the dispatcher and ignores every type except 43. It turns a byte-array
 * payload into a string and matches it against known messages. Each known message maps to a
 * RoamingIpcListener code, which is passed to notified on every listener in ProviderActivator's
 * startup list. "BCaseInited" also sets the activator's flag. Unknown messages and payloads that
 * are not byte arrays produce no notification.
 */
package com.ibm.notes.roaming.service.ipc.internal;

import com.ibm.notes.roaming.provider.plugin.ProviderActivator;
import com.ibm.notes.roaming.service.ipc.RoamingIpcListener;
import com.ibm.workplace.notes.ipc.listener.IpcEvent;
import com.ibm.workplace.notes.ipc.listener.IpcListener;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The class is used to listen for roaming ipc events
 * 
 */
public class RoamingIpcListenerImpl
	implements IpcListener {

	private static final String CLAZZ = RoamingIpcListenerImpl.class.getName();
	/**
	 * Built eagerly. This is the one instance that initService registers with the dispatcher.
	 */
	private static RoamingIpcListenerImpl instance = new RoamingIpcListenerImpl();
	
	/**
	 * Set when the class is initialized, from the activator's static logger.
	 */
	private static Logger logger = ProviderActivator.getLogger();
	
	/** private constructor such that only one of these is created */
	private RoamingIpcListenerImpl() {
	}

	/**
	 * This method gets the static instance of this class
	 * @return the instance of this class
	 */
	public static RoamingIpcListenerImpl getInstance() {
		return instance;
	}

	/**
	 * @see com.ibm.workplace.notes.ipc.listener.IpcListener#handleEvent(com.ibm.workplace.notes.ipc.listener.IpcEvent)
	 */
	public void handleEvent(IpcEvent event) {
		// The event type is boxed so that it can be passed to the logger as a parameter.
		logger.entering(CLAZZ, "handleEvent {0}", new Object[] {new Integer(event.type)} ); //$NON-NLS-1$
		
		// only the roaming IPC event category (43) is handled
		if( event.type != 43 ) {
			return;
		}
		
		Object data = event.data;
		if(logger.isLoggable(Level.FINEST) && data == null) {
			logger.logp(Level.FINEST, CLAZZ, "handleEvent", "Notification data = null"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// Payloads that are not byte arrays are dropped with no log entry.
		if( data != null && data instanceof byte[] ) {
			// the last byte of the notification data is dropped
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The write covers length minus one bytes. An 8-byte payload whose first seven bytes
			// spell upgrade yields "upgrade". An empty array gives a negative length, which makes
			// write throw IndexOutOfBoundsException.
			baos.write((byte[])data, 0, ((byte[])data).length -1);
			// Bytes are decoded with the platform default charset.
			String msg = baos.toString();
			
			if(logger.isLoggable(Level.FINEST)) {
				logger.logp(Level.FINEST, CLAZZ, "handleEvent", "Notification data = "+msg); //$NON-NLS-1$ //$NON-NLS-2$
			}
	
			//------------------------------------------------------
			// BCASE initialized
			//------------------------------------------------------
			ArrayList list = ProviderActivator.getDefault().getIpcStartupListeners();
			// Matches are exact and case-sensitive, and only the first matching branch runs.
			if (msg.equals("BCaseInited")) {
				// The flag is set before listeners are called, so a listener that checks
				// getBcaseInited already sees true.
				ProviderActivator.getDefault().setBcaseInited(true);
				if (list != null) {
					for (int i=0; i < list.size(); i++) {
						RoamingIpcListener rl = ((RoamingIpcListener)list.get(i));
						rl.notified(RoamingIpcListener.BRIEF_CASE_INITIALIZED);
					}
				}
			}
			
			//------------------------------------------------------
			// upgrade / downgrade
			//------------------------------------------------------
			else if (msg.equals("upgrade")) {
				// "upgrade" maps to ROAMED_HERE_1.
				if (list != null) {
					for (int i=0; i < list.size(); i++) {
						RoamingIpcListener rl = ((RoamingIpcListener)list.get(i));
						rl.notified(RoamingIpcListener.ROAMED_HERE_1);
					}
				}
			}
			else if (msg.equals("downgrade")) {
				// "downgrade" maps to ROAMED_HERE_0.
				if (list != null) {
					for (int i=0; i < list.size(); i++) {
						RoamingIpcListener rl = ((RoamingIpcListener)list.get(i));
						rl.notified(RoamingIpcListener.ROAMED_HERE_0);
					}
				}

			}
			
			//------------------------------------------------------
			// No replication on shutdown
			//------------------------------------------------------
			else if (msg.equals("noReplOnShutdown")) {
				if (list != null) {
					for (int i=0; i < list.size(); i++) {
						RoamingIpcListener rl = ((RoamingIpcListener)list.get(i));
						rl.notified(RoamingIpcListener.NO_REPL_ON_SHUTDOWN);
					}
				}
			}
			
			//------------------------------------------------------
			// Upgrade complete
			//------------------------------------------------------
			else if (msg.equals("upgradeComplete")) {
				// This is a different message from "upgrade" and maps to its own code,
				// UPGRADE_COMPLETE.
				if (list != null) {
					for (int i=0; i < list.size(); i++) {
						RoamingIpcListener rl = ((RoamingIpcListener)list.get(i));
						rl.notified(RoamingIpcListener.UPGRADE_COMPLETE);
					}
				}
			}
			
			//------------------------------------------------------
			// Roaming alerts the client that the policy has changed
			//------------------------------------------------------
			else if (msg.equals("policyChanged")) {
				if (list != null) {
					for (int i=0; i < list.size(); i++) {
						RoamingIpcListener rl = ((RoamingIpcListener)list.get(i));
						rl.notified(RoamingIpcListener.POLICY_CHANGED);
					}
				}
			}
		} 
	}
}
