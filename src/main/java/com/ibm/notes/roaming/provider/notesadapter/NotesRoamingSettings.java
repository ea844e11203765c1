/*
 * Supplies the roaming settings, most of which are read first from stored roaming preferences
 * through PrefsUtils. On a miss, a setting is taken from a NotesAdapter's roaming user info and
 * written back, so later calls take the stored copy. The Notes environment is fetched once per
 * instance and kept, so a fresh instance from getNotesRoamingSettings(true) fetches it again. Most
 * public methods log and swallow exceptions, returning false, null or whatever was resolved before
 * the failure. refreshRoamingPreferencesFromPNAB overwrites the stored copies from newly read user
 * info.
 */
package com.ibm.notes.roaming.provider.notesadapter;

import com.ibm.notes.roaming.adapter.logging.LoggingHelper;
import com.ibm.notes.roaming.provider.interfaces.INotesEnvironment;
import com.ibm.notes.roaming.provider.interfaces.IRoamingUserInfo;
import com.ibm.rcp.roaming.service.interfaces.IRoamingMode;
import com.ibm.rcp.roaming.service.operations.util.PrefsUtils;

import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;

import lotus.domino.Document;
import lotus.domino.NotesThread;

public class NotesRoamingSettings {

	private static final String CLASS_NAME = NotesRoamingSettings.class.getName();
	/**
	 * Static, so one logger is shared by all instances; getLogger creates it on first use.
	 */
	private static LoggingHelper _loggingHelper = null;

	private LoggingHelper getLogger() {
		if (_loggingHelper == null) {
			_loggingHelper = new LoggingHelper(NotesRoamingSettings.class.getPackage().getName());
		}
		return _loggingHelper;
	}

	/**
	 * Filled by the first getNotesEnvironment call and reused afterwards; stays null while the
	 * fetch has not succeeded.
	 */
	private INotesEnvironment _notesEnv = null;
	/**
	 * Instance handed out by the factory methods; replaced whenever a caller asks to ignore the
	 * cache.
	 */
	private static NotesRoamingSettings _notesRoamingSettings = null;

	/**
	 * Private so instances come only from getNotesRoamingSettings.
	 */
	private NotesRoamingSettings() {
	}

	public static NotesRoamingSettings getNotesRoamingSettings(boolean bIgnoreCache) {

		// Passing true discards the cached instance so settings are read again.
		if (bIgnoreCache || _notesRoamingSettings == null)
			_notesRoamingSettings = new NotesRoamingSettings();

		return _notesRoamingSettings;
	}

	public static NotesRoamingSettings getNotesRoamingSettings() {
		return getNotesRoamingSettings(false);
	}

	/**
	 * Creates a NotesAdapter only while no environment is cached. On an exception it logs and
	 * returns whatever is cached, possibly null. Callers that dereference a null result then throw
	 * inside their own try blocks and return their defaults.
	 */
	private INotesEnvironment getNotesEnvironment() {
		NotesAdapter na = null;

		try {
			getLogger().logTraceEnter(CLASS_NAME, "getNotesEnvironment");
			if (_notesEnv == null) {

				na = new NotesAdapter();
				_notesEnv = na.getNotesEnvironment();
				na.dispose();
			}

		}
		catch (Exception ex) {
			getLogger().printStackTrace(CLASS_NAME, "getNotesEnvironment", ex);
		}
		finally {
			if (na != null) {
				na.dispose();
			}
			getLogger().logTraceExit(CLASS_NAME, "getNotesEnvironment");
		}

		return _notesEnv;

	}

	/**
	 * Has no try block, unlike most getters here, so any exception from obtaining or querying the
	 * environment reaches the caller.
	 */
	public File getNotesDataDir() {

		return getNotesEnvironment().getNotesDataDirectory();

	}

