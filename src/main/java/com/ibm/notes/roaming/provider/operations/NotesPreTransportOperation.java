package com.ibm.notes.roaming.provider.operations;

import com.ibm.notes.roaming.adapter.logging.LoggingHelper;
import com.ibm.notes.roaming.provider.notesadapter.NotesRoamingLogic;
import com.ibm.rcp.roaming.service.interfaces.IRoamingMode;
import com.ibm.rcp.roaming.service.interfaces.IRoamingOperationResult;
import com.ibm.rcp.roaming.service.operations.PreTransportOperation;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

/**
 * The Notes Pre Transport operation implementation
 *  
 */
public class NotesPreTransportOperation extends PreTransportOperation
{
	// Operation name
	private static final String NOTES_PRE_TRANSPORT_OPERATION = "Notes Post Transport job"; //$NON-NLS-1$

	private static final String CLASS_NAME = NotesPreTransportOperation.class.getName();
	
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
			_loggingHelper = new LoggingHelper(NotesPreTransportOperation.class.getPackage().getName());
		}
		return _loggingHelper;
	}
	
	//----------------------------------------------------
	// Constructors
	//----------------------------------------------------
	
	public NotesPreTransportOperation() {
		// NullProgressMonitor lets progress calls go ahead when no monitor is supplied.
		super(NOTES_PRE_TRANSPORT_OPERATION, new NullProgressMonitor());
	}
	
	public NotesPreTransportOperation(IProgressMonitor monitor) {
		super(NOTES_PRE_TRANSPORT_OPERATION, monitor);
	}
	
	//--------------------------------------------
	// public methods
	//--------------------------------------------
	
	/**
	 * Dispose the NotesPreTransportOperation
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
	 * Complete NotesPreTransportOperation configuration... 
	 * 
	 * Override for NotesPreTransportOperation init 
	 */
	public boolean initialize(IRoamingMode roamingMode)
	{
		IRoamingOperationResult operationResult = null;
							
		try {
			getLogger().logTraceEnter(CLASS_NAME, "initialize"); 
			// The base class is initialized before a new NotesRoamingLogic is created, and
			// repeated calls replace _nrl.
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
	 *  Runs the pre transport operation.
	 *  
	 *  Run the pre transport operation on the thread specified by the job.
	 *	Returns the result of the pre transport operation.
	 *	
	 *	monitor is the monitor on which progress is recorded.
	 */
	public IStatus run(IProgressMonitor monitor)
	{
		return doPreTransportOperation(monitor);
	}

	/** 
	 * Prepare the Pre Transport operation.  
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
	
	protected IStatus doPreTransportOperation(IProgressMonitor monitor)
	{
		try {
			getLogger().logTraceEnter(CLASS_NAME, "doPreTransportOperation");

			// The logic receives both the settings and the roaming mode. The outcome is stored in
			// the inherited _operationResult.
			_operationResult = getNotesRoamingLogic().doPreTransport(getRoamingOperationSettings(), getRoamingOperationMode(), monitor);
		}
		catch(Exception e) {
			getLogger().printStackTrace(CLASS_NAME, "doPreTransportOperation", e);
			
		}
		finally {
			getLogger().logTraceExit(CLASS_NAME, "doPreTransportOperation"); 
		}

		// Always OK_STATUS, even when the pre transport step throws. The real result is in
		// _operationResult.
		return Status.OK_STATUS;
	}
	
}
