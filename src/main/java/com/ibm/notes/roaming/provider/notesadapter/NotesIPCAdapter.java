package com.ibm.notes.roaming.provider.notesadapter;

import com.ibm.notes.roaming.adapter.logging.LoggingHelper;
import com.ibm.notes.roaming.provider.interfaces.IRoamingUserInfo;
import com.ibm.notes.roaming.provider.plugin.ProviderActivator;
import com.ibm.notes.roaming.service.ipc.IpcObjectFactory;
import com.ibm.notes.roaming.service.ipc.RoamingIpcListener;
import com.ibm.notes.roaming.service.ipc.exception.IpcException;
import com.ibm.notes.roaming.service.ipc.request.IAdminPRequest;
import com.ibm.notes.roaming.service.ipc.request.IRoamingReplicationRequest;
import com.ibm.rcp.roaming.service.operations.util.PrefsUtils;

import java.util.logging.Level;

/**
 * This class includes the functions that are used to communicate with Notes.
 */
public class NotesIPCAdapter {

	private static final String CLASS_NAME = NotesIPCAdapter.class.getName();

	/**
	 * Callers go through this method rather than the field because the helper is created on first
	 * use.
	 */
	private static LoggingHelper getLogger() {
		// Make sure that the _loggingHelper variable is valid.
		if (_loggingHelper == null) {
			_loggingHelper = new LoggingHelper(NotesIPCAdapter.class.getPackage().getName());
		}
		return _loggingHelper;
	}

	private static LoggingHelper _loggingHelper = null;

	protected boolean _ipcStarted;
	protected boolean _briefcaseStarted;

	// Function:	NotesIPCAdapter
	// Purpose:		Constructor for the Notes IPC connector.
	// Parameters:	(none)
	// Returns:		(nothing)
	private NotesIPCAdapter() {
	}

	private static NotesIPCAdapter _notesIPCAdapter = null;

	/**
	 * The instance is created on first call and reused afterwards, so all callers share the same
	 * started flags.
	 */
	public static NotesIPCAdapter getNotesIPCAdapter() {
		if (_notesIPCAdapter == null) {
			_notesIPCAdapter = new NotesIPCAdapter();
		}
		return _notesIPCAdapter;
	}

	/**
	 * This method is to determine status of File Server Brief case initialization. Used to determine if Prefs related to
	 * Roaming can be set
	 * 
	 * @return boolean - whether Briefcase is initialised
	 */
	public boolean getIsBriefcaseStarted() {
		return _briefcaseStarted;
	}

	// Function:	initializeNotesIPC
	// Purpose:		Initializes the notes IPC connection.
	// Parameters:	(none)
	// Returns:		(nothing)
	public void initializeNotesIPC() {
		try {
			getLogger().logTraceEnter(CLASS_NAME, "initializeNotesIPC");

			// This listener is the only place the two started flags are set, and neither is ever
			// cleared. Until status 1 or 2 arrives both stay false, and the request methods below
			// queue their work instead of sending it. Codes outside 1 to 7 are ignored.
			ProviderActivator.getDefault().registerStartupListener(new RoamingIpcListener() {

				@Override
				public void notified(int ipcStartStatus) {

					if (ipcStartStatus == RoamingIpcListener.IPC_INITIALIZED) {
						_ipcStarted = true;
						if (getLogger().isLoggable(Level.FINEST)) {
							getLogger().logFinest(CLASS_NAME, "RoamingIpcStartupListener.started",
									"Notes IPC Services have started", null);
						}
					} else if (ipcStartStatus == RoamingIpcListener.BRIEF_CASE_INITIALIZED) {
						_briefcaseStarted = true;
						if (getLogger().isLoggable(Level.FINEST)) {
							getLogger().logFinest(CLASS_NAME, "RoamingIpcStartupListener.started",
									"Notes Brief Case has started", null);
						}
					}

					// user has been downgraded
					else if (ipcStartStatus == RoamingIpcListener.ROAMED_HERE_0) {
						// Code 4 clears IS_ROAMING_USER and code 3 sets it, so whichever of the
						// two arrives last decides the stored value.
						PrefsUtils.setRoamingPreferenceBoolean("IS_ROAMING_USER", false);
						if (getLogger().isLoggable(Level.FINEST)) {
							getLogger().logFinest(CLASS_NAME, "RoamingIpcStartupListener.started",
									"User has been downgraded", null);
						}
					} else if (ipcStartStatus == RoamingIpcListener.ROAMED_HERE_1) {
						PrefsUtils.setRoamingPreferenceBoolean("DO_RUNTIME_COLLECT", true);
						PrefsUtils.setRoamingPreferenceBoolean("IS_ROAMING_USER", true);
						if (getLogger().isLoggable(Level.FINEST)) {
							getLogger().logFinest(CLASS_NAME, "RoamingIpcStartupListener.started",
									"USer has been upgraded to Roaming", null);
						}
					} else if (ipcStartStatus == RoamingIpcListener.NO_REPL_ON_SHUTDOWN) {
						PrefsUtils.setRoamingPreferenceBoolean("NO_REPL_ON_SHUTDOWN", true);
						if (getLogger().isLoggable(Level.FINEST)) {
							getLogger().logFinest(CLASS_NAME, "RoamingIpcStartupListener.started",
									"User chose NOT to replicate on shutdown", null);
						}
					} else if (ipcStartStatus == RoamingIpcListener.UPGRADE_COMPLETE) {
						PrefsUtils.setRoamingPreferenceBoolean("UPGRADE_COMPLETE", true);
						if (getLogger().isLoggable(Level.FINEST)) {
							getLogger().logFinest(CLASS_NAME, "RoamingIpcStartupListener.started",
									"File Server roaming upgrade Completed", null);
						}
					} else if (ipcStartStatus == RoamingIpcListener.POLICY_CHANGED) {
						NotesRoamingSettings notesRoamingSettings = NotesRoamingSettings.getNotesRoamingSettings(true);
						notesRoamingSettings.refreshRoamingPreferencesFromPNAB();
						if (getLogger().isLoggable(Level.FINEST)) {
							getLogger().logFinest(CLASS_NAME, "RoamingIpcStartupListener.started",
									"File Server roaming policy changed", null);
						}
					}
				}
			});
		} catch (Throwable e) {
			// Any failure during registration is logged and swallowed, so the flags stay false and
			// later requests keep waiting on listeners.
			getLogger().printStackTrace(CLASS_NAME, "initializeNotesIPC", e);
		} finally {
			getLogger().logTraceExit(CLASS_NAME, "initializeNotesIPC");
		}
	}

