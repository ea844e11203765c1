package com.ibm.notes.roaming.service.ipc.internal.request;

import com.ibm.notes.roaming.provider.plugin.ProviderActivator;
import com.ibm.notes.roaming.service.ipc.exception.IpcException;
import com.ibm.notes.roaming.service.ipc.internal.xml.RoamingXmlExporter;
import com.ibm.notes.roaming.service.ipc.request.IRequest;
import com.ibm.notes.roaming.service.ipc.response.ErrorReader;
import com.ibm.notes.roaming.service.ipc.response.IResponse;
import com.ibm.notes.roaming.service.ipc.response.Response;
import com.ibm.workplace.notes.ipc.IDispatcherService;
import com.ibm.workplace.notes.ipc.xml.parser.ParserException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.logging.Logger;

/**
 * The abstract class contains information about the common attributes and methods
 * used by all the types of requests
 * 
 */
public abstract class Request 
	implements IRequest {

	private static final String CLAZZ_NAME = Request.class.getName();
	protected static Logger logger = Logger.getLogger(CLAZZ_NAME);
	
	/**
	 * Read once when this class is first initialized. The activator must exist and the dispatcher
	 * service must already be set by then, and later changes are not seen.
	 */
	private static IDispatcherService dispatcher = ProviderActivator.getDefault().getDispatcherService();
	
	protected ErrorReader errorReader = null;
	protected IResponse response;
	
	/**
	 * This method is called to send ipc request message to the connector
	 * @param message - a xml document as a string containing a request to use
	 * @param responseAndError - byte 2 dimensional array of response and error
	 * @throws IpcException - if the error field cannot be parsed
	 */
	protected void sendMessage(String message, byte [][] responseAndError) 
		throws IpcException {
		logger.entering(CLAZZ_NAME, "sendMessage", message); //$NON-NLS-1$
		// A return code of 0 means success. Any other value means the reply holds an error
		// document.
		int returnCode = dispatcher.sendMessageToBackgroundThread(message, responseAndError);
		if( returnCode == 0 ) {
			// Both branches read slot 0 of responseAndError. An error from an earlier send is
			// cleared.
			errorReader = null;
			this.response = new Response(new ByteArrayInputStream(responseAndError[0]));
		}
	    else {
    		try {
				// errorReader is set only here and cleared on success, so subclasses detect a
				// failure by checking getErrorReader for non-null.
				errorReader = new ErrorReader(new ByteArrayInputStream(responseAndError[0]));
				errorReader.Parse();
			} catch (ParserException e) {
				throw new IpcException("Error parsing error field.", e);
			}
		}
		logger.exiting(CLAZZ_NAME, "sendMessage", response); //$NON-NLS-1$
	}

	/**
	 * This method is for derived classes to represent their state in XML
	 * @return String representing the XML for the object
	 * @throws IOException
	 */
	public String toXML()
		throws IOException {
		String xml = ""; //$NON-NLS-1$
		RoamingXmlExporter exporter = new RoamingXmlExporter();
		exporter.resetStream();
		// The exporter serializes this object's current state, so subclasses must set their fields
		// before calling toXML.
		xml = exporter.exportToString(this);
		return xml;
	}

	/**
	 * This method is called to generate Java objects from the returned Response object
	 */
	protected abstract void handleResponse();

	/**
	 * This method gets the error reader if there is an error
	 * @return ErrorReader object
	 */
	public ErrorReader getErrorReader() {
		return errorReader;
	}

	/**
	 * This method gets the response object
	 * @return Response object
	 */
	public IResponse getResponse() {
		return response;
	}
}
