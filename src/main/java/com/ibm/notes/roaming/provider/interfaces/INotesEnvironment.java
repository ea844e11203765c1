/*
 * Exposes getters for the local data directory, user name, roaming state and level, and
 * file-server roaming settings.
 */
package com.ibm.notes.roaming.provider.interfaces;

import java.io.File;

public interface INotesEnvironment{

	public File getNotesDataDirectory();
	
	public String getUserName();
	
	public int getRoamingUserState();
	
	public int getRoamingLevel();

	public File getResolvedFSDir();
	
	public String getFsRoamingAccessMode();

	public String getRoamingEnableSelectiveDataCollection();
	
}
