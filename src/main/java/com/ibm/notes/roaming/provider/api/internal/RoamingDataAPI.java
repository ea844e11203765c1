package com.ibm.notes.roaming.provider.api.internal;

import com.ibm.notes.roaming.adapter.logging.LoggingHelper;
import com.ibm.notes.roaming.provider.interfaces.IRoamingDataAPI;
import com.ibm.notes.roaming.provider.interfaces.IRoamingDataDocument;
import com.ibm.notes.roaming.provider.notesadapter.Constants;
import com.ibm.notes.roaming.provider.notesadapter.Messages;
import com.ibm.notes.roaming.provider.notesadapter.NotesAdapter;
import com.ibm.rcp.roaming.service.interfaces.IRoamingOperationResult;
import com.ibm.rcp.roaming.service.operations.RoamingOperationResult;

import java.util.Vector;
import java.util.logging.Level;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.DocumentCollection;
import lotus.domino.NotesException;
import lotus.domino.View;

import org.osgi.framework.Version;

/**
 * Reads and creates per-bundle documents in the local roamingdata.nsf through NotesAdapter. The
 * database handle and adapter are cached per instance, while the existence check flags are static
 * and shared by all instances.
 */
public class RoamingDataAPI implements IRoamingDataAPI {
	
	/**
	 * This lock is static, so lookup and creation are serialized across all instances. The
	 * synchronized methods only lock a single instance.
	 */
	private static final Object _lock = new Object();
	
	private NotesAdapter _notesAdapter = null;	
	private Database _roamingDataDB = null;
	/**
	 * Set once the database has been found or created; later calls from any instance skip the
	 * Notes check.
	 */
	private static boolean _initDBCheck = false;
	
	private static final String CLASS_NAME	     		= RoamingDataAPI.class.getName();
	private static LoggingHelper _loggingHelper = null;
	
	/**
	 * Uses this package's logger, so its level and the logging.finest override apply to all trace
	 * output here.
	 */
	private static LoggingHelper getLogger()
	{
		if (_loggingHelper == null)
			_loggingHelper = new LoggingHelper(RoamingDataAPI.class.getPackage().getName());
		
		return _loggingHelper;
	}
	
	/**************************************************************************
	 * Creates the Roaming Data DB if necessary.
	 */
	@Override
	public boolean createRoamingDataDB() {
	    
	    IRoamingOperationResult result = null;
	    
		try {
			getLogger().logTraceEnter( CLASS_NAME, "createRoamingDataDB");
			
			// A false result means the database was neither found nor created from the template.
			result = checkAndCreateRoamingDataDB();
			
		} catch (Exception e) {
			getLogger().printStackTrace( CLASS_NAME, "createRoamingDataDB", e);
			
		} finally {
			getLogger().logTraceExit( CLASS_NAME, "createRoamingDataDB");
		}
		
		return result.getResult();
	}

	/**************************************************************************
	 * Returns a version-specific roaming data document with the specified bundle ID.
	 * 
	 * If createIfNecessary is specified, and if the Roaming Data document does not exist, 
	 * creates and returns an empty document.
	 * 
	 * @param bundleID
	 * @param version
	 * @param findClosest
	 * @param createIfNecessary
	 * @return
	 */
	@Override
	public IRoamingDataDocument getRoamingDataDocumentByVersion(String bundleID, Version version, boolean findClosest, boolean createIfNecessary) {
		// Returns null when the database is unavailable, when no document matches and
		// createIfNecessary is false, or on any failure. Failures are logged, not thrown.
		IRoamingDataDocument roamingDataDocument = null;

		try {
			getLogger().logTraceEnter(CLASS_NAME, "getRoamingDataDocumentByVersion");
		
			// Returning inside try still runs finally, so the exit trace is always written.
			return getRoamingDataDocumentInternal(bundleID, version, findClosest, createIfNecessary);
		
		} catch (Exception e) {
			getLogger().printStackTrace(CLASS_NAME, "getRoamingDataDocumentByVersion", e);
		
		} finally {
			getLogger().logTraceExit(CLASS_NAME, "getRoamingDataDocumentByVersion");
		}

		return roamingDataDocument;
	}
	
