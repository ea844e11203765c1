package com.ibm.notes.roaming.provider.interfaces;

import java.io.File;
import java.util.HashMap;

import org.osgi.framework.Version;

/** APIs for interacting with each roaming-data-document in roaming-db. The document orients itself around the
 * bundle ID. The Bundle Preferences and bundle data are kept under this id.
 */

public interface IRoamingDataDocument {

	public Version[] getCompatibleVersions();

	public String getBundleID();

	public boolean save();

	public boolean delete();

	/**
	 * Returns a raw HashMap of preference names to values, the same form putBundlePreferences
	 * takes.
	 */
	public HashMap getBundlePreferences();

	public boolean getBundleData(File datafile_in);

	public boolean putBundlePreferences(HashMap prefNamesAndValues_in);

	/**
	 * The modified time to record is an argument next to the file; read it back with
	 * getBundleDataLastModifiedTime.
	 */
	public boolean putBundleData(File datafile_in, long intendedModifiedTimeStamp_in);

	public long getBundleDataLastModifiedTime();

	public void dispose();
}
