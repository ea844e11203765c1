/*
 * Declares the NAB request and its eight function codes, "1" to "8", paired as upgrade/downgrade,
 * attach/detach and push/pull; nabRequest takes one of them as its only argument.
 */
package com.ibm.notes.roaming.service.ipc.request;

import com.ibm.notes.roaming.service.ipc.exception.IpcException;

public interface IRoamingNabRequest extends IRequest {

	static final String ROAMING_UPGRADE_NAB = "1"; //$NON-NLS-1$
	static final String ROAMING_DOWNGRADE_NAB = "2"; //$NON-NLS-1$
	static final String ATTACH_ID_FILE = "3"; //$NON-NLS-1$
	static final String DETACH_ID_FILE = "4"; //$NON-NLS-1$
	static final String ATTACH_DIC_FILE = "5"; //$NON-NLS-1$
	static final String DETACH_DIC_FILE = "6"; //$NON-NLS-1$
	static final String PUSH_INI_PREFS = "7"; //$NON-NLS-1$
	static final String PULL_INI_PREFS = "8"; //$NON-NLS-1$
	
	public void nabRequest(String type) 
		throws IpcException;
	
}