	/**************************************************************************
	 * Returns the Roaming Data document with the specified bundle ID.
	 * 
	 * If createIfNeccesary is specified, and if the Roaming Data document does not exist, 
	 * creates and returns an empty document.
	 * 
	 * @param bundleID
	 * @param createIfNecessary
	 * @return
	 */
	@Override
	public synchronized IRoamingDataDocument getRoamingDataDocument(String bundleID, boolean createIfNecessary) {
		IRoamingDataDocument roamingDataDocument = null;

		try {
			// Trace records for this method carry the name getRoamingDataDocumentInternal.
			getLogger().logTraceEnter( CLASS_NAME, "getRoamingDataDocumentInternal");
		
			// A null version selects the unversioned view and, on creation, the "bundledata" form.
			return getRoamingDataDocumentInternal(bundleID, null, false, createIfNecessary);
		
		} catch (Exception e) {
			getLogger().printStackTrace( CLASS_NAME, "getRoamingDataDocumentInternal", e);
		
		} finally {
			getLogger().logTraceExit( CLASS_NAME, "getRoamingDataDocumentInternal");
		}

		return roamingDataDocument;
	}
	
	/**************************************************************************
	 * Returns the Roaming Data document with the specified bundle ID.
	 * 
	 * If createIfNeccesary is specified, and if the Roaming Data document does not exist, 
	 * creates and returns an empty document.
	 * 
	 * @param bundleID
	 * @param version
	 * @param findClosest
	 * @param createIfNecessary
	 * @return
	 */
	private synchronized IRoamingDataDocument getRoamingDataDocumentInternal(String bundleID, Version version, boolean findClosest, boolean createIfNecessary) {
		Database roamingUserDB = null;
		Document roamingDataDocument = null;
		RoamingDataDocument wrappedDoc = null;
		String majorVersionOnly = null;
				
		try {
			getLogger().logTraceEnter( CLASS_NAME, "getRoamingDataDocumentInternal");
			
			// Lookup and creation happen under one lock, so two callers in this JVM cannot both
			// miss and create duplicate documents for the same bundle.
			synchronized(_lock) {
				
				roamingUserDB = getRoamingUserDB();
				if (roamingUserDB != null) {
					
					// Try to get the specified bundle's RoamingData doc by bundleID
					// Get a doc by bundleID + major version.  Match major version only unless the appropriate flag
					// is set
					if (version != null)
						majorVersionOnly = Integer.toString(version.getMajor());
					
					roamingDataDocument = getRoamingDataDocumentByKey(roamingUserDB, bundleID, majorVersionOnly, findClosest );
					
					// Is there a RoamingData document for the specified bundle ID?
					if (roamingDataDocument != null){
						
						if (getLogger().isLoggable(Level.FINEST)){
							Object[] args = { bundleID, roamingDataDocument.getItemValueString("bundleid") };
							getLogger().logFinest(CLASS_NAME, "getRoamingDataDocumentInternal", "Requested bundle doc {0}, bundle doc for {1} was returned", args);
						}
						
						// Wrap and then return the doc
						wrappedDoc = new RoamingDataDocument( roamingDataDocument);
						
					} else if (createIfNecessary) {
						// No RoamingData document exists for the specified bundle ID, so if necessary, create and return a new one
						roamingDataDocument = createRoamingDataDocument(roamingUserDB, bundleID, majorVersionOnly);						
						wrappedDoc = new RoamingDataDocument( roamingDataDocument);
					}
				}
				
			}
		
		} catch (Exception e) {
			getLogger().printStackTrace( CLASS_NAME, "getRoamingDataDocumentInternal", e);
		
		} finally {
			getLogger().logTraceExit( CLASS_NAME, "getRoamingDataDocumentInternal");
		}

		return wrappedDoc;
	}
	
