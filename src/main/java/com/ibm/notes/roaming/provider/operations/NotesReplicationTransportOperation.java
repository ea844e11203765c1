/*
 * Runs the replication transport step as a roaming job. initialize builds a NotesRoamingLogic for
 * the given roaming mode. run hands the inherited settings and mode to that logic through
 * doReplication and stores the outcome in _operationResult. dispose releases the superclass state
 * first and then the logic. initialize must come before run, because the logic field is null until
 * then.
 */
package com.ibm.notes.roaming.provider.operations;

import com.ibm.notes.roaming.adapter.logging.LoggingHelper;
import com.ibm.notes.roaming.provider.notesadapter.NotesRoamingLogic;
import com.ibm.rcp.roaming.service.interfaces.IRoamingMode;
import com.ibm.rcp.roaming.service.operations.TransportOperation;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeListener;

public class NotesReplicationTransportOperation extends TransportOperation {
	private static final String NOTES_REPLICATION_OPERATION = "ReplicationTransport";
	private static final String CLASS_NAME = NotesReplicationTransportOperation.class
			.getName();
	/**
	 * Shared by every instance of this class and created on the first call to getLogger.
	 */
	private static LoggingHelper _loggingHelper = null;
	/**
	 * Set by initialize and released by dispose.
	 */
	private NotesRoamingLogic _nrl = null;

	private LoggingHelper getLogger() {
		if (null == _loggingHelper) {
			_loggingHelper = new LoggingHelper(
						NotesReplicationTransportOperation.class.getPackage().getName());
		}
		return _loggingHelper;
	}
	
	public NotesReplicationTransportOperation() {
		// The job name and a NullProgressMonitor, which discards progress reports, go to the base
		// operation.
		super(NOTES_REPLICATION_OPERATION, new NullProgressMonitor());
	}

	public void addRoamingJobListener(IJobChangeListener jobListener) {
		super.addRoamingJobListener(jobListener);
	}

	public void dispose() {
		super.dispose();
		if (_nrl != null) {
			_nrl.dispose();
		}
	}

	public boolean initialize(final IRoamingMode roamingMode) {
		super.initialize(roamingMode);
		_nrl = new NotesRoamingLogic();
		// The returned flag is the getResult of the logic's own initialize result. Exceptions here
		// are not caught and reach the caller.
		return _nrl.initialize(roamingMode).getResult();
	}

	public IStatus run(IProgressMonitor monitor) {
		return doReplication(monitor);
	}

	public void schedule(final int delay) {
		super.schedule(delay);
	}
	protected NotesRoamingLogic getNotesRoamingLogic() {
		return _nrl;
	}
	
	/**
	 * If initialize has not run, the null logic throws inside the try, and the exception is only
	 * logged.
	 */
	protected IStatus doReplication(IProgressMonitor monitor) {
		try {
			getLogger().logTraceEnter(CLASS_NAME, "doReplication");
			_operationResult = getNotesRoamingLogic().replicateTransport(getRoamingOperationSettings(),
								getRoamingOperationMode(), monitor);
		} catch (Exception e) {
			getLogger().printStackTrace(CLASS_NAME, "doReplication", e);
		} finally {
			getLogger().logTraceExit(CLASS_NAME, "doReplication");
		}
		// OK_STATUS is returned whatever happens, so callers must read _operationResult. It keeps
		// its earlier value when replicateTransport throws, because the assignment never
		// completes.
		return Status.OK_STATUS;
	}
}
