/*
 * Stand-in for the client's IPC XML support (not the real product).
 */
package com.ibm.workplace.notes.ipc.xml.parser;

public class ParserException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParserException(String message, Throwable cause) {
		super(message, cause);
	}
}
