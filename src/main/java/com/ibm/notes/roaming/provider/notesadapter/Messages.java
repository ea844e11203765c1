/*
 * Supplies localized message text through public static String fields that Eclipse NLS fills in
 * once, when the class is first initialized. Callers read a field such as
 * Messages.replication_failed directly; no instance or lookup call is needed.
 */
package com.ibm.notes.roaming.provider.notesadapter;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * Not the full base name: the static block appends ".notesadapter", giving
	 * com.ibm.notes.roaming.provider.notesadapter.notesadapter.
	 */
	private static final String BUNDLE_NAME = "com.ibm.notes.roaming.provider.notesadapter";

	/**
	 * NLS matches each field to the properties key of the same name, so renaming a field needs the
	 * key renamed too.
	 */
	public static String replication_failed;

	public static String error_database_does_not_exist;

	public static String server_name_missing;

	public static String invalid_server_loc;

	public static String src_files_to_repl_null;

	public static String no_repl_on_shutdown;

	public static String restart_for_links_msg;

	public static String restart_for_links_title;

	public static String fs_unreachable_local;
	
	public static String fs_data_unavailable_links;

	public static String error_fs_unavailable;

	public static String warn_not_roamable_startup;

	public static String warn_roaming_disabled;

	public static String warn_disconnected_location;

	public static String warn_replication_disabled;

	public static String error_creating_db_from_template;

	public static String error_getting_db;

	public static String error_getting_local_db;

	public static String error_opening_local_db;

	public static String warn_wrong_location;

	public static String error_opening_db;

	public static String error_opening_remote_db;

	public static String error_creating_local_replica;

	public static String error_creating_remote_replica;

	public static String error_opening_db_for_replica;

	public static String warn_roaming_level;

	public static String error_skip_large_preference;

	public static String error_find_roaming_configfile;

	public static String error_get_pnab;

	public static String error_open_pnab;

	public static String error_get_roaminguser_profile;

	public static String error_create_bundle_preferences;

	public static String error_create_bundle_data;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME + ".notesadapter", Messages.class); 

	}

	/**
	 * Protected so only code in this package or a subclass can create instances; all state is
	 * static.
	 */
	protected Messages() {
	}
}
