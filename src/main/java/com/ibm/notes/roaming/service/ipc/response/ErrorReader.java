/*
 * Parses the error XML of a roaming IPC reply with SAX and turns its Notes error code into a typed
 * exception. During the parse, startElement copies the error, statusmsg and displayed attributes
 * of a response element into fields, and those fields back the getters. After parsing, a caller
 * can ask newServiceException to map the code. Access and cross-certificate codes become
 * AuthorizationException, server and network codes become ServerUnavailableException, and the
 * document-lookup code becomes DocumentNotFoundException. Every other code becomes a plain
 * IpcException. Before a parse, the fields hold code 0, an empty message and not displayed.
 */
package com.ibm.notes.roaming.service.ipc.response;

import com.ibm.notes.roaming.provider.plugin.ProviderActivator;
import com.ibm.notes.roaming.service.ipc.exception.AuthorizationException;
import com.ibm.notes.roaming.service.ipc.exception.DocumentNotFoundException;
import com.ibm.notes.roaming.service.ipc.exception.IpcException;
import com.ibm.notes.roaming.service.ipc.exception.ServerUnavailableException;
import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.notes.ipc.xml.parser.SAXReader;

import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ErrorReader extends SAXReader
{
	// Notes error codes, packages
	private static final int PKG_NSF = 0x0200;
	private static final int PKG_CLIENT = 0x0800;
	private static final int PKG_NETWORK = 0x0A00;
	private static final int PKG_XPM_ERR = 0x0B40;
	private static final int PKG_VIEW_ERR = 0x0D00;
	private static final int PKG_SECURE = 0x1900;
	private static final int PKG_NETDRV = 0x1C00;

    // Notes error codes, specific
	private static final int ERR_NOACCESS = (PKG_NSF + 0x0046);
	/**
	 * Each code is its package base plus an offset; for example ERR_OPEN_FILE is 0x0200 + 0x004B =
	 * 0x024B. The sums must stay distinct, because two equal values would clash as case labels in
	 * newServiceException.
	 */
	private static final int ERR_OPEN_FILE = (PKG_NSF + 0x004B);
	private static final int ERR_DEL_FILE = (PKG_NSF + 0x004C);
	private static final int ERR_CREATE_FILE = (PKG_NSF + 0x0056);
	private static final int ERR_CREATE_REP_FILE = (PKG_NSF + 0x0057);
	private static final int ERR_LOCALSEC_DBOPENFAILURE = (PKG_NSF + 0x00F8);
	private static final int ERR_VIEW_NO_DEL_ACCESS = (PKG_VIEW_ERR + 0x002D);
	private static final int ERR_VIEW_DEPOSITOR = (PKG_VIEW_ERR + 0x0039);
	private static final int ERR_SECURE_NO_SERVER_CROSS_CERT = (PKG_SECURE + 0x0034);
	private static final int ERR_SECURE_NO_CLIENT_CROSS_CERT = (PKG_SECURE + 0x0035);
	private static final int ERR_SERVER_NOT_FOUND = (PKG_CLIENT + 0x0003);
	private static final int ERR_SERVER_NOT_RESPONDING = (PKG_CLIENT + 0x0007);
	private static final int ERR_SESSION_CLOSED = (PKG_NETWORK + 0x0002);
	private static final int ERR_TCP_UNKNOWN_HOST = (PKG_NETDRV + 0x0063);
	private static final int ERR_XPM_UNABLE_LOCATE_DOC = (PKG_XPM_ERR + 0x0005);
	
	/**
	 * Element and attribute names that startElement matches exactly and case-sensitively.
	 */
	private static final String RESPONSE = "response";
    private static final String ERROR = "error";
    private static final String STATUSMSG = "statusmsg";
    private static final String DISPLAYED = "displayed";

	  
//==========================================================================================
// Public constructor
//==========================================================================================
    
    public ErrorReader(String source) throws ParserException
    {
        super(source);
    }

// -----------------------------------------------------------------------------------------	
	
	public ErrorReader(InputStream is) throws ParserException
	{
		super(is);
	}

	  
//==========================================================================================
// SAXReader class overridden methods
//==========================================================================================

    /**
     * Receive notification of the beginning of an element, and read the error
     * attributes of the response element
     */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attr) throws SAXException
	{		
        // Uses the qualified name when the parser supplies one, else the local name, so the match
        // works with or without namespace processing.
        String elem = (qName.length() > 0) ? qName : localName;
        boolean isError = false;
        		
	    if (elem.equals(RESPONSE)){
	        // Attributes other than the three known ones are ignored, and their order does not
	        // matter. Logging waits until the loop ends, so it sees the status message even when
	        // that attribute follows the error attribute.
	        int len = attr.getLength();
	        for (int i = 0; i < len; i++){
	            String s = attr.getQName(i);
	            if (s.equals(ERROR)){
	                // A non-numeric error value makes parseInt throw NumberFormatException out of
	                // the parse. Zero is the success value and does not set isError.
	                _error = Integer.parseInt(attr.getValue(i));
	                if (_error != 0){
	                    isError = true;
	                }
	            }
	            else if (s.equals(STATUSMSG)){
	                _statusMessage = attr.getValue(i);
	            }
	            else if (s.equals(DISPLAYED)){
	                // Boolean.valueOf gives true only for "true" in any letter case; any other
	                // text gives false.
	                _displayed = Boolean.valueOf(attr.getValue(i)).booleanValue();
	            }
	        }
	    }
	    // Logs only at FINER, and builds the message text only when that level is enabled.
	    if (isError){
	        Logger logger = ProviderActivator.getLogger();
            if (logger.isLoggable(Level.FINER))
            {
                logger.log(Level.FINER,
                        new StringBuilder("Roaming IPC response error code ").append( _error).append(": ").append(_statusMessage).toString());
            }
	    }
	}

	
