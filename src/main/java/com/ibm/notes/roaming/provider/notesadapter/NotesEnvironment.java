/*
 * Holds a snapshot of notes.ini settings that NotesAdapter.getNotesEnvironment fills through the
 * setters and then hands out as an INotesEnvironment. Nothing is computed or read on access: each
 * getter returns what the last setter stored, with null for unset objects and 0 for unset numbers.
 */
package com.ibm.notes.roaming.provider.notesadapter;

import com.ibm.notes.roaming.provider.interfaces.INotesEnvironment;

import java.io.File;

/**
 * Simple interface api to data about the notes environment
 */

public class NotesEnvironment implements INotesEnvironment {

	private File _dataDirectory = null;
	private String _userName = null;
	/**
	 * Holds the parsed RoamedHere value; getNotesEnvironment stores 0 when that setting is empty.
	 */
	private int _roamingState = 0;
	private int _roamingLevel = 0;
	/**
	 * Stays null when LocalFSDirectory is empty, because getNotesEnvironment sets it only for a
	 * non-empty value.
	 */
	private File _resolvedFSDir = null;
	private String _fsRoamingAccessMode = null;	
	private String _roamingEnableSelectiveDataCollection = null;
	
	
	public NotesEnvironment() {
	}
	
	
	@Override
	public File getNotesDataDirectory() {
		return _dataDirectory;
	}
	

	@Override
	public String getUserName() {
		return _userName;
	}


	@Override
	public int getRoamingUserState() {
		return _roamingState;
	}


	@Override
	public int getRoamingLevel() {
		return _roamingLevel;
	}


	@Override
	public File getResolvedFSDir() {
		return _resolvedFSDir;
	}
	
	
	/**
	 * Set the data directory
	 */
	
	public void setDataDirectory(File directory) {
		_dataDirectory = directory;
	}
	
	
	/**
	 * Set the user name
	 */
	
	public void setUserName(String userName) {
		_userName = userName;
	}
	
	
	/**
	 * Set the roaming user state
	 */
	
	public void setRoamingUserState(int roamingState) {
		_roamingState = roamingState;
	}
	
	
	/**
	 * Set the roaming level
	 */
	
	public void setRoamingLevel(int roamingLevel) {
		_roamingLevel = roamingLevel;
	}
	
	
	/**
	 * Set the resolved file system directory
	 */
	
	public void setResolvedFSDir(File resolvedFSDir) {
		_resolvedFSDir = resolvedFSDir;
	}


	@Override
	public String getFsRoamingAccessMode() {
		return _fsRoamingAccessMode;
	}

	
	/**
	 * Set the access mode
	 */
	
	public void setFsRoamingAccessMode(String mode) {
		_fsRoamingAccessMode = mode;
	}


	@Override
	public String getRoamingEnableSelectiveDataCollection() {
		return _roamingEnableSelectiveDataCollection;
	}


	/**
	 * Set the selective data collection
	 */
	
	public void setRoamingEnableSelectiveDataCollection(String flag) {
		_roamingEnableSelectiveDataCollection = flag;
	}

	
	/**
	 * toString
	 */
	
	public String toString() {
		// Each value is written on its own line, preceded by a newline, and null object fields are
		// left out while both numbers always appear. With only a user name set and RoamingLevel 2,
		// the output has a Common User Name line, RoamedHere = 0, RoamingLevel = 2, and a trailing
		// newline.
		StringBuffer notesEnvStr = new StringBuffer();
		try 
		{
			if (_userName != null) {
				notesEnvStr.append("\nCommon User Name = " + _userName);
			}
			if (_dataDirectory != null) {
				notesEnvStr.append("\nDirectory = " + _dataDirectory.getPath());
			}
			notesEnvStr.append("\nRoamedHere = " + _roamingState);
			notesEnvStr.append("\nRoamingLevel = " + _roamingLevel);
			if (_fsRoamingAccessMode != null) {
				notesEnvStr.append("\nFS_ROAMING_ACCESS_MODE = " + _fsRoamingAccessMode);
			}
			if (_resolvedFSDir != null) {
				notesEnvStr.append("\nLocalFSDirectory = " + _resolvedFSDir.getPath());
			}
			if (_roamingEnableSelectiveDataCollection != null) {
				notesEnvStr.append("\nRoamingEnableSelectiveDataCollection = " + _roamingEnableSelectiveDataCollection);
			}
			notesEnvStr.append("\n");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return notesEnvStr.toString();
	}	
	
}
