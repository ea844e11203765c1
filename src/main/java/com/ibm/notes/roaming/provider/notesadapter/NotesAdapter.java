/*
 * Wraps one lazily created full-access Domino session and uses it to find, open, create and
 * replicate Notes databases, and to read and write notes.ini settings and the local address book.
 * Every method that needs the session gets it through getNotesSession, so the first such call
 * opens it; dispose releases it, and the next call opens a fresh one. Failures are logged and
 * turned into a null or false result instead of being thrown; isReplicationEnabled returns true on
 * failure. getNotesEnvironment supplies replicateDB with its access mode, and
 * getCurrentLocationDoc returns the document that isOfflineLocation and isReplicationEnabled read.
 */
package com.ibm.notes.roaming.provider.notesadapter;

import com.ibm.notes.java.init.NotesInitTerm;
import com.ibm.notes.roaming.adapter.logging.LoggingHelper;
import com.ibm.notes.roaming.provider.interfaces.INotesEnvironment;
import com.ibm.notes.roaming.provider.interfaces.IRoamingUserInfo;

import java.io.File;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;

import lotus.domino.Database;
import lotus.domino.DbDirectory;
import lotus.domino.Document;
import lotus.domino.NotesException;
import lotus.domino.NotesFactory;
import lotus.domino.Session;
import lotus.domino.View;

public class NotesAdapter {

	
	/**
	 * This class name, used in logging
	 */
	
	private final static String CLASS_NAME = NotesAdapter.class.getName();

	/**
	 * Adapter for logging and tracing
	 */
	
	private static LoggingHelper _loggingHelper = null;
	
	/**
	 * The Notes session
	 */
	
	private Session _notesSession = null;
	
	
	/**
	 * The Notes session is created lazily on first use
	 */
	
	public NotesAdapter() {
		
	}

	
	/**
	 * Lazy create the logger
	 */
	
	private static LoggingHelper getLogger() {
		
		// Built on the first call using the package name as the logger name; every later call,
		// from any instance, reuses the same helper.
		if (_loggingHelper == null) {
			_loggingHelper = new LoggingHelper(NotesAdapter.class.getPackage().getName());
		}
		return _loggingHelper;
	}
	
	
	/**
	 * Free up the Domino Session
	 */
	
	public void dispose() {
		
		try {
			getLogger().logTraceEnter(CLASS_NAME, "dispose");
			// Recycling frees the native session, and clearing the field lets getNotesSession open
			// a new one if the adapter is used again after dispose.
			if (_notesSession != null) {
				_notesSession.recycle();
				_notesSession = null;
			}			
		}
		catch (Exception e) {
			getLogger().printStackTrace(CLASS_NAME, "dispose", e);
		}
		finally {
			getLogger().logTraceExit(CLASS_NAME, "dispose");
		}	
	}
	
	
	/**
	 * Lazy create the Session
	 */
	
	private synchronized Session getNotesSession() {
		
		// Synchronized so that concurrent first calls share one session instead of each creating
		// its own.
		try {
			getLogger().logTraceEnter(CLASS_NAME, "getNotesSession");
			//open the Notes Session if we need to
			if (_notesSession == null) {
				// If creation throws, the field stays null and null is returned; callers then fail
				// on their first session call and end up in their own catch blocks.
				_notesSession = NotesFactory.createSessionWithFullAccess();
			}
		}
		catch (Exception e) {
			getLogger().printStackTrace(CLASS_NAME, "getNotesSession", e);
		}
		finally {
			getLogger().logTraceExit(CLASS_NAME, "getNotesSession");
		}
		return _notesSession;
	}
	
	
	/**
	 * Utility to get a Notes database
	 */
	
	public Database getDatabase(String serverName, String dbPath) {
		
		Database database = null;
		try {
			getLogger().logTraceEnter(CLASS_NAME, "getDatabase");
			// The message arguments are built only when FINEST logging is on.
			if(getLogger().isLoggable(Level.FINEST)) {
				Object[] msgValues = new Object[] {dbPath, serverName};
				getLogger().logFinest(CLASS_NAME, "openDatabase", "Get DB \"{0}\" on server \"{1}\"", msgValues);
			}
			// The false flag means a missing database is not created. A null result and any
			// exception (a missing session included) make this method return null.
			database = getNotesSession().getDatabase(serverName, dbPath, false);
		}
		catch (Exception e) {
			getLogger().printStackTrace(CLASS_NAME, "getDatabase", e);
		}
		finally {
			getLogger().logTraceExit(CLASS_NAME, "getDatabase");
		}		
		return database;
	}
	

