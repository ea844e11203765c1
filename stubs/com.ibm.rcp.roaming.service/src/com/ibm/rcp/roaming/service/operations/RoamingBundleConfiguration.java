/*
 * Stand-in for the client's roaming framework (not the real product).
 */
package com.ibm.rcp.roaming.service.operations;

import com.ibm.rcp.roaming.service.interfaces.IRoamingBundleConfiguration;

import org.osgi.framework.Version;

public class RoamingBundleConfiguration implements IRoamingBundleConfiguration {

	private final String _bundleID;
	private boolean _roamPreferences, _roamAllPreferences, _roamBundleData, _roamAllBundleData, _enableDataCollection;
	private String[] _preferenceKeys = null;
	private String[] _dataFiles = null;
	private Version[] _compatibleVersions = null;
	private Version[] _removeVersions = null;

	public RoamingBundleConfiguration(String bundleID) {
		_bundleID = bundleID;
	}

	public String getBundleID() {
		return _bundleID;
	}

	public boolean getRoamPreferences() {
		return _roamPreferences;
	}

	public void setRoamPreferences(boolean value) {
		_roamPreferences = value;
	}

	public boolean getRoamAllPreferences() {
		return _roamAllPreferences;
	}

	public void setRoamAllPreferences(boolean value) {
		_roamAllPreferences = value;
	}

	public String[] getPreferenceKeysToRoam() {
		return _preferenceKeys;
	}

	public void setPreferenceKeysToRoam(String[] keys) {
		_preferenceKeys = keys;
	}

	public boolean getRoamBundleData() {
		return _roamBundleData;
	}

	public void setRoamBundleData(boolean value) {
		_roamBundleData = value;
	}

	public boolean getRoamAllBundleData() {
		return _roamAllBundleData;
	}

	public void setRoamAllBundleData(boolean value) {
		_roamAllBundleData = value;
	}

	public String[] getBundleDataFilesToRoam() {
		return _dataFiles;
	}

	public void setBundleDataFilesToRoam(String[] files) {
		_dataFiles = files;
	}

	public boolean getEnableDataCollection() {
		return _enableDataCollection;
	}

	public void setEnableDataCollection(boolean value) {
		_enableDataCollection = value;
	}

	public Version[] getCompatibleVersions() {
		return _compatibleVersions;
	}

	public void setCompatibleVersions(String[] versions) {
		_compatibleVersions = toVersions(versions);
	}

	public Version[] getRemoveVersions() {
		return _removeVersions;
	}

	public void setRemoveVersions(String[] versions) {
		_removeVersions = toVersions(versions);
	}

	private static Version[] toVersions(String[] versions) {
		Version[] list = new Version[versions.length];
		for (int i = 0; i < versions.length; i++) {
			list[i] = Version.parseVersion(versions[i]);
		}
		return list;
	}
}