	/**************************************************************************
	 * Returns an array of AppRoamData objects for all bundles found in the local Notes 
	 * roaming data database, or null if the roaming data database does not exist.
	 * 
	 * @return
	 */
	@Override
	public synchronized IRoamingDataDocument[] getAllRoamingDataDocuments() {
		// Synchronized on this instance like the lookups, but not under _lock. Returns null, not an
		// empty array, when the database is unavailable or the view has no documents.
		Database roamingUserDB = null;
		Document[] documents = null;
		RoamingDataDocument[] wrappedDocuments = null;

		try {
			getLogger().logTraceEnter( CLASS_NAME, "getAllRoamingDataDocuments");
			
			// Get the roaming data database
			roamingUserDB = getRoamingUserDB();

			if (roamingUserDB != null){
				documents = getAllDocumentsInView(roamingUserDB , "bundledatabybundleid");

				if( documents != null) {
					// create wrappedDocuments with the same quantity of elements
					wrappedDocuments = new RoamingDataDocument[documents.length];

					// Wrap and return an array of app settings from the raw document array 'documents'
					for ( int i = 0; i < documents.length; i++ ) {
						wrappedDocuments[i] = new RoamingDataDocument( documents[i]);
					}
				}
			}

		} catch (Exception e) {
			getLogger().printStackTrace( CLASS_NAME, "getAllRoamingDataDocuments", e);

		} finally {
			getLogger().logTraceExit( CLASS_NAME, "getAllRoamingDataDocuments");
		}

		return wrappedDocuments;
	}
	
	/**************************************************************************
	 * Creates and returns an empty RoamingData document with the specified bundle ID.
	 * 
	 * @param roamingDataDB
	 * @param bundleID
	 * @param majorVersion
	 * @return
	 */
	synchronized private Document createRoamingDataDocument(Database roamingDataDB, String bundleID, String majorVersion) {
		// Returns null if createDocument fails. If a later step throws, the document is still
		// returned but may not have been saved.
		Document roamingDataDoc = null;
		
		try {
			getLogger().logTraceEnter( CLASS_NAME, "createRoamingDataDocument");

			synchronized(_lock) {
			
				if (getLogger().isLoggable(Level.FINEST)){
					Object[] args = { bundleID };
					getLogger().logFinest(CLASS_NAME, "createRoamingDataDocument", "Creating roaming data document for bundle {0}", args);	
				}
			
				// Create the document
				roamingDataDoc = roamingDataDB.createDocument();
			
				// Assign the form to the document
				if (majorVersion == null)
					roamingDataDoc.appendItemValue( "Form", "bundledata");
				else {
					// compatibleversions holds the major version as text, for example "2".
					// findNextClosestCompatibleVersionDocument parses it back to an int.
					roamingDataDoc.appendItemValue( "Form", "versionedbundledata");
					roamingDataDoc.appendItemValue( "compatibleversions", majorVersion);
				}
			
				// Append the bundle ID item to the document
				roamingDataDoc.appendItemValue( "bundleid", bundleID);
			
				// Set the conflict handling used on save
				roamingDataDoc.appendItemValue( "$ConflictAction", Constants.FIELD_VALUE_CONFLICT_ACTION_MERGE);
			
				// Save the document
				roamingDataDoc.save( true);
			}
		
		} catch (Exception e) {
			getLogger().printStackTrace( CLASS_NAME, "createRoamingDataDocument", e);
		
		} finally {
			getLogger().logTraceExit( CLASS_NAME, "createRoamingDataDocument");
		}
		
		return roamingDataDoc;
	}
	
	/**************************************************************************
	 * Get the Domino adapter instance, create it if necessary.
	 * 
	 * @return
	 */
	synchronized private NotesAdapter getNotesAdapter(){

		try {
			getLogger().logTraceEnter( CLASS_NAME, "getNotesAdapter");

			// Created once per instance; dispose clears it and the next call creates a fresh one.
			if (_notesAdapter == null){			
				_notesAdapter = new NotesAdapter();
			}
		} catch (Exception e) {
			getLogger().printStackTrace( CLASS_NAME, "getNotesAdapter", e);
		} finally {
			getLogger().logTraceExit( CLASS_NAME, "getNotesAdapter");
		}

		return _notesAdapter;
	}

	/**************************************************************************
	 * Dispose domino based objects
	 */
	@Override
	public synchronized void dispose() {
		// After dispose the next lookup reopens the database. The static flags stay set, so the
		// existence check and creation are not repeated.
		try {
			getLogger().logTraceEnter( CLASS_NAME, "dispose");
			
			if (_roamingDataDB != null){
				// In the Domino Java API, recycling a database also releases its child objects, so
				// documents handed out earlier become unusable.
				_roamingDataDB.recycle();
				_roamingDataDB = null;
			}
			
			if (_notesAdapter != null){
				_notesAdapter.dispose();
				_notesAdapter = null;
			}
			
		} catch (Exception e) {
			getLogger().printStackTrace( CLASS_NAME, "dispose", e);
		} finally {
			getLogger().logTraceExit( CLASS_NAME, "dispose");
		}
	}

