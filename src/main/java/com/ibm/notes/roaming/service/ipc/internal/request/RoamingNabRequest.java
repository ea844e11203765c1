package com.ibm.notes.roaming.service.ipc.internal.request;

import com.ibm.notes.roaming.service.ipc.exception.InvalidRequestException;
import com.ibm.notes.roaming.service.ipc.exception.IpcErrorException;
import com.ibm.notes.roaming.service.ipc.exception.IpcException;
import com.ibm.notes.roaming.service.ipc.request.IRoamingNabRequest;

import java.io.IOException;

/**
 * This is the internal implementation class of IRoamingNabRequest
 * 
 */
public class RoamingNabRequest extends Request 
	implements IRoamingNabRequest {

	private String type;

	/**
	 * Reused for every send from this instance.
	 */
	private byte [][] responseAndError = new byte[2][];

	
	/**
	 * Constructor for RoamingNabRequest.
	 */
	public RoamingNabRequest() {
		super();
	}

	/**
	 * This sends a NAB request of the specified type.
	 *		
	 * @param String type 1,4,5..8		 
	 * @throws IpcException if the type is not a numeral or an error is returned
	 */
	public void nabRequest(String type)
	throws IpcException {
		
	  	// Make sure the arguments are not null.
		if ( (type == null) ) {
			throw new InvalidRequestException("null type argument");
		}
		
		// Any value Integer.parseInt accepts, for example "-3", is stored and sent unchanged.
		try {
			// only checks that type is a numeral
			Integer.parseInt(type);
		}
		catch(NumberFormatException e) {
			throw new InvalidRequestException("type param must be valid integer numerals only type = "+type, e);
		}
		
		this.type = type;

		try {
			sendMessage(toXML(), responseAndError);

			if( getErrorReader() != null ) {
				throw new IpcErrorException(getErrorReader().getStatusMessage());
			}
		}
		catch (IOException ioe) {
			throw new IpcException("Error converting request to XML", ioe); //$NON-NLS-1$
		}
	}

	/**
	 * @return String type of request
	 */
	public String getType() {
		return type;
	}

	/**
	 * No results are extracted. Callers read the reply through getResponse.
	 */
	protected void handleResponse() {
	}
	
}