	/**
	 * Check for the existence of the local .nsf, use getDbDirectory so
	 * that the DB is not opened and locked within Notes
	 */
	
	public synchronized boolean checkForDB(String serverName, String dbPath) {
		
	    Database db = null;
	    DbDirectory directory = null;
	    Session session = null; 
	    try {
	    	getLogger().logTraceEnter(CLASS_NAME, "checkForDB");
	        session = getNotesSession();
	        // Walks the directory's database entries instead of opening dbPath; the first entry
	        // comes from getFirstDatabase and the rest from getNextDatabase, so it is checked
	        // separately.
	        directory = session.getDbDirectory(serverName);
	        db = directory.getFirstDatabase(DbDirectory.DATABASE);
	        if (db == null) {
	            return false;
	        }
	        // The entry's getFileName is compared case-insensitively, so a dbPath of mail.nsf
	        // matches MAIL.NSF; a matching entry that is a link ends the search with false.
	        if ( db.getFileName().equalsIgnoreCase(dbPath) ) {
	            //don't allow links
	            return (db.isLink()) ? false : true;
	        }

	        while ((db = directory.getNextDatabase()) != null) {
	            if (db.getFileName().equalsIgnoreCase(dbPath)) {
	                return (db.isLink()) ? false : true;
	            }
	        }
	    }
	    catch (Exception e) {
	        getLogger().printStackTrace(CLASS_NAME, "checkForDB", e);
	    }
	    finally {
	    	getLogger().logTraceExit(CLASS_NAME, "checkForDB");
	    }
	    // Reached when no entry matches, when the directory has no databases, or after any
	    // exception.
	    return false;
	}
	
	
	/**
	 * Utility to create a database from a template
	 */
	
	public boolean createDBFromTemplate(String serverName, String templateDbPath, String dbPath, boolean inheritFutureDesignChanges) {
		
		Database template = null;
		Database localDb = null;
		boolean created = false;
		try {
			getLogger().logTraceEnter(CLASS_NAME, "createDBFromTemplate");
			// The template is opened on serverName, and the new database is also created on
			// serverName.
			template = getDatabase(serverName, templateDbPath);
			if (template == null) {
				Object[] msgValues = new Object[] {templateDbPath, serverName};
				getLogger().logError(CLASS_NAME, "createDBFromTemplate", Messages.error_getting_db, msgValues);
				return false;
			}
			// inheritFutureDesignChanges is passed straight to createFromTemplate; a null result
			// is logged and leaves created false.
			localDb = template.createFromTemplate(serverName, dbPath, inheritFutureDesignChanges);
			if (localDb == null) {
				Object[] msgValues = new Object[] {dbPath, templateDbPath};
				getLogger().logError(CLASS_NAME, "createDBFromTemplate", Messages.error_creating_db_from_template, msgValues);
			}
			else {
				created = true;
			}
		}
		catch (Exception e) {
			getLogger().printStackTrace(CLASS_NAME, "createDBFromTemplate", e);
		}
		finally {
			getLogger().logTraceExit(CLASS_NAME, "createDBFromTemplate");
		}			
		return created;
	}
	
	
	/**
	 * Creates a local replica of the server .nsf
	 */
	
	public boolean createLocalReplica(String serverName, String dbPath) {

		Database remoteDb = null;
		Database localDb = null;
		boolean replicaCreated = false;
		try {
			getLogger().logTraceEnter(CLASS_NAME, "createLocalReplica");
			remoteDb = getDatabase(serverName, dbPath);
			if (remoteDb == null) {
				Object[] msgValues = new Object[] {dbPath};
				getLogger().logError(CLASS_NAME, "createLocalReplica", Messages.error_opening_remote_db, msgValues);
				return false;
			}
			if(getLogger().isLoggable(Level.FINEST)) {
				Object[] msgValues = new Object[] {remoteDb.getFileName()};
				getLogger().logFinest(CLASS_NAME, "createLocalReplica", "Creating replica for {0}", msgValues);
			}
			// The replica is given the remote database's own file name, not dbPath as passed in.
			localDb = remoteDb.createReplica("", remoteDb.getFileName());
			if (localDb == null) {
				Object[] msgValues = new Object[] {dbPath};
				getLogger().logError(CLASS_NAME, "createLocalReplica", Messages.error_creating_local_replica, msgValues);
			}
			else {
				replicaCreated = true;
			}
		}
		catch (Exception e) {
			getLogger().printStackTrace(CLASS_NAME, "createLocalReplica", e);			
		}
		finally {		
			getLogger().logTraceExit(CLASS_NAME, "createLocalReplica");
		}
		return replicaCreated;
	}

	
	/**
	 * Utility to replicate a .nsf from the server, using the Java API when
	 * FS_ROAMING_ACCESS_MODE is "0" and the native API otherwise
	 */

