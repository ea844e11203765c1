package com.ibm.notes.roaming.service.ipc.exception;

/**
 * This is the super class of ipc exceptions
 * 
 */
public class IpcException extends Exception {
	private static final long serialVersionUID = -7079574470299342749L;

	/**
	 * False until setDisplayed(true) is called. No constructor sets it, so a wrapped cause's flag
	 * is not carried over.
	 */
	private boolean _displayed = false;
	
	public IpcException() {
		super();
	}
	public IpcException(String message) {
		super(message);
	}
	public IpcException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * This method returns true if the exception message has been displayed to the user
	 * If not then the client can do so.
	 * @return a boolean indicating if the exception has been displayed to the user 
	 */
	public boolean isDisplayed() {
		return _displayed;
	}
	
	/**
	 * This method flags that the exception message has been displayed
	 * to the user by the service
	 *
	 *	@param displayed, flag when true indicates that the message has been
	 * displayed to the user
	 */
	public void setDisplayed(boolean displayed)
	{
		_displayed = displayed;
	}
	
}
