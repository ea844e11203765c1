package com.ibm.notes.roaming.service.ipc.exception;

/**
 * This exception is returned when /notes/roaming/error is returned
 * from the connector process.
 * 
 * 
 */
public class IpcErrorException extends IpcException {
	private static final long serialVersionUID = -2038637256934313794L;

	/**
	 * The request classes throw this with the ErrorReader status message when a send returns a
	 * nonzero code.
	 */
	public IpcErrorException() {
		super();
	}
	public IpcErrorException(String message) {
		super(message);
	}
	public IpcErrorException(String message, Throwable cause) {
		super(message, cause);
	}
}
