/*
 * Holds an input stream as a reply body. toStream and getStream both return that same stream, and
 * toString reads it as text.
 */
package com.ibm.notes.roaming.service.ipc.response;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

//==========================================================================================
// class Response
//==========================================================================================
public class Response implements IResponse
{
	InputStream m_Stream;
	
// ------------------------------------------------------------------------------------------
	public Response()
	{
		m_Stream = null;
	}
	
// -----------------------------------------------------------------------------------------	
	public Response(InputStream stream)
	{
		m_Stream = stream;
	}

// -----------------------------------------------------------------------------------------	
	public InputStream getStream()
	{
		return m_Stream;
	}

// -----------------------------------------------------------------------------------------	
	public void setStream(InputStream is)
	{
		m_Stream = is;
	}

// -----------------------------------------------------------------------------------------
    @Override
	public String toString()
	{
		// Decodes the stream as UTF-8 and joins its lines with the line breaks removed, so a body
		// of "a\nb" gives "ab". Reading consumes the stream, so a later getStream or toStream
		// hands back a stream already at its end.
		String sString = "";
		InputStreamReader isr;
		try
		{
			isr = new InputStreamReader(m_Stream, "UTF-8");
			BufferedReader br = new BufferedReader(isr);
			try
			{
				// When the reader reports no data ready at once, nothing is read and the stream
				// stays open, which gives an empty string.
				if (isr.ready())
				{
					String sLine;
					while ((sLine = br.readLine()) != null)
					{
						sString += sLine;
					}
					br.close();
					isr.close();
				}
			}
			catch (IOException ioEx)
			{
				// A read failure discards any partial text and returns an empty string.
				sString = "";
			}
		}
		catch (UnsupportedEncodingException ueEx)
		{
			
		}
		return sString;
	}

// -----------------------------------------------------------------------------------------	
	public InputStream toStream()
	{
		return getStream();
	}

}