	public boolean replicateDB(String serverName, String dbPath) {

		Database localDb = null;
		boolean replicated = false;
		try {
			getLogger().logTraceEnter(CLASS_NAME, "replicateDB");
			localDb = getDatabase(serverName, dbPath);
			if (localDb == null) {
				Object[] msgValues = new Object[] {dbPath};
				getLogger().logError(CLASS_NAME, "replicateDB", Messages.error_opening_db_for_replica, msgValues);
				return false;
			}
			if(getLogger().isLoggable(Level.FINEST)) {
				Object[] msgValues = new Object[] {localDb.getFileName()};
				getLogger().logFinest(CLASS_NAME, "replicateDB", "Replicating {0}", msgValues);
			}
			// The mode is re-read from notes.ini on every call, and an unset
			// FS_ROAMING_ACCESS_MODE becomes "0" in getNotesEnvironment, so it takes the Java API
			// branch. If getNotesEnvironment returns null, the resulting exception is caught and
			// the method returns false.
			if (getNotesEnvironment().getFsRoamingAccessMode().equalsIgnoreCase("0")) {

				if (getLogger().isLoggable(Level.FINEST)) {
					getLogger().logFinest(CLASS_NAME, "replicateDB", "Calling java API replicate", null);
				}
				replicated = localDb.replicate("");
			}
			//calling the Native API to replicate
			else {

				if (getLogger().isLoggable(Level.FINEST)) {
					getLogger().logFinest(CLASS_NAME, "replicateDB", "Calling Native API replicate", null);
				}
				// The native call identifies the database by the opened database's server and full
				// file path; its boolean result is returned unchanged.
				replicated = NotesInitTerm.fileServerReplicate(localDb.getServer(), localDb.getFilePath(), 0);
			}
			if(getLogger().isLoggable(Level.FINEST)) {
				Object[] msgValues = new Object[] {Boolean.toString(replicated)};
				getLogger().logFinest(CLASS_NAME, "replicateDB", "Result of replication {0}", msgValues);
			}
		}
		catch (Exception e) {
			getLogger().printStackTrace(CLASS_NAME, "replicateDB", e);
		}
		finally {
			getLogger().logTraceExit(CLASS_NAME, "replicateDB");
		}
		return replicated;
	}
	
	
	/**
	 * Returns the Notes environment variables
	 */
	
