package com.ibm.notes.roaming.service.ipc.exception;

/**
 * This exception is returned when a request is built with
 * arguments that the connector does not accept.
 * 
 * 
 */
public class InvalidRequestException extends IpcException {

	private static final long serialVersionUID = 3190457210372163551L;

	public InvalidRequestException() {
		super();
	}

	public InvalidRequestException(String message) {
		super(message);
	}

	public InvalidRequestException(String message, Throwable cause) {
		super(message, cause);
	}
}
