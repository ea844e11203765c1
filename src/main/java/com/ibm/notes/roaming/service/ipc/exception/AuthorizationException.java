package com.ibm.notes.roaming.service.ipc.exception;

/**
 * This exception is returned when client credentials are
 * not authorized for a request.
 * 
 * 
 */
public class AuthorizationException extends IpcException {
	private static final long serialVersionUID = -4145850414543647506L;
	
	/**
	 * Inherits the displayed flag from IpcException, so callers can tell whether the user has
	 * already seen the message.
	 */
	public AuthorizationException() {
		super();
	}
	public AuthorizationException(String message) {
		super(message);
	}
	public AuthorizationException(String message, Throwable cause) {
		super(message, cause);
	}
}
