/*
 * Holds roaming user info as plain fields that the setters fill and the IRoamingUserInfo getters
 * return. No validation or copying is done: arrays are kept and returned as the same references.
 * Fields never set stay null, or false for the Domino mode flag.
 */
package com.ibm.notes.roaming.provider.notesadapter;

import com.ibm.notes.roaming.provider.interfaces.IRoamingUserInfo;

public class RoamingUserInfo implements IRoamingUserInfo {
	
	private String _serverName;
	private boolean _roamingInDominoMode;
	/**
	 * Kept as the caller's array, so changes the caller makes to that array later show through the
	 * getter.
	 */
	private String[] _replicaServerList;

	private String _roamingSubDir;
	private String[] _fileList;

	private String _fsAccessMode;
	
	@Override
	public String[] getRoamingFileList() {
		return _fileList;
	}
	
	@Override
	public String[] getRoamingReplicaServerList() {
		return _replicaServerList;
	}
	
	@Override
	public String getRoamingServerName() {
		return _serverName;
	}
	
	@Override
	public boolean getRoamingInDominoMode() {
		return _roamingInDominoMode;
	}
	
	@Override
	public String getRoamingUserSubDir() {
		return _roamingSubDir;
	}

	@Override
	public String getFSAccessMode() {
		return _fsAccessMode;
	}


	/**
	 * Stores the array reference as given, with no null or empty check.
	 */
	public void setRoamingFileList(String[] sFileList) {
		_fileList = sFileList;
	}
	
	public void setRoamingReplicaServerList(String[] sServerList) {
		_replicaServerList = sServerList;
		
	}
	
	public void setRoamingUserSubDir(String sSubDir) {
		_roamingSubDir = sSubDir;
	}
	
	public void setRoamingServerName(String sServer) {
		_serverName = sServer;
		
	}
	
	public void setRoamingInDominoMode(boolean bMode) {
		_roamingInDominoMode = bMode;
	}

	public void setFSAccessMode(String sMode) {
		_fsAccessMode = sMode;
	}
	



}
