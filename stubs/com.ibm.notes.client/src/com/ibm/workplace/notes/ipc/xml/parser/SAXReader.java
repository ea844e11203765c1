/*
 * Stand-in for the client's IPC XML support (not the real product): a SAX handler over an XML text
 * or stream; Parse() runs the parser with the subclass as its handler.
 */
package com.ibm.workplace.notes.ipc.xml.parser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

public abstract class SAXReader extends DefaultHandler {

	private final InputStream input;

	public SAXReader(String source) throws ParserException {
		this(new ByteArrayInputStream(source.getBytes(StandardCharsets.UTF_8)));
	}

	public SAXReader(InputStream input) throws ParserException {
		if (input == null) {
			throw new ParserException("No input to parse", null);
		}
		this.input = input;
	}

	public void Parse() throws ParserException {
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(input, this);
		} catch (Exception e) {
			throw new ParserException("Cannot parse: " + e.getMessage(), e);
		}
	}

	public abstract Object getResultObject();
}