	// Function:	disableRoamingReplication
	// Purpose:		Disables Replication Code
	// Parameters:	(none)
	// Returns:		(boolean) submittedSuccess - whether request was sent, or
	// queued until the brief case starts
	public boolean disableRoamingReplication() {

		boolean submittedSuccess = false;

		// if the brief case has been started then we can just send the request
		// and be done with this.
		if (getIsBriefcaseStarted() == true) {
			submittedSuccess = this.submitIpcReplicationRequest(IRoamingReplicationRequest.DISABLE_ROAMING_REPLICATION);
		} else {
			// we need to wait for the brief case to start until we send the
			// request. Hence we register for a listener
			ProviderActivator.getDefault().registerStartupListener(new RoamingIpcListener() {

				@Override
				public void notified(int ipcStartStatus) {

					if (ipcStartStatus == RoamingIpcListener.BRIEF_CASE_INITIALIZED) {
						// The result of the deferred submission is discarded; failures appear only
						// in the log.
						submitIpcReplicationRequest(IRoamingReplicationRequest.DISABLE_ROAMING_REPLICATION);
					}
				}
			});

			// we return true indicating that we have submitted the IPC request
			// against the hope that it would succeed.
			submittedSuccess = true;
			if (getLogger().isLoggable(Level.FINEST)) {
				getLogger().logFinest(CLASS_NAME, "disableRoamingReplication",
						"waiting for Brief Case to initialize ", null);
			}
		}
		// When queued, true is returned before anything is sent; a later failure in the deferred
		// submission shows up only in the log.
		return submittedSuccess;
	}

	// Function:	enableRoamingReplication
	// Purpose:		Enables Replication Code
	// Parameters:	(none)
	// Returns:		(boolean) submittedSuccess - whether request was successfully
	// sent
	public boolean enableRoamingReplication() {

		boolean submittedSuccess = false;

		// if the brief case has been started then we can just send the request
		// and be done with this.
		if (getIsBriefcaseStarted() == true) {
			submittedSuccess = this.submitIpcReplicationRequest(IRoamingReplicationRequest.ENABLE_ROAMING_REPLICATION);
		} else {
			// we need to wait for the brief case to start until we send the
			// request.hence we register for a listener
			ProviderActivator.getDefault().registerStartupListener(new RoamingIpcListener() {

				@Override
				public void notified(int ipcStartStatus) {

					if (ipcStartStatus == RoamingIpcListener.BRIEF_CASE_INITIALIZED) {
						submitIpcReplicationRequest(IRoamingReplicationRequest.ENABLE_ROAMING_REPLICATION);
					}
				}
			});
		}

		// Only the immediate path assigns the result, so this returns false whenever the request
		// is queued for the brief case.
		return submittedSuccess;
	}