	/**
	 * Reports links mode only when the resolved access mode is "2". The mode comes from the
	 * environment value, then the stored RoamFSAccess preference, then user info.
	 */
	public boolean getUseLinks() {
		String methodName = "getUseLinks";

		boolean bUseLinks = false;
		String sAccessMode = null;

		try {
			getLogger().logTraceEnter(CLASS_NAME, methodName);

			sAccessMode = getNotesEnvironment().getFsRoamingAccessMode();

			getLogger().logFinest(CLASS_NAME, methodName, "FS_ROAMING_ACCESS_MODE in notes.ini = {0}", new Object[] {sAccessMode});

			// Example with the environment value "2" and "1" stored: the values differ, so "2" is
			// stored and the method returns true. With the environment value "0" and "1" stored,
			// the mode becomes "1" and the method returns false.
			if (sAccessMode.equals("0") || sAccessMode.equals(PrefsUtils.getRoamingPreferenceString("RoamFSAccess", null))) {
				// An ini value of 0 falls back to the stored preference; any other new ini value is stored as the preference.
				if (sAccessMode.equals("0"))
					sAccessMode = PrefsUtils.getRoamingPreferenceString("RoamFSAccess", null);
			}
			else
				PrefsUtils.setRoamingPreferenceString("RoamFSAccess", sAccessMode);

			// Reached when the environment value is "0" and no preference is stored. An empty
			// value from user info is not stored, so it is looked up again on the next call.
			if (sAccessMode == null) {
				sAccessMode = getRoamingUserInfo().getFSAccessMode();

				if (sAccessMode.length() != 0)
					PrefsUtils.setRoamingPreferenceString("RoamFSAccess", sAccessMode);
			}

			// Any other value, including an empty string, means local mode.
			if (sAccessMode.equalsIgnoreCase("2"))
				bUseLinks = true;

			if (getLogger().isLoggable(Level.FINEST)) {
				if (bUseLinks)
					getLogger().logFinest(CLASS_NAME, methodName, "running in Links mode", null, null);
				else
					getLogger().logFinest(CLASS_NAME, methodName, "runnign in Local mode", null, null);
			}
		}
		catch (Exception ex) {
			getLogger().printStackTrace(CLASS_NAME, methodName, ex);
		}
		finally {
			getLogger().logTraceExit(CLASS_NAME, methodName);
		}

		return bUseLinks;

	}

	/**
	 * Passes the environment's state through unchanged; isRoamingUser treats only 1 as roaming.
	 */
	public int getRoamingUserState() {
		return getNotesEnvironment().getRoamingUserState();
	}

	public boolean isRoamingUser() {

		String methodName = "isRoamingUser";

		boolean bUser = false;

		try {
			getLogger().logTraceEnter(CLASS_NAME, methodName);

			// While PrefsUtils reports the roaming-user preference as unset, the answer is derived
			// from the environment and stored under IS_ROAMING_USER. Otherwise the stored boolean
			// is returned, defaulting to false.
			if (!PrefsUtils.isRoamingUserPrefSet()) {

				int iRoamingUserState = getRoamingUserState();

				if (iRoamingUserState == 1)
					bUser = true;
				else
					bUser = false;

				PrefsUtils.setRoamingPreferenceBoolean("IS_ROAMING_USER", bUser);
			}
			else
				bUser = PrefsUtils.getRoamingPreferenceBoolean("IS_ROAMING_USER", false);

			if (getLogger().isLoggable(Level.FINEST)) {
				if (bUser)
					getLogger().logFinest(CLASS_NAME, methodName, "User is a Roaming user", null, null);
				else
					getLogger().logFinest(CLASS_NAME, methodName, "User is a NOT a Roaming user", null, null);
			}

		}
		catch (Exception ex) {
			getLogger().printStackTrace(CLASS_NAME, methodName, ex);
		}
		finally {
			getLogger().logTraceExit(CLASS_NAME, methodName);
		}

		return bUser;
	}

	/**
	 * Cached under RoamSrvrFromPNAB; on a miss the value from user info is stored as it is.
	 */
	public String getRoamingServerName() {
		String methodName = "getRoamingServerName";
		String sServerName = null;

		try {
			getLogger().logTraceEnter(CLASS_NAME, methodName);

			sServerName = PrefsUtils.getRoamingPreferenceString("RoamSrvrFromPNAB", null);

			if (sServerName == null) {
				sServerName = getRoamingUserInfo().getRoamingServerName();
				PrefsUtils.setRoamingPreferenceString("RoamSrvrFromPNAB", sServerName);
			}

			if (getLogger().isLoggable(Level.FINEST)) {
				getLogger().logFinest(CLASS_NAME, methodName, "Roaming Server name is {0}", new Object[] {sServerName}, null);
			}

		}
		catch (Exception ex) {
			getLogger().printStackTrace(CLASS_NAME, methodName, ex);
		}
		finally {
			getLogger().logTraceExit(CLASS_NAME, methodName);
		}

		return sServerName;
	}

