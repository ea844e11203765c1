package com.ibm.notes.roaming.service.ipc.exception;

/**
 * This exception is returned when the connector process 
 * cannot locate the requested document.
 * 
 * 
 */
public class DocumentNotFoundException extends IpcException {

	private static final long serialVersionUID = -6120915187463207741L;

	public DocumentNotFoundException() {
		super();
	}

	public DocumentNotFoundException(String message) {
		super(message);
	}

	public DocumentNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