//==========================================================================================
// Public Methods
//==========================================================================================
	public int getError()
	{
	    return _error;
	}
	
// -----------------------------------------------------------------------------------------	
	
	public String getStatusMessage()
	{
	    return _statusMessage;
	}
	
// -----------------------------------------------------------------------------------------

    public Object getResultObject()
    {
        // The result of an error reply is its status message text.
        return getStatusMessage();
    }

// -----------------------------------------------------------------------------------------
	public IpcException newServiceException()
	{
        IpcException ex = null;
        
        // Code 0, the success value, also lands in the default branch. Calling this on a
        // successful reply still returns an IpcException carrying the status message.
        switch (_error)
        {
            case ERR_NOACCESS :
            case ERR_OPEN_FILE :
            case ERR_DEL_FILE :
            case ERR_CREATE_FILE :
            case ERR_CREATE_REP_FILE :
            case ERR_LOCALSEC_DBOPENFAILURE :
            case ERR_VIEW_NO_DEL_ACCESS :
            case ERR_VIEW_DEPOSITOR :
            case ERR_SECURE_NO_SERVER_CROSS_CERT :
            case ERR_SECURE_NO_CLIENT_CROSS_CERT :
                ex = new AuthorizationException(_statusMessage);
                break;
    
            case ERR_SERVER_NOT_FOUND :
            case ERR_SERVER_NOT_RESPONDING :
            case ERR_SESSION_CLOSED :
            case ERR_TCP_UNKNOWN_HOST :
                ex = new ServerUnavailableException(_statusMessage);
                break;
                
            case ERR_XPM_UNABLE_LOCATE_DOC :
                ex = new DocumentNotFoundException(_statusMessage);
                break;
                
            default :
            	ex = new IpcException(_statusMessage);
        }
        if (ex != null)
        {
            // Copies the displayed flag read from the reply onto the exception.
            ex.setDisplayed(_displayed);
        }
		return ex;
	}
	
  
//==========================================================================================
// Data members
//==========================================================================================
    private String _statusMessage = "";
    /**
     * These defaults are what the getters return when the reply has no response element or lacks
     * these attributes.
     */
    private int _error = 0;
    private boolean _displayed = false;
}