	/**
	 * A stored "0" means Domino roaming and any other stored value means file-server roaming.
	 */
	public boolean getRoamingInDominoMode() {
		String methodName = "getRoamingInDominoMode";

		boolean bInDominoMode = false;
		String sMode = null;

		try {
			getLogger().logTraceEnter(CLASS_NAME, methodName);

			sMode = PrefsUtils.getRoamingPreferenceString("RoamModeFromPNAB", null);

			if (sMode != null) {
				if (sMode.equalsIgnoreCase("0")) // 0 == Domino roaming
					bInDominoMode = true;
				else
					bInDominoMode = false; // file server roaming
			}
			else {
				IRoamingUserInfo info = getRoamingUserInfo();

				bInDominoMode = info.getRoamingInDominoMode();

				// Stores the answer from user info as "0" or "2", so the next call takes the
				// stored branch.
				PrefsUtils.setRoamingPreferenceString("RoamModeFromPNAB", (bInDominoMode ? "0" : "2"));
			}

			if (getLogger().isLoggable(Level.FINEST)) {
				if (bInDominoMode)
					getLogger().logFinest(CLASS_NAME, methodName, "Domino roaming", null, null);
				else
					getLogger().logFinest(CLASS_NAME, methodName, "File Server roaming", null, null);
			}

		}
		catch (Exception ex) {
			getLogger().printStackTrace(CLASS_NAME, methodName, ex);
		}
		finally {
			getLogger().logTraceExit(CLASS_NAME, methodName);
		}

		return bInDominoMode;
	}

	/**
	 * Same pattern as the server name, cached under RoamSubdirFromPNAB.
	 */
	public String getRoamingUserSubdir() {
		String methodName = "getRoamingUserSubdir";
		String sRoamingSubdir = null;

		try {
			getLogger().logTraceEnter(CLASS_NAME, methodName);

			sRoamingSubdir = PrefsUtils.getRoamingPreferenceString("RoamSubdirFromPNAB", null);

			if (sRoamingSubdir == null) {
				sRoamingSubdir = getRoamingUserInfo().getRoamingUserSubDir();
				PrefsUtils.setRoamingPreferenceString("RoamSubdirFromPNAB", sRoamingSubdir);
			}

			if (getLogger().isLoggable(Level.FINEST)) {
				getLogger().logFinest(CLASS_NAME, methodName, "Roaming subdir is {0}", new Object[] {sRoamingSubdir}, null);
			}

		}
		catch (Exception ex) {
			getLogger().printStackTrace(CLASS_NAME, methodName, ex);
		}
		finally {
			getLogger().logTraceExit(CLASS_NAME, methodName);
		}

		return sRoamingSubdir;

	}

	/**
	 * Prefers the environment's resolved directory. Only when that is null is a directory built by
	 * NotesFileUtils from the server name and subdirectory, and either lookup may cache its value
	 * from user info.
	 */
	public File getRemoteDataDirectory() {
		String methodName = "getRemoteDataDirectory";
		File roamDataDir = null;

		try {
			getLogger().logTraceEnter(CLASS_NAME, methodName);

			roamDataDir = getNotesEnvironment().getResolvedFSDir();

			if (roamDataDir == null)
				roamDataDir = NotesFileUtils.constructRemoteDataDirectory(getRoamingServerName(), getRoamingUserSubdir());

			if (getLogger().isLoggable(Level.FINEST)) {
				getLogger().logFinest(CLASS_NAME, methodName, "Remote data dir is {0}", new Object[] {roamDataDir}, null);
			}

		}
		catch (Exception ex) {
			getLogger().printStackTrace(CLASS_NAME, methodName, ex);
		}
		finally {
			getLogger().logTraceExit(CLASS_NAME, methodName);
		}

		return roamDataDir;

	}

