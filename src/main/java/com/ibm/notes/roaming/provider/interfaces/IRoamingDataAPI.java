package com.ibm.notes.roaming.provider.interfaces;

import org.osgi.framework.Version;

/** public APIs for interacting with the Roaming Database.
 */
public interface IRoamingDataAPI {

	public boolean createRoamingDataDB();

	/**
	 * Looks a document up by bundle id and version; the findClosest and createIfNecessary flags are
	 * passed to the implementation.
	 */
	public IRoamingDataDocument getRoamingDataDocumentByVersion(String bundleid, Version version, boolean findClosest, boolean createIfNecessary);

	public IRoamingDataDocument getRoamingDataDocument(String bundleid, boolean createIfNecessary);

	public IRoamingDataDocument[] getAllRoamingDataDocuments();

	public void dispose();
}
