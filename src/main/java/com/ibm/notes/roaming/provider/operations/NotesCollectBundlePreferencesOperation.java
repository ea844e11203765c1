package com.ibm.notes.roaming.provider.operations;

import com.ibm.notes.roaming.adapter.logging.LoggingHelper;
import com.ibm.notes.roaming.provider.notesadapter.NotesRoamingLogic;
import com.ibm.rcp.roaming.service.interfaces.IRoamingMode;
import com.ibm.rcp.roaming.service.interfaces.IRoamingOperationResult;
import com.ibm.rcp.roaming.service.operations.CollectBundlePreferencesOperation;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

/**
 * Handles the operation of collecting preferences for the Notes Roaming adapter.
 * 
 */
public class NotesCollectBundlePreferencesOperation extends CollectBundlePreferencesOperation
{
	// Operation name
	private static final String NOTES_COLLECT_PLUGIN_PREFS_OPERATION =	"Notes Collect bundle preferences job"; //$NON-NLS-1$

	
	private static final String CLASS_NAME = NotesCollectBundlePreferencesOperation.class.getName();
	
	/**
	 * Shared by all instances and created on first use through getLogger.
	 */
	private static LoggingHelper _loggingHelper = null;
	
	private NotesRoamingLogic	   _nrl = null;
		
	/**
	 * 
	 * @return the logger, created on first use
	 */
	private LoggingHelper getLogger() {
		if (_loggingHelper == null) {
			_loggingHelper = new LoggingHelper(NotesCollectBundlePreferencesOperation.class.getPackage().getName());
		}
		return _loggingHelper;
	}

	//----------------------------------------------------
	// Constructors
	//----------------------------------------------------
	
	public NotesCollectBundlePreferencesOperation() {
		// Only a no-argument constructor exists. The base operation starts with a
		// NullProgressMonitor.
		super(NOTES_COLLECT_PLUGIN_PREFS_OPERATION, new NullProgressMonitor());
	}
	
	//--------------------------------------------
	// public methods
	//--------------------------------------------
	
	/**
	 * Dispose the operation and its NotesRoamingLogic
	 */
	public void dispose() 
	{
		try {
			getLogger().logTraceEnter(CLASS_NAME, "dispose");
			// The base class is disposed before the logic object. An exception from super.dispose
			// skips _nrl.dispose, because both calls share one try block.
			super.dispose();
			
			// _nrl is null when initialize was never called.
			if (_nrl != null) {
			
				_nrl.dispose();
			}
			
		}
		catch(Exception e) {
			getLogger().printStackTrace(CLASS_NAME, "dispose", e);
			
		}
		finally {
			getLogger().logTraceExit(CLASS_NAME, "dispose"); 
		}
	}

	/**
	 * Initialize the CollectBundlePreferences operation and its NotesRoamingLogic.
	 */
	public boolean initialize(IRoamingMode operationMode)
	{
		IRoamingOperationResult operationResult = null;

		try {
			getLogger().logTraceEnter(CLASS_NAME, "initialize"); 
			// The base class is initialized before a new NotesRoamingLogic is built. Repeated
			// calls replace _nrl with a fresh instance.
			super.initialize ( operationMode );
			_nrl = new NotesRoamingLogic();
			operationResult = _nrl.initialize(operationMode); 
		}
		catch(Exception e) {
			getLogger().printStackTrace(CLASS_NAME, "initialize", e);
			
		}
		finally {
			getLogger().logTraceExit(CLASS_NAME, "initialize"); 
		}

		// Reports the NotesRoamingLogic initialization result rather than the base class's, or false
		// when initialization throws.
		return operationResult != null && operationResult.getResult();
	}

	/**
	 * Runs the collectBundlePreferences operation.
	 * Run the collectBundlePreferences operation on the thread specified by the job.
	 *  
	 *	monitor is the monitor on which progress is recorded.
	 * @return the result of the operation
	 */
	public IStatus run(IProgressMonitor monitor)
	{
		return doCollectBundlePreferences(monitor);
	}

	/** 
	 * Prepare the CollectBundlePreferences operation.  
	 */
	public void schedule(int delay)
	{
		super.schedule(delay);
	}

	//--------------------------------------------
	// protected methods
	//--------------------------------------------

	/**
	 * Get instance of NotesRoamingLogic
	 */
	protected NotesRoamingLogic getNotesRoamingLogic()
	{
		// Null until initialize has run.
		return _nrl;
	}
	
	/**
	 * Collects the bundle preferences.
	 * monitor is the monitor on which progress is recorded
	 * 
	 * @return Returns the status of the collect bundle preferences operation in the form of an IStatus object.
	 */
	protected IStatus doCollectBundlePreferences(IProgressMonitor monitor)
	{
		
		try {
			getLogger().logTraceEnter(CLASS_NAME, "doCollectBundlePreferences"); 
			
			// The preferences result is kept in the inherited _operationResult, which is where the
			// outcome is read.
			_operationResult = getNotesRoamingLogic().collectBundlePreferences(getRoamingOperationSettings(), monitor);
			
		}
		catch(Exception e) {
			getLogger().printStackTrace(CLASS_NAME, "doCollectBundlePreferences", e);
		}
		finally {
			getLogger().logTraceExit(CLASS_NAME, "doCollectBundlePreferences"); 
		}
		
		// Always OK_STATUS, even when collecting preferences throws.
		return Status.OK_STATUS;
		
	}
	
}