	public INotesEnvironment getNotesEnvironment() {
		
	    String notesDataDir = null;
	    String roamedHere = null;
	    int roamedHereInt = 0;
	    String roamingLevel = null;
	    int roamingLevelInt = 0;
	    String localFSDir = null;
	    String userName = null;
	    String fsRoamingAccessMode = null;
	    String roamingEnableSelectiveDataCollection = null;

	    NotesEnvironment	nEnv = null;
	    
	    try {
	    	getLogger().logTraceEnter(CLASS_NAME, "getNotesEnvironment");
	        Session session = getNotesSession();
	        // Every read here passes true, so each notes.ini variable is read as a system variable
	        // under exactly this name.
	        notesDataDir = session.getEnvironmentString("Directory", true);
	        fsRoamingAccessMode = session.getEnvironmentString("FS_ROAMING_ACCESS_MODE",true);
	        // Unset or empty values for this setting and for RoamingEnableSelectiveDataCollection
	        // become "0", so a returned environment never holds null for either.
	        if ((fsRoamingAccessMode == null) || fsRoamingAccessMode.length()==0)
	            fsRoamingAccessMode = "0";
	        roamingEnableSelectiveDataCollection = session.getEnvironmentString("RoamingEnableSelectiveDataCollection", true);
	        if ((roamingEnableSelectiveDataCollection == null) || roamingEnableSelectiveDataCollection.length()==0)
	        	roamingEnableSelectiveDataCollection = "0";
	        roamedHere = session.getEnvironmentString("RoamedHere", true);
	        // An empty RoamedHere becomes 0 and a numeric one is parsed, so "1" gives 1; a
	        // non-numeric value throws, and the catch below turns that into a null environment.
	        // RoamingLevel is handled the same way.
	        roamedHereInt = roamedHere.equalsIgnoreCase("") ? 0 : Integer.valueOf(roamedHere);

	        roamingLevel = session.getEnvironmentString("RoamingLevel", true);
	        roamingLevelInt = roamingLevel.equalsIgnoreCase("") ? 0 : Integer.valueOf(roamingLevel);
	        localFSDir = session.getEnvironmentString("LocalFSDirectory",true);
	        // Only the common-name part of the user's name object is stored.
	        userName = session.getUserNameObject().getCommon();
	        nEnv = new NotesEnvironment();
	        nEnv.setDataDirectory(new File(notesDataDir));
	        nEnv.setUserName(userName);
	        nEnv.setRoamingUserState(roamedHereInt);
	        nEnv.setRoamingLevel(roamingLevelInt);
	        // An empty LocalFSDirectory leaves the resolved directory null instead of a File for
	        // an empty path.
	        if (!localFSDir.equalsIgnoreCase(""))
	            nEnv.setResolvedFSDir(new File(localFSDir));
	        else
	            nEnv.setResolvedFSDir(null);
	        nEnv.setFsRoamingAccessMode(fsRoamingAccessMode);
	        nEnv.setRoamingEnableSelectiveDataCollection(roamingEnableSelectiveDataCollection);	        
	        if(getLogger().isLoggable(Level.FINEST)) {
	        	Object[] msgValues = new Object[] {nEnv.toString()};
	        	getLogger().logFinest(CLASS_NAME, "getNotesEnvironment", "Notes environment {0}", msgValues);
	        }
	    }
	    catch (Exception e) {	        
	        getLogger().printStackTrace(CLASS_NAME, "getNotesEnvironment", e);
	        // Any failure while reading settings discards the partly filled environment, so
	        // callers such as replicateDB must handle null.
	        return null;
	    }
	    finally {
	    	getLogger().logTraceExit(CLASS_NAME, "getNotesEnvironment");
	    }	    
	    return nEnv;
	}
	
	
	/**
	 * Get user info from the PNAB
	 */

	public IRoamingUserInfo getRoamingUserInfoFromPNAB() {
		
		RoamingUserInfo rInfo = new RoamingUserInfo();
		try {
			getLogger().logTraceEnter(CLASS_NAME, "getRoamingUserInfoFromPNAB");
			// The address book file name comes from the Names setting through getPnabName, and the
			// database is fetched with an empty server name.
			String pnabName = getPnabName(getNotesSession());
			Database pnab = getDatabase("", pnabName);
			if(pnab == null) {
				getLogger().logError(CLASS_NAME, "getRoamingUserInfoFromPNAB", Messages.error_get_pnab, null);
				return null;
			}
			// The database is opened only if getDatabase returned it unopened; if opening fails,
			// the method returns null.
			if (!pnab.isOpen() && !pnab.open()) {
				getLogger().logError(CLASS_NAME, "getRoamingUserInfoFromPNAB", Messages.error_open_pnab, null);
				return null;
			}
			// All roaming values come from the RoamingUserID profile document; no other document
			// is read.
			Document userIdDoc = pnab.getProfileDocument("RoamingUserID", null);
			if(userIdDoc == null) {
				getLogger().logError(CLASS_NAME, "getRoamingUserInfoFromPNAB", Messages.error_get_roaminguser_profile, null);
				return null;
			}
			String roamingServer = userIdDoc.getItemValueString("RoamingServerName");
			Vector replicaServersList = userIdDoc.getItemValue("RoamingReplicaServerList");
			String roamingSubDir = userIdDoc.getItemValueString("RoamingUserSubDir");
			String notesRoamingCombined = userIdDoc.getItemValueString("RoamingInDominoMODE");
			Vector roamingDbList = userIdDoc.getItemValue("RoamingDbList");
			String fsAccessMode = userIdDoc.getItemValueString("RoamFSAccess");

			rInfo.setRoamingServerName(roamingServer);		
			rInfo.setRoamingUserSubDir(roamingSubDir);
			rInfo.setFSAccessMode(fsAccessMode);
			// Both list items are copied into String arrays sized from their vectors; an empty
			// vector gives an empty array.
			rInfo.setRoamingReplicaServerList((String[])replicaServersList.toArray(new String[replicaServersList.size()]));
			rInfo.setRoamingFileList((String[])roamingDbList.toArray(new String[roamingDbList.size()]));
			//roaming in Domino mode unless the PNAB value is "2"
			boolean roamingInDominoMode = true;
			if (notesRoamingCombined.equalsIgnoreCase("2"))
				roamingInDominoMode = false;

			rInfo.setRoamingInDominoMode(roamingInDominoMode);

			// All values are copied into rInfo before the Domino objects are recycled, so the
			// returned info does not depend on them.
			if (userIdDoc != null) {
				userIdDoc.recycle();
			}
			if (pnab != null) {
				pnab.recycle();
			}
		}			
		catch (Exception e) {
			getLogger().printStackTrace(CLASS_NAME, "getRoamingUserInfoFromPNAB", e);
			return null;
		}
		finally {
			getLogger().logTraceExit(CLASS_NAME, "getRoamingUserInfoFromPNAB");
		}
		return rInfo;
	}
	
	
	/**
	 * Get the names.nsf
	 */

