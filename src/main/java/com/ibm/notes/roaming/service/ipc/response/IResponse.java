package com.ibm.notes.roaming.service.ipc.response;

import java.io.InputStream;

/**
 * Gives access to a response body that is held as an InputStream.
 */
public interface IResponse {

	/**
	 * returns the InputStream
	 * @return InputStream
	 */
	public InputStream getStream();

	/**
	 * sets the InputStream for this response
	 * @param is InputStream 
	 */
	public void setStream(InputStream is);
	
	/**
	 * returns this response inside of an InputStream
	 * @return InputStream
	 */
	public InputStream toStream();
}
