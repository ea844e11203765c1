/*
 * Stand-in for the client's IPC dispatcher service (not the real product): an event of a category
 * with its data.
 */
package com.ibm.workplace.notes.ipc.listener;

public class IpcEvent {

	public int type;
	public Object data;

	public IpcEvent(int type, Object data) {
		this.type = type;
		this.data = data;
	}
}
