/*
 * Stand-in for the client's IPC dispatcher service (not the real product).
 */
package com.ibm.workplace.notes.ipc.listener;

public interface IpcListener {

	void handleEvent(IpcEvent event);
}
