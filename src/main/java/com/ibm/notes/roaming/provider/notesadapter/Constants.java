/*
 * Collects the string and int constants shared by the notes adapter: names for the roaming data
 * database, its template, forms, fields and views, plus preference keys, notes.ini keys and
 * command-line values. Every member is static, so callers read them through the class without an
 * instance.
 */
package com.ibm.notes.roaming.provider.notesadapter;

public class Constants {

	//
	// Roaming Data Database constants
	//
	public final static String DATABASE_NAME_ROAMING_DATA     = "roamingdata.nsf";
	/**
	 * The template name shares its base with the database name; only the extension differs.
	 */
	public final static String TEMPLATE_NAME_ROAMING_DATA     = "roamingdata.ntf";

	public final static String FORM_ROAMING_BUNDLE_DATA       = "bundledata";
	public final static String FORM_ROAMING_VERSIONED_BUNDLE_DATA = "versionedbundledata";

	public final static String FIELD_FORM_NAME                = "Form";
	public final static String FIELD_ROAMING_BUNDLE_ID        = "bundleid";
	public final static String FIELD_CONFLICT_ACTION 		  = "$ConflictAction";
	public final static String FIELD_ROAMING_DATA_ZIP         = "bundledatazip";
	public final static String FIELD_ROAMING_DATA_LAST_MODIFED= "bundledatalastmodifed";
	public final static String FIELD_ROAMING_COMPATABLE_VERSIONS = "compatibleversions";
	/**
	 * String value for the field named by FIELD_CONFLICT_ACTION; it is kept as text, not an int,
	 * like the other field values here.
	 */
	public final static String FIELD_VALUE_CONFLICT_ACTION_MERGE = "3";
	/**
	 * Its leading "$$" sets it apart from FIELD_PREFERENCE_PREFIX, which starts with a single "$".
	 */
	public final static String FIELD_VALUE_REMOVED            = "$$RemovedPrefKey";
	/**
	 * Prepending it to a key such as "color" gives "$pref_color".
	 */
	public final static String FIELD_PREFERENCE_PREFIX        = "$pref_";
	public final static String FIELD_DEBUG_PREF_NAMESAND_VALUES = "prefnamesandvalues";

	public final static String VIEW_NAME_BUNDLE_DATA_BY_ID    = "bundledatabybundleid";
	public final static String VIEW_NAME_BUNDLE_DATA_BY_ID_AND_VERSION    = "bundledatabybundleidandversion";

	public final static String FILE_EXTENSION_ZIP 		  	  = ".zip";
	/**
	 * Unlike the surrounding constants this field is not final, so code can reassign it; its value
	 * also has no leading dot, unlike FILE_EXTENSION_ZIP.
	 */
	public static String FILE_EXTENSION_NOTES_DB              = "nsf";

	//
	//Roaming preferences constants
	//
	public final static String PREF_PAGE_ACTIVITY		      	   = "activity.notes.roaming.pref.pages";
	public final static String PREF_KEY_UPGRADE_COMPLETE  		   = "UPGRADE_COMPLETE";
	public final static String PREF_KEY_IS_ROAMING_USER   	  	   = "IS_ROAMING_USER";
	/**
	 * Same string as PREF_KEY_IS_ROAMING_DISABLED below, so both constants name one preference
	 * key.
	 */
	public final static String PREF_KEY_ROAMING_DISABLED		   = "ROAMING_DISABLED";
	public final static String PREF_KEY_COLLECT_ON_UPGRADE_COMPLETED   = "COLLECT_ON_UPGRADE_COMPLETED";
	public final static String PREF_KEY_UPGRADE_TO_ROAMING		   = "UPGRADE_TO_ROAMING";
	public final static String PREF_KEY_ALLOW_DISABLE                  = "RoamAllowDisable";

	//
	// Preference constants used with properties configured with pnab
	//
	public final static String PREF_KEY_IS_ROAMING_DISABLED            = "ROAMING_DISABLED";
	public final static String PREF_KEY_ROAMING_SUBDIR_FROM_PNAB       = "RoamSubdirFromPNAB";
	public final static String PREF_KEY_ROAMING_FILELIST_FROM_PNAB     = "RoamFileListFromPNAB";
	public final static String PREF_KEY_ROAMING_SERVER_FROM_PNAB       = "RoamSrvrFromPNAB";
	public final static String PREF_KEY_ROAMING_REPL_SERVERS	   = "RoamRplSrvrs";
	public final static String PREF_KEY_ROAMING_MODE_FROM_PNAB         = "RoamModeFromPNAB";
	public final static String PREF_KEY_ROAMING_FS_ACCESS              = "RoamFSAccess";
	public final static String PREF_KEY_REPLICATE_ALL_DBS              = "REPLICATE_ALL_DBS";
	public final static String PREF_KEY_ROAMING_CONFIG_FILE_URL        = "roaming.config.url";
	public final static String PREF_KEY_ROAMING_RESTORE_WITHOUT_REPLICATION = "restorewithoutreplication";



	/**
	 * Combines the notes.ini key in NOTESINI_ROAMING_STATE with the value 1 in key=value form.
	 */
	public final static String COMMAND_LINE_ROAMED_HERE_1              = "RoamedHere=1";
	public final static String PREF_KEY_DEV_DEBUG_DISABLE_RESTORE      = "dev.disable.restore";

	/**
	 * 1000 * 60 * 5 = 300000; read as milliseconds this is the five minutes in the trailing note,
	 * and an int holds it with room to spare.
	 */
	public final static int REPLICATE_ON_UPGRADE_JOB_INTERVAL 	= 1000 * 60 * 5;		//5min

	/**
	 * Same int type as INotesEnvironment.getRoamingLevel() returns, so the two compare without
	 * conversion.
	 */
	public final static int CURRENT_ROAMING_LEVEL_VALUE		=8050;

	//
	// Notes.ini
	//
	public final static String NOTESINI_DIRECTORY 			= "Directory";
	public final static String NOTESINI_NAMES_NSF			= "Names";
	public final static String NOTESINI_ROAMING_STATE 		= "RoamedHere";
	public final static String NOTESINI_LOCATION			= "Location";
	public final static String NOTESINI_ROAMING_LEVEL  		= "RoamingLevel";
	public final static String NOTESINI_ROAMING_LOCAL_FS_DIR 	= "LocalFSDirectory";
	public final static String NOTESINI_ROAMING_FS_ACCESS_MODE 	= "FS_ROAMING_ACCESS_MODE";
	public static final String NOTESINI_ROAMING_ENABLE_SELECTIVE_DATA_COLLECTION = "RoamingEnableSelectiveDataCollection";

	public final static String PREF_KEY_DO_RUNTIME_COLLECT		= "DO_RUNTIME_COLLECT";

	/**
	 * Two identifiers joined by a colon, unlike the single identifier in
	 * COMMAND_LINE_NOTES_CLIENT_PRODUCT_PERSONALITY.
	 */
	public final static String COMMAND_LINE_NOTES_CLIENT_PRODUCT_BRANDING = "com.ibm.rcp.personality.framework.RCPProduct:com.ibm.notes.branding.notes";

	public final static String COMMAND_LINE_NOTES_CLIENT_PRODUCT_PERSONALITY	= "com.ibm.rcp.platform.personality";


}
