/*
 * Declares the admin-process request: the RoamingAdminp element name, its function codes,
 * attribute names and attribute values, and four adminpRequest overloads, each adding further
 * upgrade settings to the one before.
 */
package com.ibm.notes.roaming.service.ipc.request;

import com.ibm.notes.roaming.service.ipc.exception.IpcException;

public interface IAdminPRequest extends IRequest {

	static final String ROAMING_ADMINP_REQUEST = "RoamingAdminp"; //$NON-NLS-1$
	/**
	 * The exporter writes server, directory, backup, mode, ID and cleanup attributes only for this
	 * code.
	 */
	static final String ROAMING_UPGRADE_USER = "1"; //$NON-NLS-1$
	static final String ROAMING_DOWNGRADE_USER = "2"; //$NON-NLS-1$
	static final String FS_NAME = "FSName"; //$NON-NLS-1$
	static final String FS_DATA_DIR = "FSDataDir"; //$NON-NLS-1$
	static final String BACKUP_FS_NAME = "BackupFSName"; //$NON-NLS-1$
	static final String MODE = "Mode"; //$NON-NLS-1$
	/**
	 * Mode, ID and cleanup values reuse "1" and "2"; only the attribute they fill tells them
	 * apart.
	 */
	static final String LOCAL_MODE = "1"; //$NON-NLS-1$
	static final String LINKS_MODE = "2"; //$NON-NLS-1$
	static final String ID_IN_NAB = "1";   //$NON-NLS-1$
	static final String ID_NOT_IN_NAB = "2";  //$NON-NLS-1$
	static final String CLEANUP = "1";  //$NON-NLS-1$
	static final String DONT_CLEANUP = "0";  //$NON-NLS-1$
	
	public void adminpRequest(String type) 
		throws IpcException;
	
	public void adminpRequest(String type,  
			String server,
			String fsDirName,
			String backupFsName,
			String mode) 
	throws IpcException;
	
	public void adminpRequest(String type, 
			String server,
			String fsDirName,
			String backupFsName,
			String mode,
			String[] dbList) 
	throws IpcException;
	
	public void adminpRequest(String type,  
			String server,
			String fsDirName,
			String backupFsName,
			String mode,
			String[] dbList,
			String idInNab,
			String cleanUpOption,
			String cleanUpDays) 
	throws IpcException;
}
