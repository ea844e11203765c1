/*
 * Splits a raw IPC reply, given as an array of byte arrays, into its parts. Entry 0 is parsed at
 * once as error XML by an ErrorReader, and entry 1 is wrapped unread in a Response. Either getter
 * returns null when its entry is absent.
 */
package com.ibm.notes.roaming.service.ipc.response;

import com.ibm.notes.roaming.service.ipc.exception.IpcException;
import com.ibm.workplace.notes.ipc.xml.parser.ParserException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class IpcResult
{
    private IResponse response = null;
    private ErrorReader errorReader = null;
    
// -----------------------------------------------------------------------------------------    
    
    public IpcResult(byte[][] responses) throws IpcException
    {
        // With a null or empty array neither part is set. With one entry only the error reader is
        // set, and entries past index 1 are ignored.
        if (responses != null && responses.length > 0)
        {
            // It is assumed that the first byte list is the error xml
            InputStream erroris = new ByteArrayInputStream(responses[0]);
            try
            {
                errorReader = new ErrorReader(erroris);
                errorReader.Parse();
            }
            catch (ParserException e)
            {
                // A malformed error part aborts construction, and the parser failure is kept as
                // the cause.
                throw new IpcException("Error parsing error field.",e);
            }
        }
        if (responses != null && responses.length > 1)
        {
            // We assume the second byte list is the response
            InputStream responsestream = new ByteArrayInputStream(responses[1]);
            response = new Response(responsestream);
        }
    }

// -----------------------------------------------------------------------------------------
    
    public ErrorReader getErrorReader()
    {
        return errorReader;
    }

// -----------------------------------------------------------------------------------------
    
    public IResponse getResponse()
    {
        return response;
    }

// -----------------------------------------------------------------------------------------
}
