/*
 * Declares the journal request: one function code, bounded by MIN_REQUEST and MAX_REQUEST (both
 * 1), and a getter for the journal file name.
 */
package com.ibm.notes.roaming.service.ipc.request;

import com.ibm.notes.roaming.service.ipc.exception.IpcException;

public interface IRoamingJournalRequest extends IRequest {

	static final String ROAMING_JOURNAL_REQUEST_GET_NAME = "1"; //$NON-NLS-1$
	static final int MIN_REQUEST = 1;
	static final int MAX_REQUEST = 1;
	
	public void journalRequest(String type) 
		throws IpcException;
	
	public String getJournalFileName();
	
}