	private String getPnabName(Session session) throws NotesException {

		String pnabName = "";
		// Names may hold several comma-separated entries; only the first is used.
		String namesSetting = session.getEnvironmentString("Names", true);
		// Names is not set so use default
		if(namesSetting.equalsIgnoreCase("")) {
			pnabName = "names.nsf";
		}
		else {
			int commaIndex = namesSetting.indexOf(",");
			// For Names=names.nsf,other.nsf the comma is at index 9, so the result is names.nsf;
			// with no comma, the whole setting is returned.
			pnabName = (commaIndex == -1) ? namesSetting : namesSetting.substring(0, commaIndex);
		}
		return pnabName;
	}
	

	/**
	 * Essentially reads the Location setting from notes.ini and tries to
	 * find a Location document in the users local PNAB that matches those
	 * parameters.  It can return null if the notes.ini is invalid or if it
	 * cannot find a Location document in the users local PNAB ($Locations view)
	 */

	public Document getCurrentLocationDoc() {

		//For regular logging and tracing messages
		String methodName = "getCurrentLocationDoc";
		Database pnab = null;
		try {
			getLogger().logTraceEnter(CLASS_NAME, methodName);
			Session notesSession = getNotesSession();
			//location name, note ID and user name separated by commas
			String locationStr = notesSession.getEnvironmentString("Location", true);
			if((locationStr == null) || (locationStr.length() == 0)) {
				if(getLogger().isLoggable(Level.FINEST)) {
					getLogger().logFinest(CLASS_NAME, methodName, "Couldn't find location in notes.ini.", null);
				}
				return null;
			}
			// Needs at least three tokens, so Office,8FA,UserName gives location Office, note ID
			// 8FA and author UserName; fewer tokens throw, and the catch makes the method return
			// null.
			StringTokenizer locationTokens = new StringTokenizer(locationStr, ",");
			String notesLocation = locationTokens.nextToken();
			String docId = locationTokens.nextToken();
			String docAuthor = locationTokens.nextToken();
			String pnabName = getPnabName(notesSession);
			pnab = getDatabase("", pnabName);
			if(pnab == null) {
				Object[] msgValues = new Object[] {pnabName};
				getLogger().logError(CLASS_NAME, methodName, Messages.error_getting_local_db, msgValues);
				return null;
			}
			if (!pnab.isOpen() && !pnab.open()) {
				Object[] msgValues = new Object[] {pnabName};
				getLogger().logError(CLASS_NAME, methodName, Messages.error_opening_local_db, msgValues);
				return null;
			}
			// Scans the $Locations view in order and stops at the first document that matches.
			View locView = pnab.getView("$Locations");
			Document tempLocDoc = locView.getFirstDocument();
			while(tempLocDoc != null) {
				// A document matches when its note ID, its Name item and the session's user name
				// all equal the parsed tokens, compared case-sensitively. The matching document is
				// returned without being recycled, so the caller owns it.
				if (tempLocDoc.getNoteID().equals(docId) &&
						tempLocDoc.getItemValueString("Name").equals(notesLocation) &&
						notesSession.getUserName().equals(docAuthor)) {
					//found our location document match
					return tempLocDoc;
				}
				// The next document is fetched before the current one is recycled, because
				// getNextDocument needs the current document as its position.
				Document nextLocDoc = locView.getNextDocument(tempLocDoc);
				tempLocDoc.recycle();
				tempLocDoc = nextLocDoc;
			}
			if(getLogger().isLoggable(Level.FINEST)) {
				getLogger().logFinest(CLASS_NAME, methodName, "Couldn't find location document to match location in notes.ini.", null);
			}
			return null;
		}
		catch(Exception ex) {
			getLogger().printStackTrace(CLASS_NAME, methodName, ex);
		}
		finally {
			getLogger().logTraceExit(CLASS_NAME, methodName);
		}
		return null;
	}
	
	
	/**
	 * Takes a location document obtained from calling getCurrentLocationDoc()
	 * to determine if the user is attached via a location of type
	 * "No Connection" (LocationType 3)
	 */

