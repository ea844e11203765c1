package com.ibm.notes.roaming.service.ipc.request;

import com.ibm.notes.roaming.service.ipc.response.IResponse;

/**
 * Base interface for all roaming IPC requests.
 */
public interface IRequest {
	
	// returns the response object
	public IResponse getResponse();
}