	/**************************************************************************
	 * Opens the specified database on the named server.  Automatically opens 
	 * the database if it is closed. Returns null if the database could not
	 * be obtained.
	 * 
	 * @param serverName
	 * @param databaseName
	 * @return
	 */
	@SuppressWarnings("unused")
	private Database openDatabase(String serverName, String databaseName){
		Database database = null;

		try {

			getLogger().logTraceEnter( CLASS_NAME, "openDatabase");

			if (getLogger().isLoggable(Level.FINEST)){
				Object[] args = { databaseName, serverName };
				getLogger().logFinest(CLASS_NAME, "openDatabase", "Opening DB \"{0}\" on server \"{1}\"", args);
			}

			// Get the database from the Notes adapter
			database = getNotesAdapter().getDatabase( serverName, databaseName);

			// was the database opened?
			if (database != null) {
				// Ensure that the database is actually opened

				if (!database.isOpen()) {
					if (!database.open()) {
						Object[] args = { databaseName, serverName };
						getLogger().logError(CLASS_NAME, "openDatabase", Messages.error_opening_db, args);
						database = null;
					}
				}
			} else {
				Object[] args = { databaseName, serverName };
				getLogger().logError(CLASS_NAME, "openDatabase", Messages.error_opening_db, args);
			}

		} catch (NotesException e) {
			database = null;
			getLogger().printStackTrace(CLASS_NAME, "openDatabase", e);

		} catch (Exception e) {
			database = null;
			getLogger().printStackTrace(CLASS_NAME, "openDatabase", e);

		} finally {
			getLogger().logTraceExit(CLASS_NAME, "openDatabase");
		}

		return database;
	}

	/**************************************************************************
	 * Tries to open the roaming settings db and returns it.  Returns null if 
	 * the openDatabase call fails.
	 * 
	 * @return
	 */
	static boolean _roamingDBCheck = true;
	private Database openLocalRoamingDataDB() {
		Database database = null;

		try {		
			getLogger().logTraceEnter( CLASS_NAME, "openRoamingSettingsDB");

			// Check for and create the roaming data database if it is missing
			if (_roamingDBCheck) {
				// Creation runs before the open so that a first open on a new profile finds the
				// database.
				createRoamingDataDB();
				_roamingDBCheck = false;
			}

			// An empty server name refers to the local Notes data directory.
			database = openDatabase("", "roamingdata.nsf");

		} catch (Exception e) {
			getLogger().printStackTrace( CLASS_NAME, "openRoamingSettingsDB", e);
		} finally {
			getLogger().logTraceExit( CLASS_NAME, "openRoamingSettingsDB");
		}

		return database;
	}

	/**************************************************************************
	 * Returns the roaming data database.  It is null if the db got trashed somehow.
	 * 
	 * @return
	 */
	private Database getRoamingUserDB() {

		try {
			// Only a non-null database is cached; a null result is retried on the next call,
			// without repeating the creation check.
			if (_roamingDataDB == null) 
				_roamingDataDB  = openLocalRoamingDataDB();
		} catch (Exception e) {
			getLogger().printStackTrace( CLASS_NAME, "getRoamingUserDB", e);
		} 

		return _roamingDataDB;
	}