	public boolean isOfflineLocation(Document locDoc) {

		String methodName = "isOfflineLocation";
		try {
			getLogger().logTraceEnter(CLASS_NAME, methodName);
			if(locDoc == null) {
				if(getLogger().isLoggable(Level.FINEST)) {
					getLogger().logFinest(CLASS_NAME, methodName, "Location document is null.  Assuming online.", null);
				}
				return false;
			}
			// Only the exact string "3" counts as offline; any other value, empty included, is
			// treated as online.
			String locIdStr = locDoc.getItemValueString("LocationType");
			if(getLogger().isLoggable(Level.FINEST)) {
				getLogger().logFinest(CLASS_NAME, methodName, "Location type is " + locIdStr + " (3 is No Connection)", null);
			}
			if(locIdStr.equals("3")) {
				return true;
			}
			else return false;
		}
		catch(Exception e) {
			getLogger().printStackTrace(CLASS_NAME, methodName, e);
			//assume online if the location type cannot be read
			return false;
		}
		finally {
			getLogger().logTraceExit(CLASS_NAME, methodName);
		}    
	}
	
	
	/**
	 * Get the location setting
	 * example: ReplicationEnabled=0
	 */
	
	public boolean isReplicationEnabled(Document locDoc)
	{
	    String methodName = "isReplicationEnabled";
	    try
	    {
	    	getLogger().logTraceEnter(CLASS_NAME, methodName);
	        // Only "1" enables replication and any other value gives false; a null locDoc is not
	        // checked here, so it throws and yields true through the catch.
	        String isReplEnabled = locDoc.getItemValueString("ReplicationEnabled");
	        boolean isReplEnable = isReplEnabled.equals("1")?true:false;
			if (getLogger().isLoggable(Level.FINEST))
			{
				getLogger().logFinest(CLASS_NAME, methodName, "Replication enabled = " + isReplEnable, null);
			}
	        return isReplEnable;
	    }
	    catch (Exception e)
	    {
	    	getLogger().printStackTrace(CLASS_NAME, methodName, e);
	        return true; //will cause replication if value cannot be determined
	    }
	    finally
	    {
	    	getLogger().logTraceExit(CLASS_NAME, methodName);
	    }   
	}
	
	
	/**
	 * Utility to set an environment var
	 */
	
	public void setEnvironmentVar(String name, Object value) {
		
		try {
			getLogger().logTraceEnter(CLASS_NAME, "setEnvironmentVar");
			// A null value is only logged, so this method never clears an existing setting.
			if (value == null) {
				getLogger().logFinest(CLASS_NAME, "setEnvironmentVar", "Value was null.  Nothing set.", null);
			}
			else {
				getLogger().logFinest(CLASS_NAME, "setEnvironmentVar", "Setting " + name + " to " + value, null);
				// The true flag writes a system notes.ini variable, the same kind of name that
				// getNotesEnvironment reads.
				getNotesSession().setEnvironmentVar(name, value, true);
			}			
		}
		catch (Exception e) {
			getLogger().printStackTrace(CLASS_NAME, "setEnvironmentVar", e);
		}
		finally {
			getLogger().logTraceExit(CLASS_NAME, "setEnvironmentVar");
		}		
	}
}
