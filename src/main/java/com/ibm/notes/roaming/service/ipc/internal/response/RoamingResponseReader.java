/*
 * SAX handler that gathers reply values: for each response element it appends the path, statusmsg
 * and unspecified attribute values, in attribute order, to the one Vector that getResultObject
 * returns.
 */
package com.ibm.notes.roaming.service.ipc.internal.response;

import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.notes.ipc.xml.parser.SAXReader;

import java.io.InputStream;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RoamingResponseReader extends SAXReader {
	private Vector events = new Vector();

	public RoamingResponseReader ( InputStream input )
			throws ParserException {
				super(input);
	}
	
	public  Object getResultObject() {
		return events;
	}
	
	public void	startElement (String uri, String localName, String qName, Attributes attributes)
		throws SAXException {

		String name = (qName.length() > 0 ? qName : localName);
		if (name.equalsIgnoreCase("response"))
		{
				// Attribute names are matched case-insensitively by qualified name; an element
				// with none of the three adds nothing, so callers must allow for an empty result.
				for (int i=0; i<attributes.getLength(); i++)
				{
					String attrName = attributes.getQName(i);
					if (attrName.equalsIgnoreCase("path")) 
					{
						events.add( new String(attributes.getValue(i)) );
					}
					
					if (attrName.equalsIgnoreCase("statusmsg")) 
					{
						events.add( new String(attributes.getValue(i)) );
					}
					
					if (attrName.equalsIgnoreCase("unspecified"))
					{	
						events.add( new String(attributes.getValue(i)) );
					}
				}
		}
	}
}
