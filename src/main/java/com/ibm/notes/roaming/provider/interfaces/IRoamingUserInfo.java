package com.ibm.notes.roaming.provider.interfaces;

/** public APIs for interacting with the information collected in personal address book.
 */
public interface IRoamingUserInfo {

	/**
	 * These values come from the personal address book, unlike the notes.ini values in
	 * INotesEnvironment.
	 */
	public String getRoamingServerName();

	public boolean getRoamingInDominoMode();

	public String[] getRoamingReplicaServerList();

	public String getRoamingUserSubDir();

	public String[] getRoamingFileList();

	public String getFSAccessMode();
}
