package com.ibm.notes.roaming.provider.operations;

import com.ibm.notes.roaming.adapter.logging.LoggingHelper;
import com.ibm.notes.roaming.provider.notesadapter.Constants;
import com.ibm.notes.roaming.provider.notesadapter.NotesIPCAdapter;
import com.ibm.rcp.roaming.service.jobs.RoamingJobSchedulingRule;
import com.ibm.rcp.roaming.service.operations.util.PrefsUtils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * This class is responsible for starting the replicate on upgrade job. If the
 * upgrade is still not complete after replicating, this job re-schedules itself
 * to run after 5 minutes.
 * 
 */
public class ReplicateOnUpgradeJob extends Job {
	
	private RoamingJobSchedulingRule _jobRule = new RoamingJobSchedulingRule();
	
	private static final String CLASS_NAME = ReplicateOnUpgradeJob.class.getName();
	private static LoggingHelper _loggingHelper  = null;
	
	private LoggingHelper getLogger() {
		if (_loggingHelper == null) {
			_loggingHelper = new LoggingHelper(ReplicateOnUpgradeJob.class.getPackage().getName());			
		}
		return _loggingHelper;
	}
  
	/**
	 * ReplicateOnUpgradeJob constructor
	 */
	public ReplicateOnUpgradeJob() {
		super("Roaming Replicate On Upgrade Job");
		// Marking the job as a system job keeps it out of the progress views.
		setPriority(Job.INTERACTIVE);
		setSystem(true);
		setRule(_jobRule);
	}
	
	/**
	 * Check for Upgrade complete is set, if not it calls doUpgradeReplicate() method.
	 */
	protected IStatus run(IProgressMonitor monitor) {
		try {
			getLogger().logTraceEnter(CLASS_NAME, "run");
			
			if (!checkForUpgradeComplete()){
				doUpgradeReplicate(monitor);
				// This gives the replication 5 seconds before the completion flag is read again.
				Thread.sleep(5000);
				if (!checkForUpgradeComplete()) {
					getLogger().logFinest(CLASS_NAME, "run", "Rescheduling replicate on upgrade job", null);
					// Five minutes. The job keeps rescheduling itself until UPGRADE_COMPLETE is
					// true, with no retry limit.
					schedule(Constants.REPLICATE_ON_UPGRADE_JOB_INTERVAL);
				}
			}
		} catch (Exception e) {
			// If an exception occurs before the reschedule, the job is not run again.
			getLogger().printStackTrace(CLASS_NAME, "run", e);
		} finally {
			getLogger().logTraceExit(CLASS_NAME, "run");
		}
		
		// The job always reports OK, so failures show only in the log.
		return Status.OK_STATUS;		
	}
	
	/**
	 * Checks for the preference setting indicating upgrade is complete.
	 * 
	 * @return boolean It defaults to false unless there is a preference setting that
	 * indicates otherwise.
	 */
	private boolean checkForUpgradeComplete(){
		boolean upgradeComplete =  false;
		
		try {
			getLogger().logTraceEnter(CLASS_NAME, "checkForUpgradeComplete");

			// A missing preference reads as false. An exception also leaves the result false,
			// which leads to another replicate attempt.
			upgradeComplete = PrefsUtils.getRoamingPreferenceBoolean("UPGRADE_COMPLETE", false);
			if (getLogger().isLoggable(java.util.logging.Level.FINEST)) {
				Object[] msgs = new Object[1];
				msgs[0] = Boolean.toString(upgradeComplete);
				getLogger().logFinest(CLASS_NAME, "run", "Upgrade complete = {0}", msgs);
			}
		} catch (Exception exception) {
			getLogger().printStackTrace(CLASS_NAME, "checkForUpgradeComplete", exception);
		} finally {
			getLogger().logTraceExit(CLASS_NAME, "checkForUpgradeComplete");
		}
		
		return upgradeComplete;
	}
	
	/**
	 * Sends a IPC message to the Notes client to replicate the roaming databases.  
	 * @param m - IProgressMonitor instance.
	 */
	private void doUpgradeReplicate(IProgressMonitor m){
		try {
			getLogger().logTraceEnter(CLASS_NAME, "doUpgradeReplicate");

			getLogger().logFinest(CLASS_NAME, "run", "Sending beckground replication event over IPC", null);
			// Errors here are logged and swallowed, so run still re-checks the flag.
			NotesIPCAdapter.getNotesIPCAdapter().replicateRoamingDBs();			
		} catch (Exception exception) {
			getLogger().printStackTrace(CLASS_NAME, "doUpgradeReplicate", exception);
		} finally {
			getLogger().logTraceExit(CLASS_NAME, "doUpgradeReplicate");
		}
		
	}

}
