/*
 * Stand-in for the client's roaming framework (not the real product).
 */
package com.ibm.rcp.roaming.service.interfaces;

/** The ids under which the providers of each roaming step are registered. */
public interface IRoamingProvidersConfiguration {

	String getConfigurationID();

	String getPreTransportProviderID();

	String getPostTransportProviderID();

	String getTransportProviderID();

	String getCleanupProviderID();

	String getCollectAndRestoreProviderID();
}
