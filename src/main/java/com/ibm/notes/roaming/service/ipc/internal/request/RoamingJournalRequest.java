package com.ibm.notes.roaming.service.ipc.internal.request;

import com.ibm.notes.roaming.service.ipc.exception.InvalidRequestException;
import com.ibm.notes.roaming.service.ipc.exception.IpcErrorException;
import com.ibm.notes.roaming.service.ipc.exception.IpcException;
import com.ibm.notes.roaming.service.ipc.internal.response.RoamingResponseReader;
import com.ibm.notes.roaming.service.ipc.request.IRoamingJournalRequest;
import com.ibm.workplace.notes.ipc.xml.parser.ParserException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The class is used to access the journaling system in Roaming.
 * 
 */
public class RoamingJournalRequest extends Request
	implements IRoamingJournalRequest {

	private String function = null;
	private String journalFn = null;
    /**
     * Reused for every send from this instance.
     */
    private byte [][] responseAndError = new byte[2][];

	/**
	 * Constructor for RoamingJournalRequest.
	 */
	public RoamingJournalRequest() {
		super();
	}

	/**
	 * This method is used to obtain a journal file name from the Roaming
	 * journaling system.
	 * 
	 * @param String function,
	 * 		value=1: get file name
	 * 		others: not supported.
	 * @throws IpcException
	 */
	public void journalRequest(String function)
	throws IpcException {
		if(function == null) {
			throw new InvalidRequestException("null function not supported");
			
		}
		
	  	try {
	  		// Only function 1 is accepted. For example, "01" parses to 1 and is stored as "01",
	  		// while " 1" fails parsing and is rejected.
	  		if((Integer.parseInt(function) >= MIN_REQUEST) && (Integer.parseInt(function) <= MAX_REQUEST)){
	  			this.function = function;
	  		}
	  		else {
	  			throw new InvalidRequestException("Function "+function+"not supported");
	  		}			
		}
	  	catch(NumberFormatException e) {
	  		throw new InvalidRequestException("Function must be a valid numeral", e);
	  	}

  		try {
			sendMessage(toXML(), responseAndError);

			if( getErrorReader() != null ) {
				throw new IpcErrorException(getErrorReader().getStatusMessage());
			}
	    	// Runs only when no error was returned, so getResponse holds the reply.
	    	handleResponse();
	    	if (journalFn == null) {
	    		throw new IpcException("No journal file name in the reply");
	    	}
		}
		catch (IOException ioe) {
			throw new IpcException("Error converting request to XML", ioe); //$NON-NLS-1$
		}
	}
	
	public String getFunction() {
		return function;
	}
	
	public String getJournalFileName() {
		return journalFn;
	}

	protected void handleResponse() {

		// A reply that gives no name, or cannot be parsed, leaves no name.
		this.journalFn = null;
		try {
		RoamingResponseReader responseReader = 
	    		new RoamingResponseReader(this.getResponse().getStream());

			responseReader.Parse();
			
			// The first result is taken as the journal file name.
			Vector responseResults = (Vector) responseReader.getResultObject();

			if (!responseResults.isEmpty() && responseResults.firstElement() != null) {

				Enumeration eRes = responseResults.elements();
				this.journalFn = (String) eRes.nextElement();
			}
		}
		catch (ParserException pe) {
			// A parse failure is printed, and journalRequest then reports the missing name.
			pe.printStackTrace();			
		}
	}
}
