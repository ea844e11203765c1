/*
 * Holds the localized texts of the roaming UI as public static strings, filled in once when the
 * class loads.
 */
package com.ibm.notes.roaming.ui;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    public static String prefs_description;
    public static String prefs_isRoamingUpgrade;
    public static String prefs_accessMode;
    public static String prefs_access_Local;
    public static String prefs_access_Remote;
    public static String prefs_fileServer;
    public static String prefs_serverName;
    public static String prefs_backupServerName;
    public static String prefs_serverBrowse;
    public static String prefs_backupServerBrowse;
    public static String prefs_isRoamingDisabled;
    public static String prefs_locked_by_admin;
    public static String prefs_dlg_fileServer_title;
    public static String prefs_dlg_fileServer_desc;
	
	public static String error_save_failed;
	public static String error_fileserver_required;
	public static String error_fileserver_not_reachable;
	public static String error_fileserver_no_rights;
	
    /**
     * In the static block, NLS.initializeMessages assigns each public static String field the
     * bundle value whose key equals the field name. Renaming a field therefore needs the same
     * change in the properties file.
     */
    private static final String BUNDLE_NAME = "com.ibm.notes.roaming.ui"; //$NON-NLS-1$

   	static {  
		// initialize resource bundles  
		NLS.initializeMessages(BUNDLE_NAME+".ui", Messages.class); //$NON-NLS-1$
	}

}
