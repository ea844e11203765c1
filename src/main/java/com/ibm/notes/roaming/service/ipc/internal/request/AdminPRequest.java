package com.ibm.notes.roaming.service.ipc.internal.request;

import com.ibm.notes.roaming.service.ipc.exception.InvalidRequestException;
import com.ibm.notes.roaming.service.ipc.exception.IpcErrorException;
import com.ibm.notes.roaming.service.ipc.exception.IpcException;
import com.ibm.notes.roaming.service.ipc.request.IAdminPRequest;

import java.io.IOException;

/**
 * The class interacts with Admin-p to provide functions such as(not limited to)
 * - Enabling roaming for a brief case mail file.
 * - Disable roaming
 * 
 */
public class AdminPRequest extends Request
	implements IAdminPRequest {

	private String type = null;
	private String fileServerName = null;
	private String fsDataDir = null;
	private String backupFsName = null;
	private String mode = null;
	private String[] dbList = null;

    /**
     * Shared by every send from this instance. sendMessage reads the reply from slot 0.
     */
    private byte [][] responseAndError = new byte[2][];

	private String idInNab = null;
	private String cleanUpOption  = null;
	private String cleanUpDays  = null;

	/**
	 * Constructor for AdminPRequest.
	 */
	public AdminPRequest() {
		super();
	}


	/**
	 * This method is used for disabling roaming of brief case
	 * @param String type
	 * 		- must be "2"
	 * @throws IpcException
	 */
	public void adminpRequest(String type)
	throws IpcException {

	    // "2" means disable roaming for the brief case mail file.
	  	try {
	  		// Integer.parseInt throws NumberFormatException for null, so a null type is reported
	  		// as not a numeral. Any value parsing to 2 passes, such as "02", and is stored as
	  		// given.
	  		int requestedType = Integer.parseInt(type);
	  		int downgradeType = Integer.parseInt(ROAMING_DOWNGRADE_USER);
	  		if(type == null || requestedType != downgradeType)
	  			throw new InvalidRequestException("type must not be null");
	  		}
	  	catch(NumberFormatException e) {
	  		throw new InvalidRequestException("type must be a numeral", e);
	  	}

	  	// toXML serializes the current fields. Fields this overload does not set keep their
	  	// existing values and are sent too.
	  	this.type = type;

		try {
	    	sendMessage(toXML(), responseAndError);

	    	if( getErrorReader() != null ) {
	    		throw new IpcErrorException(getErrorReader().getStatusMessage());
	    	}
		}
		catch (IOException ioe) {
			throw new IpcException("Error converting request to XML", ioe); //$NON-NLS-1$
		}
	}

	
	/**
	 * This method is used for Enabling roaming of brief case P20,
	 * or migrating from an existing brief case mail file.
	 * 
	 * @param String type,
	 *                 "1" for enable roaming.
	 *         String fileServerName, file server dns_name
	 * 		   String fsDataDir, data directory on the file server
	 * 		   String backupFsName,             
	 * 		   String mode
	 * @throws IpcException
	 */
	public void adminpRequest(String type, 
							  String fileServerName, 
							  String fsDataDir, 
							  String backupFsName, 
							  String mode)
	throws IpcException {

		// "1" means enable roaming for user for the brief case mail file.
	  	try {
	  		// Any value parsing to 1 passes, so "01" is accepted here although the nine-argument
	  		// overload rejects it.
	  		int requestedType = Integer.parseInt(type);
	  		int upgradeType = Integer.parseInt(ROAMING_UPGRADE_USER);

	  		if(type == null || requestedType != upgradeType)
	  			throw new InvalidRequestException("type must not be null");
	  		}
	  	catch(NumberFormatException e) {
	  		throw new InvalidRequestException("type must be a numeral", e);
	  	}

		// dbList, idInNab and the cleanup fields are not set here and are serialized with whatever
		// values they already hold.
		this.type = type;
		this.fileServerName = fileServerName;
		this.fsDataDir = fsDataDir;
		this.backupFsName = backupFsName;
		this.mode = mode;

		try {
	    	sendMessage(toXML(), responseAndError);

	    	if( getErrorReader() != null ) {
	    		throw new IpcErrorException(getErrorReader().getStatusMessage());
	    	}
		}
		catch (IOException ioe) {
			throw new IpcException("Error converting request to XML", ioe); //$NON-NLS-1$
		}
	}

	
	/**
	 * This method is used for Enable roaming for brief case P20 or
	 * gather a list of database replicas on a laptop/desktop mail file
	 * 
	 * @param type - 1 for enable roaming for brief case mail files, 2 for update
	 *        fileServerName
	 *        fsDataDir
	 *        backupFsName
	 *        mode
	 *        dbList - a list of keys for reading replicas in the database.
	 * @throws IpcException
	 */
	public void adminpRequest(String type, 
							  String fileServerName, 
							  String fsDataDir, 
							  String backupFsName, 
							  String mode,
							  String[] dbList)
	throws IpcException {

	  	// Delegates with null idInNab, cleanUpOption and cleanUpDays.
	  	this.adminpRequest(type, fileServerName, fsDataDir, backupFsName, mode, dbList, null, null, null);
	}

	
	
	/**
	 * This method is used for Enable roaming for brief case P20 or
	 * gather a list of database replicas on a laptop/desktop mail file.
	 * 
	 * @param String type - "1" or "2"
	 *        fileServerName
	 *        fsDataDir
	 *        backupFsName
	 *        mode
	 *        dbList - a list of keys for reading replicas in the database.
	 * @param idInNab - user id in old format user/O=ORG
	 * @param cleanUpOption - cleanup option
	 * @param cleanUpDays - delete replicas with last used date earlier or eqaul to this
	 * @throws IpcException
	 * 		- if the request is invalid or an error is returned.
	 */
	public void adminpRequest(String type, 
							  String fileServerName, 
							  String fsDataDir, 
							  String backupFsName, 
							  String mode,
							  String[] dbList,
							  String idInNab,
							  String cleanUpOption,
							  String cleanUpDays)
	throws IpcException {

		// Exact string match, so "01" or " 2" is rejected here, unlike the one- and five-argument
		// overloads, which compare parsed numbers.
		if (type == null || !(type.equals(ROAMING_UPGRADE_USER) || type.equals(ROAMING_DOWNGRADE_USER))) {
	  		throw new InvalidRequestException("type must be 1 or 2");
		}

		this.type = type;
		this.fileServerName = fileServerName;
		this.fsDataDir = fsDataDir;
		this.backupFsName = backupFsName;
		this.mode = mode;
		this.dbList = dbList;
		this.idInNab = idInNab;
		this.cleanUpOption = cleanUpOption;
		this.cleanUpDays = cleanUpDays;

		try {
	    	sendMessage(toXML(), responseAndError);

	    	// An error reply becomes IpcErrorException with the status message. On success the
	    	// reply is not read.
	    	if( getErrorReader() != null ) {
	    		throw new IpcErrorException(getErrorReader().getStatusMessage());
	    	}
		}
		catch (IOException ioe) {
			throw new IpcException("Error converting request to XML", ioe); //$NON-NLS-1$
		}
	}

	/**
	 * @return String type of request
	 */
	public String getType() {
		return type;
	}

	public String getBackupFsName() {
		return backupFsName;
	}

	public String getFileServerName() {
		return fileServerName;
	}

	public String getFsDataDir() {
		return fsDataDir;
	}

	public String getMode() {
		return mode;
	}

	/**
	 * Admin requests extract nothing from the reply. It stays available through getResponse.
	 */
	protected void handleResponse() {
	}

	public String[] getDbList (){
		return dbList;
	}
	
	public String getIdInNab(){
		return idInNab;
	}

	public String getCleanUpOption(){
		return cleanUpOption;
	}
	
	public String getCleanUpDays(){
		return cleanUpDays;
	}
	
}