	/**
	 * Opens a new NotesAdapter for each lookup and disposes it in finally. If the lookup throws,
	 * it logs and returns null.
	 */
	private IRoamingUserInfo getRoamingUserInfo() {

		String methodName = "getRoamingUserInfo";
		NotesAdapter na = null;
		IRoamingUserInfo userInfo = null;
		try {
			getLogger().logTraceEnter(CLASS_NAME, methodName);

			na = new NotesAdapter();
			userInfo = na.getRoamingUserInfoFromPNAB();

		}
		catch (Exception ex) {
			getLogger().printStackTrace(CLASS_NAME, methodName, ex);
		}
		finally {
			if (na != null) {
				na.dispose();
			}
			getLogger().logTraceExit(CLASS_NAME, methodName);
		}

		return userInfo;

	}

	/**
	 * With REPLICATE_ALL_DBS unset or false, the list is only roamingdata.nsf. Otherwise it is the
	 * full roaming file list, which can be null.
	 */
	public String[] getDominoRoamingFileList(IRoamingMode mode) {

		String methodName = "getDominoRoamingFileList";
		String[] sFileList = null;

		try {
			getLogger().logTraceEnter(CLASS_NAME, methodName);

			boolean bReplicateAll = PrefsUtils.getRoamingPreferenceBoolean("REPLICATE_ALL_DBS", false);

			if (bReplicateAll)
				sFileList = getRoamingFileList();
			else {
				sFileList = new String[1];
				sFileList[0] = "roamingdata.nsf";
			}

			if (getLogger().isLoggable(Level.FINEST)) {
				getLogger().logFinest(CLASS_NAME, methodName, "Domino Roaming file List is {0}", new Object[] {sFileList});
			}

		}
		catch (Exception ex) {
			getLogger().printStackTrace(CLASS_NAME, methodName, ex);
		}
		finally {
			getLogger().logTraceExit(CLASS_NAME, methodName);
		}

		return sFileList;

	}

	/**
	 * Cached as one semicolon-joined string under RoamFileListFromPNAB. For example, user info
	 * ["a.nsf","b.nsf"] is stored as "a.nsf;b.nsf" and tokenized back to two entries on later
	 * calls. An empty array from user info gives null and stores nothing, so the next call asks
	 * again.
	 */
	public String[] getRoamingFileList() {
		String methodName = "getRoamingFileList";
		String[] sFileList = null;
		String sFileString = null;

		try {
			getLogger().logTraceEnter(CLASS_NAME, methodName);

			sFileString = PrefsUtils.getRoamingPreferenceString("RoamFileListFromPNAB", null);

			if (sFileString == null) {
				sFileList = getRoamingUserInfo().getRoamingFileList();

				if (sFileList.length == 0) {
					sFileList = null;
				}
				else {
					sFileString = convertStringArrayToString(sFileList, ";");
					PrefsUtils.setRoamingPreferenceString("RoamFileListFromPNAB", sFileString);
				}
			}
			else
				sFileList = tokenizeString(sFileString, ";");

			if (getLogger().isLoggable(Level.FINEST)) {
				getLogger().logFinest(CLASS_NAME, methodName, "Roaming file List is {0}", new Object[] {sFileString});
			}

		}
		catch (Exception ex) {
			getLogger().printStackTrace(CLASS_NAME, methodName, ex);
		}
		finally {
			getLogger().logTraceExit(CLASS_NAME, methodName);
		}

		return sFileList;

	}

	/**
	 * Same caching with a comma under RoamRplSrvrs, but the stored string is read back with
	 * String.split. That keeps empty inner entries, so "s1,,s2" gives ["s1","","s2"], while
	 * tokenizeString would drop the empty one.
	 */
	public String[] getRoamingReplicaServerList() {
		String methodName = "getRoamingReplicaServerList";
		String[] sServerList = null;
		String sReplicaServerString = null;

		try {
			getLogger().logTraceEnter(CLASS_NAME, methodName);

			sReplicaServerString = PrefsUtils.getRoamingPreferenceString("RoamRplSrvrs", null);

			if (sReplicaServerString == null) {
				sServerList = getRoamingUserInfo().getRoamingReplicaServerList();

				if (sServerList.length == 0) {
					sServerList = null;
				}
				else {
					sReplicaServerString = convertStringArrayToString(sServerList, ",");
					PrefsUtils.setRoamingPreferenceString("RoamRplSrvrs", sReplicaServerString);
				}
			}
			else
				sServerList = sReplicaServerString.split(",");

			if (getLogger().isLoggable(Level.FINEST)) {
				getLogger().logFinest(CLASS_NAME, methodName, "Roaming replica server List is {0}", new Object[] {sReplicaServerString}, null);
			}

		}
		catch (Exception ex) {
			getLogger().printStackTrace(CLASS_NAME, methodName, ex);
		}
		finally {
			getLogger().logTraceExit(CLASS_NAME, methodName);
		}

		return sServerList;

	}