	/**************************************************************************
	 * Ensures that the roaming data database exists, and creates it if it doesn't. 
	 * 
	 * @return
	 */
	private RoamingOperationResult checkAndCreateRoamingDataDB() {
		RoamingOperationResult result = new RoamingOperationResult();

		try {
			getLogger().logTraceEnter( CLASS_NAME, "initialize");

			// Once the database has been found or created in this JVM, every later call returns
			// true without contacting Notes.
			if (_initDBCheck) {
				if (getLogger().isLoggable(Level.FINEST)){
					Object[] args = { "roamingdata.nsf" };
					getLogger().logFinest(CLASS_NAME, "checkAndCreateRoamingDataDB", "Check for Notes roaming DB {0} already done, skipping check", args);
				}
				
				result.setResult(true);
				
				return result;
			}

			if (getLogger().isLoggable(Level.FINEST)){
				Object[] args = { "roamingdata.nsf" };
				getLogger().logFinest(CLASS_NAME, "checkAndCreateRoamingDataDB", "Checking for Notes roaming DB {0}", args);
			}

			if ( !getNotesAdapter().checkForDB( "", "roamingdata.nsf" ) ) {

				if (getLogger().isLoggable(Level.FINEST)){
					Object[] args = { "roamingdata.nsf" };
					getLogger().logFinest(CLASS_NAME, "checkAndCreateRoamingDataDB", "Notes roaming DB {0} not found, attempting to create a new DB", args);
				}

				if ( getNotesAdapter().createDBFromTemplate("", 
						"roamingdata.ntf", 
						"roamingdata.nsf", true) ) {

					if (getLogger().isLoggable(Level.FINEST)){
						Object[] args = { "roamingdata.nsf" };
						getLogger().logFinest(CLASS_NAME, "checkAndCreateRoamingDataDB", "Notes roaming DB {0} created sucessfully", args);
					}
					
					result.setResult(true);
					// The flag is set only on success, so a failed creation is attempted again on
					// the next call.
					_initDBCheck=true;
				} else {
					if (getLogger().isLoggable(Level.FINEST)){
						Object[] args = { "roamingdata.nsf" };
						getLogger().logFinest(CLASS_NAME, "checkAndCreateRoamingDataDB", "Unable to create Notes roaming DB {0}", args);
					}				
				}		
			} else {
				_initDBCheck=true;
				result.setResult(true);				
			}

		} catch (Exception e) {
			getLogger().printStackTrace( CLASS_NAME, "checkAndCreateRoamingDataDB", e);

		} finally {
			getLogger().logTraceExit( CLASS_NAME, "checkAndCreateRoamingDataDB");
		}

		return result;
	}

	/**************************************************************************
	 * Locates and returns the RoamingData doc for the specified bundle, or 
	 * null if one could not be located.
	 * 
	 * @param roamingDataDB
	 * @param bundleID
	 * @param version
	 * @param findClosest
	 * @return the Document for the specified RoamingData document, or null if one could not be found
	 */
	synchronized private Document getRoamingDataDocumentByKey( Database roamingDataDB, String bundleID, String version, boolean findClosest)
	{
		Document roamingDataDoc = null;
		View selectedView = null;
		String viewName = "";

		try {
			getLogger().logTraceEnter( CLASS_NAME, "getRoamingDataDocumentByKey");
			
			synchronized(_lock) {

				if (getLogger().isLoggable(Level.FINEST)){
					Object[] args = { bundleID };
					getLogger().logFinest(CLASS_NAME, "getRoamingDataDocumentByKey", "Searching for roaming data doc for bundle {0}", args);	
				}
				
				// The versioned view is chosen whenever a major version is given, even when
				// findClosest is true.
				if (version == null)
					viewName = "bundledatabybundleid";
				else
					viewName = "bundledatabybundleidandversion";
				
				selectedView = roamingDataDB.getView( viewName);

				// If the view object is null then the view name is incorrect
				if ( selectedView != null){

					// We need to refresh the view to ensure that we are always
					// looking at the latest data.
					selectedView.refresh();

					if (version == null) {
						// exactMatch true: the key must equal the first sorted column, not merely
						// prefix it.
						roamingDataDoc = selectedView.getDocumentByKey( bundleID, true);
					}
					else if (findClosest == false) {
						// The keys match the view's first two sorted columns in order: bundle id,
						// then major version text such as "2".
						Vector<String> keys = new Vector<String>(2);
						keys.add( bundleID);
						keys.add( version);
							
						roamingDataDoc = selectedView.getDocumentByKey( keys, true);
					}
					else {
						// Picks the highest stored version not above the requested one. Example:
						// stored versions 1, 3 and 5 with request 4 return the version 3 document.
						roamingDataDoc = findNextClosestCompatibleVersionDocument(selectedView, bundleID, version);
					}

					if (roamingDataDoc == null){
						if (getLogger().isLoggable(Level.FINEST)){
							Object[] args = { bundleID };
							getLogger().logFinest(CLASS_NAME, "getRoamingDataDocumentByKey", "Roaming data doc for bundle {0} not found", args);
						}	
				
					} else {
				
						if (getLogger().isLoggable(Level.FINEST)){
							Object[] args = { bundleID };
							getLogger().logFinest(CLASS_NAME, "getRoamingDataDocumentByKey", "Roaming data doc for bundle {0} found",args);
						}	
					}
					
				}	
		
			}

		} catch (Exception e) {
			getLogger().printStackTrace( CLASS_NAME, "getRoamingDataDocumentByKey", e);
			
		} finally {
			getLogger().logTraceExit( CLASS_NAME, "getRoamingDataDocumentByKey");
		}
		
		return roamingDataDoc;
	}

