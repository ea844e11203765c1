package com.ibm.notes.roaming.provider.interfaces;

import org.osgi.framework.Version;

/** public APIs for interacting with the Roaming Database.
 */
public interface IRoamingDataAPI {

	public boolean createRoamingDataDB();

	/**
	 * Looks a document up by bundle id and version; the create and restore flags are passed to the
	 * implementation.
	 */
	public IRoamingDataDocument getRoamingDataDocumentByVersion(String bundleid, Version version, boolean create, boolean restore);

	public IRoamingDataDocument getRoamingDataDocument(String bundleid, boolean restore);

	public IRoamingDataDocument[] getAllRoamingDataDocuments();

	public void dispose();
}
