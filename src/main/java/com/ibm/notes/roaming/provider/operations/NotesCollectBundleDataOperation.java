package com.ibm.notes.roaming.provider.operations;

import com.ibm.notes.roaming.adapter.logging.LoggingHelper;
import com.ibm.notes.roaming.provider.notesadapter.NotesRoamingLogic;
import com.ibm.rcp.roaming.service.interfaces.IRoamingMode;
import com.ibm.rcp.roaming.service.interfaces.IRoamingOperationResult;
import com.ibm.rcp.roaming.service.operations.CollectBundleDataOperation;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

/**
 * Handles the operation of collecting data for the Notes Roaming adapter.
 * 
 */
public class NotesCollectBundleDataOperation extends CollectBundleDataOperation 
{
	// Operation name
	private static final String NOTES_COLLECT_BUNDLE_DATA_OPERATION =	"Notes Collect bundle data job"; //$NON-NLS-1$

	
	private static final String CLASS_NAME = NotesCollectBundleDataOperation.class.getName();
	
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
			_loggingHelper = new LoggingHelper(NotesCollectBundleDataOperation.class.getPackage().getName());
		}
		return _loggingHelper;
	}

	//----------------------------------------------------
	// Constructors
	//----------------------------------------------------
	
	public NotesCollectBundleDataOperation() {
		// Only a no-argument constructor exists, so progress goes to a NullProgressMonitor unless
		// run is given another monitor.
		super(NOTES_COLLECT_BUNDLE_DATA_OPERATION, new NullProgressMonitor());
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
			
			// The base class is disposed before the logic object. If super.dispose throws,
			// _nrl.dispose is skipped.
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
	 * Initialize the CollectBundleData operation and its NotesRoamingLogic.
	 */
	public boolean initialize(IRoamingMode roamingMode)
	{
		IRoamingOperationResult operationResult = null;

		try {
			getLogger().logTraceEnter(CLASS_NAME, "initialize"); 
			// The base class is initialized before a new NotesRoamingLogic is created, and each
			// call replaces _nrl.
			super.initialize ( roamingMode );
			_nrl = new NotesRoamingLogic();
			operationResult = _nrl.initialize(roamingMode);
		}
		catch(Exception e) {
			getLogger().printStackTrace(CLASS_NAME, "initialize", e);
			
		}
		finally {
			getLogger().logTraceExit(CLASS_NAME, "initialize"); 
		}
		
		// Reports the NotesRoamingLogic initialization result, or false when initialization throws.
		return operationResult != null && operationResult.getResult();
	}

	/**
	 * Runs the collectBundleData operation.
	 * Run the collectBundleData operation on the thread specified by the job.
	 *  
	 *	monitor is the monitor on which progress is recorded.
	 * @return the result of the operation
	 */
	public IStatus run(IProgressMonitor monitor)
	{
		return doCollectBundleData(monitor);
	}

	/** 
	 * Prepare the CollectBundleData operation.  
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
	 * Collects the bundle data.
	 * monitor is the monitor on which progress is recorded
	 * 
	 * @return Returns the result of the collect bundle data operation in the form of an IStatus object.
	 */
	protected IStatus doCollectBundleData(IProgressMonitor monitor)
	{
		try {
			getLogger().logTraceEnter(CLASS_NAME, "doCollectBundleData"); 
			// The collected result is kept in the inherited _operationResult, where callers read
			// the real outcome.
			_operationResult = getNotesRoamingLogic().collectBundleData(getRoamingOperationSettings(), monitor);
		}
		catch(Exception e) {
			getLogger().printStackTrace(CLASS_NAME, "doCollectBundleData", e);
		}
		finally {
			getLogger().logTraceExit(CLASS_NAME, "doCollectBundleData"); 
		}
		
		// Always OK_STATUS, even when collecting throws, so the job status does not reflect the
		// outcome.
		return Status.OK_STATUS;
		
	}
	
}