	/**
	 * Returns null when no document has a version at or below the requested one. A value that is
	 * not an integer throws NumberFormatException, which ends the scan and returns the best match
	 * found so far.
	 */
	private Document findNextClosestCompatibleVersionDocument(View selectedView,
			String bundleID, String version) {
	    DocumentCollection coll = null;
	    Document doc = null;
	    Document retDoc = null;
	    int indexVersion = 0;
	    int compatibleVersion = 0;
	    int retVersion = 0;
	    
	    try {
			getLogger().logTraceEnter( CLASS_NAME, "findNextClosestCompatibleVersionDocument");
			
			indexVersion = Integer.parseInt(version);
			// Matching only the bundle id against the first sorted column returns every version of
			// that bundle.
			coll = selectedView.getAllDocumentsByKey(bundleID, true);
			
			if (coll != null) {
				doc = coll.getFirstDocument();
				
				if (doc != null) {
					String compatibleVersionStr = doc.getItemValueString("compatibleversions");
					
					if (compatibleVersionStr != null) {
						compatibleVersion = Integer.parseInt(compatibleVersionStr);
						
						if (compatibleVersion <= indexVersion)     {
							retDoc = doc;
							retVersion = compatibleVersion;
						}
					}
					
					while ((doc = coll.getNextDocument()) != null) {
						compatibleVersionStr = doc.getItemValueString("compatibleversions");
						
						if (compatibleVersionStr != null) {
							compatibleVersion = Integer.parseInt(compatibleVersionStr);
							
							if ( compatibleVersion <= indexVersion) {
								// The comparison is strict, so on a tie the earlier document in
								// view order is kept.
								if (compatibleVersion > retVersion) {
									retDoc = doc;
									retVersion = compatibleVersion;
								}
							}
						}
					}
					
				}
			}
			
	    } catch (Exception e) {
	    	getLogger().printStackTrace( CLASS_NAME, "findNextClosestCompatibleVersionDocument", e);
	    	
	    } finally {
	    	getLogger().logTraceExit( CLASS_NAME, "findNextClosestCompatibleVersionDocument");
	    }

	    return retDoc;
    }    
	
	/**************************************************************************
	 * Examines all of the documents in the specified view on the specified db and 
	 * returns an array of documents -- one for each doc in the view.
	 * 
	 * @param database
	 * @param viewName
	 * @return the array
	 */
	private Document[] getAllDocumentsInView(Database database,
			String viewName) {
		// Returns null for an empty view. A missing view throws inside the try and also yields
		// null.
		Document[] docsArray = null;
		Vector<Document> wrappedDocs = null;

		wrappedDocs = new Vector<Document>(100);
		
		try {
			getLogger().logTraceEnter( CLASS_NAME, "getAllDocumentsInView");

			View objView = database.getView( viewName);
			Document rawNotesDoc = objView.getFirstDocument();

			if(rawNotesDoc != null) {

				wrappedDocs.add( rawNotesDoc);

				// Iterate through the collections
				Document nextDoc = rawNotesDoc;

				// getNextDocument follows the view's sort order, so the array keeps that order.
				while ((nextDoc = objView.getNextDocument(nextDoc)) != null) {
					wrappedDocs.add( nextDoc);
				}

				// if the vector is not empty, record its size and copy its objects to the
				// output array
				if (wrappedDocs.size() > 0) {
					docsArray = new Document[ wrappedDocs.size()];
					wrappedDocs.copyInto( docsArray);
					wrappedDocs.clear();
				}
			}

		} catch (Exception e) {
			getLogger().printStackTrace(CLASS_NAME, "getAllDocumentsInView", e);

		} finally {
			getLogger().logTraceExit(CLASS_NAME, "getAllDocumentsInView");
		}

		return docsArray;
	}
}
