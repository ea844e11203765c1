/*
 * Stand-in for the client's roaming framework (not the real product).
 */
package com.ibm.rcp.roaming.service.operations;

import com.ibm.rcp.roaming.service.interfaces.IRoamingProvidersConfiguration;

public class RoamingProvidersConfiguration implements IRoamingProvidersConfiguration {

	private String _configurationID, _preTransportID, _postTransportID, _transportID, _cleanupID, _collectAndRestoreID;

	public String getConfigurationID() {
		return _configurationID;
	}

	public void setConfigurationID(String id) {
		_configurationID = id;
	}

	public String getPreTransportProviderID() {
		return _preTransportID;
	}

	public void setPreTransportProviderID(String id) {
		_preTransportID = id;
	}

	public String getPostTransportProviderID() {
		return _postTransportID;
	}

	public void setPostTransportProviderID(String id) {
		_postTransportID = id;
	}

	public String getTransportProviderID() {
		return _transportID;
	}

	public void setTransportProviderID(String id) {
		_transportID = id;
	}

	public String getCleanupProviderID() {
		return _cleanupID;
	}

	public void setCleanupProviderID(String id) {
		_cleanupID = id;
	}

	public String getCollectAndRestoreProviderID() {
		return _collectAndRestoreID;
	}

	public void setCollectAndRestoreProviderID(String id) {
		_collectAndRestoreID = id;
	}
}