	/**
	 * This method submits request to Notes in case of a replication Request
	 * 
	 * @param requestCode
	 *            - code whether to enable replication, disable or start replication now
	 * @return boolean - request succeeded or not
	 */
	private boolean submitIpcReplicationRequest(String requestCode) {

		boolean submittedSuccess = false;
		try {

			IRoamingReplicationRequest replRequest = (IRoamingReplicationRequest) IpcObjectFactory.getInstance()
					.getRequestObject(IRoamingReplicationRequest.class);
			// The code is passed through unchanged; callers here use "3" to enable, "4" to disable
			// and "5" to replicate now.
			replRequest.replicationRequest(requestCode);

			submittedSuccess = true;
			if (getLogger().isLoggable(Level.FINEST)) {
				// The argument array is built only when FINEST logging is enabled.
				Object[] arr = { requestCode };
				getLogger().logFinest(CLASS_NAME, "submitIpcReplicationRequest",
						"Roaming Replication request {0} succeeded ", arr);
			}

		} catch (IpcException e) {
			// Only IpcException is caught; other runtime exceptions from the factory or the cast
			// reach the caller.
			submittedSuccess = false;
			if (getLogger().isLoggable(Level.SEVERE)) {
				getLogger().logError(CLASS_NAME, "submitIpcReplicationRequest", e.getMessage(), null, e);
			}
		}
		return submittedSuccess;
	}

	// Function:	replicateRoamingDBs
	// Purpose:		This function lets the down level client request domino to replicate the roaming databases.
	//				This call is used when the user needs an immediate replication.
	// Parameters:	(none)
	// Returns:		(nothing)
	public void replicateRoamingDBs() {

		// if the brief case is available then just submit the request to have
		// the data
		// replicated from the domino server to the local systems data directory
		if (getIsBriefcaseStarted() == true) {
			// The submit result is ignored here as well; a failed request is only logged.
			submitIpcReplicationRequest(IRoamingReplicationRequest.REPLICATE_ROAMING_DB);
		} else {
			// we need to wait for the brief case to start until we send the
			// request. So hence we register for a listener
			ProviderActivator.getDefault().registerStartupListener(new RoamingIpcListener() {

				@Override
				public void notified(int ipcStartStatus) {
					if (ipcStartStatus == RoamingIpcListener.BRIEF_CASE_INITIALIZED) {
						submitIpcReplicationRequest(IRoamingReplicationRequest.REPLICATE_ROAMING_DB);
					}
				}
			});
		}
	}

	// Function:	upgradeUserToFSRoaming
	// Purpose:		Upgrades the collaboration suite User to a file server roaming user
	// Parameters:	roamingUserInfo (IRoamingUserInfo) - roaming server name, user subdirectory,
	//									first replica server and file server access mode
	// Returns:		(nothing)
	public void upgradeUserToFSRoaming(IRoamingUserInfo roamingUserInfo) {
		try {
			IAdminPRequest adminPRequest = (IAdminPRequest) IpcObjectFactory.getInstance().getRequestObject(
					IAdminPRequest.class);

			// Only the first replica server is sent, so the list must hold at least one entry; an
			// empty array throws ArrayIndexOutOfBoundsException, which the IpcException handler
			// does not catch and which reaches the caller.
			adminPRequest.adminpRequest(IAdminPRequest.ROAMING_UPGRADE_USER, roamingUserInfo.getRoamingServerName(),
					roamingUserInfo.getRoamingUserSubDir(), roamingUserInfo.getRoamingReplicaServerList()[0],
					roamingUserInfo.getFSAccessMode());

			if (getLogger().isLoggable(Level.FINEST)) {
				getLogger().logFinest(CLASS_NAME, "upgradeUserToFSRoaming", "IPC request submitted to upgrade user",
						null);
			}
		} catch (IpcException e) {
			if (getLogger().isLoggable(Level.SEVERE)) {

				getLogger().logError(CLASS_NAME, "upgradeUserToFSRoaming", e.getMessage(), null, e);
			}
		}
	}

	// Function:	downgradeUserFromFSRoaming
	// Purpose:		Downgrades the collaboration suite User to a local user and deletes user from roaming server.
	// Parameters:	(none)
	// Returns:		(nothing)
	public void downgradeUserFromFSRoaming() {
		try {
			IAdminPRequest roamingAdmin = (IAdminPRequest) IpcObjectFactory.getInstance().getRequestObject(
					IAdminPRequest.class);
			// Downgrade sends only the request code, with none of the user details that the
			// upgrade sends.
			roamingAdmin.adminpRequest(IAdminPRequest.ROAMING_DOWNGRADE_USER);

			if (getLogger().isLoggable(Level.FINEST)) {
				getLogger().logFinest(CLASS_NAME, "downgradeUserFromFSRoaming",
						"IPC request submitted to downgrade user", null);
			}
		} catch (IpcException e) {
			if (getLogger().isLoggable(Level.SEVERE)) {
				getLogger().logError(CLASS_NAME, "downgradeUserFromFSRoaming", e.getMessage(), null, e);
			}
		}
	}
}
