/*
 * Restores bundle preferences as a roaming job. It creates a NotesRoamingLogic in initialize and
 * calls its restoreBundlePreferences from run via doRestoreBundlePreferences, passing the
 * inherited operation settings and the monitor. The logic's outcome is kept in the inherited
 * _operationResult, and dispose releases the superclass state and then the logic. Calls must go
 * initialize, then run, then dispose. Every step records trace entry and exit and swallows
 * exceptions after logging them.
 */
package com.ibm.notes.roaming.provider.operations;

import com.ibm.notes.roaming.adapter.logging.LoggingHelper;
import com.ibm.notes.roaming.provider.notesadapter.NotesRoamingLogic;
import com.ibm.rcp.roaming.service.interfaces.IRoamingMode;
import com.ibm.rcp.roaming.service.interfaces.IRoamingOperationResult;
import com.ibm.rcp.roaming.service.operations.RestoreBundlePreferencesOperation;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

public class NotesRestoreBundlePreferencesOperation extends
		RestoreBundlePreferencesOperation {
	private static final String NOTES_RESTORE_BUNDLE_PREFS_OPERATION = "Notes Restore bundle preferences job";
	private static final String CLASS_NAME = NotesRestoreBundlePreferencesOperation.class.getName();
	
	/**
	 * Static, so the first instance to call getLogger creates the helper that the rest reuse.
	 */
	private static LoggingHelper _loggingHelper = null;
	
	private LoggingHelper getLogger() {
		if (null == _loggingHelper) {
			_loggingHelper = new LoggingHelper(
					NotesRestoreBundlePreferencesOperation.class.getPackage().getName());
		}
		return _loggingHelper;
	}	
	
	/**
	 * Stays null until initialize assigns it.
	 */
	private NotesRoamingLogic _nrl = null;

	public NotesRestoreBundlePreferencesOperation() {
		super(NOTES_RESTORE_BUNDLE_PREFS_OPERATION, new NullProgressMonitor());
	}
		
	public void dispose() {
		try {
			getLogger().logTraceEnter(CLASS_NAME, "dispose");
			// If this throws, _nrl.dispose is skipped, because both calls share one try block.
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
		// Returns false when an exception left result null, for example when the superclass
		// initialize failed. Otherwise it returns the logic's getResult.
		return result != null && result.getResult();
	}

	public IStatus run(IProgressMonitor monitor) {
		return doRestoreBundlePreferences(monitor);
	}

	public void schedule(final int delay) {
		super.schedule(delay);
	}
	
	protected NotesRoamingLogic getNotesRoamingLogic() {
		return _nrl;
	}
		
	protected IStatus doRestoreBundlePreferences(IProgressMonitor monitor) {
		try {
			getLogger().logTraceEnter(CLASS_NAME, "doRestoreBundlePreferences");
			// Throws inside the try if initialize was never called, since the logic is still null.
			_operationResult = getNotesRoamingLogic().restoreBundlePreferences(
					getRoamingOperationSettings(), monitor);
		} catch (Exception e) {
			getLogger().printStackTrace(CLASS_NAME, "doRestoreBundlePreferences", e);
		} finally {
			getLogger().logTraceExit(CLASS_NAME, "doRestoreBundlePreferences");
		}
		// OK_STATUS is returned regardless of failure. Callers check _operationResult, which keeps
		// its previous value when the restore call throws.
		return Status.OK_STATUS;
	}
}
