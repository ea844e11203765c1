package com.ibm.notes.roaming.provider.operations;

import com.ibm.notes.roaming.adapter.logging.LoggingHelper;
import com.ibm.notes.roaming.provider.notesadapter.NotesRoamingLogic;
import com.ibm.rcp.roaming.service.interfaces.IRoamingMode;
import com.ibm.rcp.roaming.service.interfaces.IRoamingOperationResult;
import com.ibm.rcp.roaming.service.operations.PostTransportOperation;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

/**
 * The Notes Post Transport operation implementation
 *  
 */
public class NotesPostTransportOperation extends PostTransportOperation
{
	// Operation name
	private static final String NOTES_POST_TRANSPORT_OPERATION = "Notes Post Transport job"; //$NON-NLS-1$

	private static final String CLASS_NAME = NotesPostTransportOperation.class.getName();
	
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
			_loggingHelper = new LoggingHelper(NotesPostTransportOperation.class.getPackage().getName());
		}
		return _loggingHelper;
	}
	
	//----------------------------------------------------
	// Constructors
	//----------------------------------------------------
	
	public NotesPostTransportOperation() {
		// NullProgressMonitor lets progress calls go ahead when no monitor is supplied.
		super(NOTES_POST_TRANSPORT_OPERATION, new NullProgressMonitor());
	}
	
	public NotesPostTransportOperation(IProgressMonitor monitor) {
		super(NOTES_POST_TRANSPORT_OPERATION, monitor);
	}
	
	//--------------------------------------------
	// public methods
	//--------------------------------------------
	
	/**
	 * Dispose the NotesPostTransportOperation
	 */
	public void dispose() 
	{
		// The base operation is disposed, then _nrl.
		super.dispose();
		if (_nrl != null) {
			_nrl.dispose();
		}
	}
	
	/**
	 * Complete NotesPostTransportOperation configuration... 
	 * 
	 * Override for NotesPostTransportOperation init 
	 * @param roamingMode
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
	 *  Runs the post transport operation.
	 *  
	 *  Run the post transport operation on the thread specified by the job.
	 *	Returns the result of the post transport operation.
	 *	
	 *	monitor is the monitor on which progress is recorded.
	 */
	public IStatus run(IProgressMonitor monitor)
	{
		return doPostTransportOperation(monitor);
	}

	/** 
	 * Prepare the Post Transport operation.  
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
	
	protected IStatus doPostTransportOperation(IProgressMonitor monitor)
	{
		try {
			getLogger().logTraceEnter(CLASS_NAME, "doPostTransportOperation");

			// Unlike cleanup and collect, the logic also receives the roaming mode. The outcome is
			// kept in the inherited _operationResult.
			_operationResult = getNotesRoamingLogic().doPostTransport(getRoamingOperationSettings(), getRoamingOperationMode(), monitor);
		}
		catch(Exception e) {
			getLogger().printStackTrace(CLASS_NAME, "doPostTransportOperation", e);
			
		}
		finally {
			getLogger().logTraceExit(CLASS_NAME, "doPostTransportOperation"); 
		}

		// Always OK_STATUS, even when the post transport step throws. Callers read
		// _operationResult for the real result.
		return Status.OK_STATUS;
	}
	
}
