package com.ibm.notes.roaming.provider.operations;

import com.ibm.notes.roaming.adapter.logging.LoggingHelper;
import com.ibm.notes.roaming.provider.notesadapter.NotesRoamingLogic;
import com.ibm.rcp.roaming.service.interfaces.IRoamingMode;
import com.ibm.rcp.roaming.service.interfaces.IRoamingOperationResult;
import com.ibm.rcp.roaming.service.operations.CleanupOperation;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

/**
 * The Notes Cleanup operation implementation
 *  
 */
public class NotesCleanupOperation extends CleanupOperation 
{
	// Operation name
	private static final String NOTES_ROAMING_CLEANUP_OPERATION =	"Notes Roaming Cleanup Job"; //$NON-NLS-1$

	
	private static final String CLASS_NAME = NotesCleanupOperation.class.getName();
	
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
			_loggingHelper = new LoggingHelper(NotesCleanupOperation.class.getPackage().getName());
		}
		return _loggingHelper;
	}

	//----------------------------------------------------
	// Constructors
	//----------------------------------------------------
	
	public NotesCleanupOperation() {
		// NullProgressMonitor lets progress calls go ahead without null checks when no monitor is
		// supplied.
		super(NOTES_ROAMING_CLEANUP_OPERATION, new NullProgressMonitor());
	}
	
	public NotesCleanupOperation(IProgressMonitor monitor) {
		super(NOTES_ROAMING_CLEANUP_OPERATION, monitor);
	}
	
	//--------------------------------------------
	// public methods
	//--------------------------------------------
	
	/**
	 * Dispose the NotesCleanupOperation
	 */
	public void dispose() 
	{
		// The base operation is disposed, then _nrl, as in the collect operations.
		super.dispose();
		if (_nrl != null) {
			_nrl.dispose();
		}
	}

	/**
	 * Complete NotesCleanupOperation configuration... 
	 * Override for NotesCleanupOperation initialize 
	 */
	public boolean initialize(IRoamingMode roamingMode)
	{
		IRoamingOperationResult operationResult = null;
		
		try {
			getLogger().logTraceEnter(CLASS_NAME, "initialize"); 
		    // The base class is initialized first, then a fresh NotesRoamingLogic is built, so
		    // every call replaces _nrl.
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

		// The result comes from the NotesRoamingLogic initialization, not from the base class. It is
		// false when initialization throws.
		return operationResult != null && operationResult.getResult();
	}

	/**
	 *  Runs the cleanup operation.
	 *  Run the cleanup operation on the thread specified by the job.
	 *  
	 *	monitor is the monitor on which progress is recorded.
	 *	@return the result of the operation
	 */
	public IStatus run(IProgressMonitor monitor)
	{
		return doCleanupOperation(monitor);
	}

	/** 
	 * Prepare the cleanup operation.  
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
		// Null until initialize has created it.
		return _nrl;
	}
	
	/**
	 * Performs the cleanup.
	 * monitor is the monitor on which progress is recorded
	 * 
	 * @return the result of the operation
	 */
	protected IStatus doCleanupOperation(IProgressMonitor monitor)
	{
		try {
			getLogger().logTraceEnter(CLASS_NAME, "doCleanupOperation");

			// The outcome is kept in the inherited _operationResult. Callers read success or
			// failure from there.
			_operationResult = getNotesRoamingLogic().doCleanup(getRoamingOperationSettings(), monitor);
		}
		catch(Exception e) {
			getLogger().printStackTrace(CLASS_NAME, "doCleanupOperation", e);
			
		}
		finally {
			getLogger().logTraceExit(CLASS_NAME, "doCleanupOperation"); 
		}

		// Always OK_STATUS, even when the cleanup throws, so the job status does not carry the
		// cleanup's outcome.
		return Status.OK_STATUS;
	}
	
}
