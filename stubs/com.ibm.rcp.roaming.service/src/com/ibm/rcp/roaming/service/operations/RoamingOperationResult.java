/*
 * Stand-in for the client's roaming framework (not the real product).
 */
package com.ibm.rcp.roaming.service.operations;

import com.ibm.rcp.roaming.service.interfaces.IRoamingOperationResult;

public class RoamingOperationResult implements IRoamingOperationResult {

	private boolean _result = false;
	private String _errorMessage = null;
	private Exception _exception = null;

	public boolean getResult() {
		return _result;
	}

	public void setResult(boolean result) {
		_result = result;
	}

	public String getErrorMessage() {
		return _errorMessage;
	}

	public void setErrorMessage(String message) {
		_errorMessage = message;
	}

	public Exception getException() {
		return _exception;
	}

	public void setException(Exception exception) {
		_exception = exception;
	}

	public String toString() {
		return _result ? "true" : "false" + (_errorMessage != null ? ": " + _errorMessage : "");
	}
}