	/**
	 * False for any other level and whenever reading the level throws.
	 */
	public boolean isCurrentRoamingLevel() {

		String methodName = "isCurrentRoamingLevel";
		boolean bCurrentRoamingLevel = false;

		try {
			getLogger().logTraceEnter(CLASS_NAME, methodName);

			int iRoamingLevel = getNotesEnvironment().getRoamingLevel();

			// Only roaming level 8050 counts as current.
			if (iRoamingLevel == Constants.CURRENT_ROAMING_LEVEL_VALUE) {
				bCurrentRoamingLevel = true;
			}

		}
		catch (Exception ex) {
			bCurrentRoamingLevel = false;
			getLogger().printStackTrace(CLASS_NAME, methodName, ex);
		}
		finally {
			getLogger().logTraceExit(CLASS_NAME, methodName);
		}

		return bCurrentRoamingLevel;
	}

	/**
	 * Starts as true, so an exception before the location checks leaves roaming allowed. Roaming
	 * is refused for an offline location, where replication is not checked, or when replication is
	 * disabled; each case logs its own warning.
	 */
	public boolean shouldRoamInLocation() {
		String methodName = "shouldRoamInLocation";
		boolean bRoamingOK = true;

		NotesAdapter na = null;
		try {
			getLogger().logTraceEnter(CLASS_NAME, methodName);
			na = new NotesAdapter();
			Document locDoc = na.getCurrentLocationDoc();
			if (locDoc == null)
				// Without a location document the location can't be checked, so roaming is allowed.
			{
				getLogger()
						.logFinest(
								CLASS_NAME,
								methodName,
								"Couldn't find location document matching notes.ini setting", null, null);
				// The finally block still runs after this return, disposing the adapter and
				// logging the exit.
				return true;
			}

			boolean bOffline = na.isOfflineLocation(locDoc);
			bRoamingOK = !bOffline;

			if (bRoamingOK) {
				bRoamingOK = na.isReplicationEnabled(locDoc);
				if (!bRoamingOK) {
					getLogger().logWarning(CLASS_NAME, methodName, Messages.warn_replication_disabled, null, null);
				}
			}
			else {
				getLogger().logWarning(CLASS_NAME, methodName, Messages.warn_disconnected_location, null, null);
			}
		}
		catch (Exception ex) {
			getLogger().printStackTrace(CLASS_NAME, methodName, ex);
		}
		finally {
			if (na != null) {
				na.dispose();
			}
			getLogger().logTraceExit(CLASS_NAME, methodName);
		}

		return bRoamingOK;
	}

	/**
	 * Puts the delimiter between elements but not after the last, e.g. ["a","b","c"] with ";"
	 * gives "a;b;c". Requires at least one element, because the final append indexes sLines.length
	 * - 1; callers check the length first.
	 */
	private String convertStringArrayToString(String[] sLines, String sDelim) {
		StringBuffer sb = null;

		sb = new StringBuffer();
		for (int i = 0; i < sLines.length - 1; i++)
			sb.append(sLines[i] + sDelim);

		sb.append(sLines[sLines.length - 1]);

		return sb.toString();
	}

	/**
	 * Splits on any character in sDelim; StringTokenizer skips empty tokens, so "a;;b" gives
	 * ["a","b"].
	 */
	private String[] tokenizeString(String sTokenString, String sDelim) {
		String methodName = "tokenizeString";

		StringTokenizer token = null;
		String[] sParams = null;
		Vector<String> vParamsTemp = null;

		vParamsTemp = new Vector<String>(10);

		try {
			getLogger().logTraceEnter(CLASS_NAME, methodName);
			token = new StringTokenizer(sTokenString, sDelim);
			String sParam = null;

			while (token.hasMoreElements()) {
				sParam = token.nextToken();
				if (sParam != null)
					vParamsTemp.add(sParam);

			}

			// Returns null rather than an empty array when no tokens were found, e.g. for "" or
			// ";;".
			if (vParamsTemp.size() > 0) {
				sParams = new String[vParamsTemp.size()];
				vParamsTemp.toArray(sParams);
				vParamsTemp.clear();
			}

		}
		catch (Exception ex) {
			getLogger().printStackTrace(CLASS_NAME, methodName, ex);
		}
		finally {
			getLogger().logTraceExit(CLASS_NAME, methodName);
		}

		return sParams;
	}

