/*
 * Stand-in for the client's roaming framework (not the real product).
 */
package com.ibm.rcp.roaming.service.interfaces;

import org.osgi.framework.Version;

/** What is roamed of one bundle. */
public interface IRoamingBundleConfiguration {

	String getBundleID();

	boolean getRoamPreferences();

	boolean getRoamAllPreferences();

	String[] getPreferenceKeysToRoam();

	boolean getRoamBundleData();

	boolean getRoamAllBundleData();

	String[] getBundleDataFilesToRoam();

	boolean getEnableDataCollection();

	Version[] getCompatibleVersions();

	Version[] getRemoveVersions();
}
