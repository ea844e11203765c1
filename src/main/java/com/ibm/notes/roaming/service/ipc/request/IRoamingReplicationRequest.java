/*
 * Declares the replication request's six function codes, "1" to "6", bounded by minRequest and
 * maxRequest. In the shown implementation the add and remove codes need the File[] overload, and
 * the other four use the single-argument one.
 */
package com.ibm.notes.roaming.service.ipc.request;

import com.ibm.notes.roaming.service.ipc.exception.IpcException;

import java.io.File;

public interface IRoamingReplicationRequest extends IRequest {
	
	static final String ADD_ROAMING_DB = "1"; //$NON-NLS-1$
	static final String REMOVE_ROAMING_DB = "2"; //$NON-NLS-1$
	static final String ENABLE_ROAMING_REPLICATION = "3"; //$NON-NLS-1$
	static final String DISABLE_ROAMING_REPLICATION = "4"; //$NON-NLS-1$
	static final String REPLICATE_ROAMING_DB = "5"; //$NON-NLS-1$
	static final String IS_BCASE_INITED = "6"; //$NON-NLS-1$
	
	static final int minRequest = 1;
	static final int maxRequest = 6;
	
	public void replicationRequest( String type ) 
		throws IpcException;
	
	public void replicationRequest( String type,
			File [] databases) 
		throws IpcException;
	
}