	/**
	 * Rereads user info and overwrites the preferences the getters above cache. sinitThread and
	 * stermThread bracket the Notes calls, and stermThread sits in finally so the pair always
	 * matches.
	 */
	public void refreshRoamingPreferencesFromPNAB() {
		String methodName = "refreshRoamingPreferencesFromPNAB";

		NotesAdapter na = null;

		try {
			getLogger().logTraceEnter(CLASS_NAME, methodName);

			NotesThread.sinitThread();

			na = new NotesAdapter();
			System.out.println(" in POLICY_CHANGED listener");
			IRoamingUserInfo info = na.getRoamingUserInfoFromPNAB();

			String sServer = info.getRoamingServerName();
			String sSavedServer = PrefsUtils.getRoamingPreferenceString("RoamSrvrFromPNAB", null);

			// equalsIgnoreCase(null) is false, so a missing stored value is always written; a null
			// new value leaves the stored one unchanged.
			if ((sServer != null) && (!sServer.equalsIgnoreCase(sSavedServer)))
				PrefsUtils.setRoamingPreferenceString("RoamSrvrFromPNAB", sServer);

			String sSubDir = info.getRoamingUserSubDir();
			String sSavedSubdir = PrefsUtils.getRoamingPreferenceString("RoamSubdirFromPNAB", null);

			if ((sSubDir != null) && (!sSubDir.equalsIgnoreCase(sSavedSubdir)))
				PrefsUtils.setRoamingPreferenceString("RoamSubdirFromPNAB", sSubDir);

			String[] sFileList = null;
			String sFileListNew = null;
			String sFileListSaved = PrefsUtils.getRoamingPreferenceString("RoamFileListFromPNAB", null);

			sFileList = info.getRoamingFileList();
			// Uses the same semicolon join as getRoamingFileList so the stored string parses the
			// same way; an empty list leaves the stored value unchanged.
			if (sFileList.length == 0)
				sFileListNew = null;
			else
				sFileListNew = convertStringArrayToString(sFileList, ";");

			if ((sFileListNew != null) && (!sFileListNew.equalsIgnoreCase(sFileListSaved)))
				PrefsUtils.setRoamingPreferenceString("RoamFileListFromPNAB", sFileListNew);

			String sReplicaServerListNew = null;
			String[] sReplicaServerList = info.getRoamingReplicaServerList();
			if (sReplicaServerList.length == 0)
				sReplicaServerListNew = null;
			else
				sReplicaServerListNew = convertStringArrayToString(sReplicaServerList, ",");

			String sReplServerListSaved = PrefsUtils.getRoamingPreferenceString("RoamRplSrvrs", null);

			// A comma-joined list is written only when it is non-empty and differs, ignoring case,
			// from the stored one.
			if ((sReplicaServerListNew != null) && (!sReplicaServerListNew.equalsIgnoreCase(sReplServerListSaved)))
				PrefsUtils.setRoamingPreferenceString("RoamRplSrvrs", sReplicaServerListNew);

			boolean bDominoMode = info.getRoamingInDominoMode();

			// Unlike the settings above, the mode is written every time, as "0" for Domino or "2"
			// otherwise.
			PrefsUtils.setRoamingPreferenceString("RoamModeFromPNAB", (bDominoMode ? "0" : "2"));

			String sAccessMode = info.getFSAccessMode();

			// Stored only when non-empty, matching the rule getUseLinks applies.
			if (sAccessMode.length() != 0)
				PrefsUtils.setRoamingPreferenceString("RoamFSAccess", sAccessMode);

		}
		catch (Exception ex) {
			getLogger().printStackTrace(CLASS_NAME, methodName, ex);
		}
		finally {
			if (na != null) {
				na.dispose();
			}

			NotesThread.stermThread();
			getLogger().logTraceExit(CLASS_NAME, methodName);
		}

	}

}
