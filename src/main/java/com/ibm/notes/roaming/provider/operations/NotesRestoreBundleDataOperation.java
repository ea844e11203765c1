/*
 * Restores bundle data as a roaming job by handing the inherited operation settings to a
 * NotesRoamingLogic. initialize creates that logic for the given roaming mode and reports whether
 * it succeeded. run delegates to doRestoreBundleData, which stores the logic's outcome in
 * _operationResult. dispose releases the superclass state before the logic. Each of these steps
 * traces its entry and exit and logs exceptions instead of rethrowing them.
 */
package com.ibm.notes.roaming.provider.operations;

import com.ibm.notes.roaming.adapter.logging.LoggingHelper;
import com.ibm.notes.roaming.provider.notesadapter.NotesRoamingLogic;
import com.ibm.rcp.roaming.service.interfaces.IRoamingMode;
import com.ibm.rcp.roaming.service.interfaces.IRoamingOperationResult;
import com.ibm.rcp.roaming.service.operations.RestoreBundleDataOperation;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

public class NotesRestoreBundleDataOperation extends
		RestoreBundleDataOperation {
	private static final String NOTES_RESTORE_BUNDLE_DATA_OPERATION = "Notes Restore bundle data job";
	private static final String CLASS_NAME = NotesRestoreBundleDataOperation.class
			.getName();
	
	/**
	 * One helper serves all instances and is created lazily by getLogger.
	 */
	private static LoggingHelper _loggingHelper = null;
	
	private LoggingHelper getLogger() {
		if (null == _loggingHelper) {
			_loggingHelper = new LoggingHelper(
					NotesRestoreBundleDataOperation.class.getPackage().getName());
		}
		return _loggingHelper;
	}
	/**
	 * Null until initialize runs. A run before that throws inside doRestoreBundleData's try and is
	 * only logged.
	 */
	private NotesRoamingLogic _nrl = null;

	public NotesRestoreBundleDataOperation() {
		super(NOTES_RESTORE_BUNDLE_DATA_OPERATION, new NullProgressMonitor());
	}
			
	public void dispose() {
		try {
			getLogger().logTraceEnter(CLASS_NAME, "dispose");
			// The superclass dispose shares the try with the logic's dispose, so an exception here
			// leaves _nrl undisposed.
			super.dispose();
	
			if (_nrl != null) {
				_nrl.dispose();
			}
		} catch (Exception e) {
			getLogger().printStackTrace(CLASS_NAME, "dispose", e);			
		} finally {
			getLogger().logTraceExit(CLASS_NAME, "dispose");
		}
	}

	public boolean initialize(final IRoamingMode roamingMode) {
		IRoamingOperationResult result = null;
		try {
			getLogger().logTraceEnter(CLASS_NAME, "initialize");
			super.initialize(roamingMode);
			_nrl = new NotesRoamingLogic();
			result = _nrl.initialize(roamingMode);
		} catch (Exception e) {
			getLogger().printStackTrace(CLASS_NAME, "initialize", e);
		} finally {
			getLogger().logTraceExit(CLASS_NAME, "initialize");
		}
		// If anything throws before result is assigned, result stays null and false is returned.
		// Otherwise the logic's own getResult decides.
		return result != null && result.getResult();
	}

	public IStatus run(IProgressMonitor monitor) {
		return doRestoreBundleData(monitor);
	}
	
	public void schedule(final int delay) {
		super.schedule(delay);
	}
	protected NotesRoamingLogic getNotesRoamingLogic() {
		return _nrl;
	}

	protected IStatus doRestoreBundleData(IProgressMonitor monitor) {
		try {
			getLogger().logTraceEnter(CLASS_NAME, "doRestoreBundleData");
			_operationResult = getNotesRoamingLogic().restoreBundleData(
					getRoamingOperationSettings(), monitor);
		} catch (Exception e) {
			getLogger().printStackTrace(CLASS_NAME, "doRestoreBundleData", e);
		} finally {
			getLogger().logTraceExit(CLASS_NAME, "doRestoreBundleData");
		}
		// OK_STATUS is returned even after a logged exception. The real outcome is
		// _operationResult, which is unchanged if restoreBundleData threw.
		return Status.OK_STATUS;
	}

}
