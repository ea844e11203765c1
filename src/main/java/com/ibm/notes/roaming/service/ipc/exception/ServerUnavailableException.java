package com.ibm.notes.roaming.service.ipc.exception;

/**
 * This exception is returned when the connector process is 
 * not started or is unavailable for requests. This may happen
 * if roaming is not enabled in the client.
 * 
 * 
 */
public class ServerUnavailableException extends IpcException {
	private static final long serialVersionUID = -4723841577226492789L;
	
	/**
	 * This extends IpcException, so catch it before the general IpcException to handle an
	 * unavailable connector separately.
	 */
	public ServerUnavailableException() {
		super();
	}
	public ServerUnavailableException(String message) {
		super(message);
	}
	public ServerUnavailableException(String message, Throwable cause) {
		super(message, cause);
	}
}
