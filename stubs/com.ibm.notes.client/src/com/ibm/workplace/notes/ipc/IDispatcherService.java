/*
 * Stand-in for the client's IPC dispatcher service (not the real product).
 */
package com.ibm.workplace.notes.ipc;

import com.ibm.workplace.notes.ipc.listener.IpcListener;

public interface IDispatcherService {

	/** Adds a listener for the events of one category. */
	void addListener(int category, IpcListener listener);

	/**
	 * Sends a request to the client's native side and waits for its answer: 0 with the reply XML in
	 * slot 0, or an error code with the error XML in slot 0.
	 */
	int sendMessageToBackgroundThread(String message, byte[][] responseAndError);
}
