/*
 * Stand-in for the client's roaming framework (not the real product).
 */
package com.ibm.rcp.roaming.service.operations;

import com.ibm.rcp.roaming.service.interfaces.IRoamingBundleConfiguration;
import com.ibm.rcp.roaming.service.interfaces.IRoamingOperationSettings;
import com.ibm.rcp.roaming.service.interfaces.IRoamingProvidersConfiguration;

public class RoamingOperationSettings implements IRoamingOperationSettings {

	private IRoamingBundleConfiguration[] _bundleConfigurations = null;
	private IRoamingProvidersConfiguration _providersConfiguration = null;

	public IRoamingBundleConfiguration[] getBundleConfigurations() {
		return _bundleConfigurations;
	}

	public void setBundleConfigurations(IRoamingBundleConfiguration[] configurations) {
		_bundleConfigurations = configurations;
	}

	public IRoamingProvidersConfiguration getRoamingProvidersConfiguration() {
		return _providersConfiguration;
	}

	public void setRoamingProvidersConfiguration(IRoamingProvidersConfiguration configuration) {
		_providersConfiguration = configuration;
	}
}
