package com.ibm.notes.roaming.provider.operations;

import com.ibm.notes.roaming.adapter.logging.LoggingHelper;

import java.io.File;
import java.util.Dictionary;
import java.util.logging.Level;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

public class BundleUtils {

	private static final String CLASS_NAME = BundleUtils.class.getName();

	/**
	 * Created lazily and without locking. Concurrent first calls may each build a helper, and the
	 * last assignment wins.
	 */
	private static LoggingHelper _loggingHelper = null;
	
	/**
	 * 
	 * @return the logger, created on first use
	 */
	private static LoggingHelper getLogger() {
		if (_loggingHelper == null) {
			_loggingHelper = new LoggingHelper(BundleUtils.class.getPackage().getName());
		}
		return _loggingHelper;
	}
	
	/**
	 * BUNDLE_HEADER_BUNDLEVERSION is the manifest header holding the version of the bundle.
	 * 
	 */
	public static final String BUNDLE_HEADER_BUNDLEVERSION = "Bundle-Version"; //$NON-NLS-1$


	/**
	 * This routine will get the bundle data directory for the given bundle name.
	 *  
	 * @param bundleName - plug-in bundle name.
	 * @param create - create directory if it doesn't exist.
	 * 
	 * @return Returns the bundle's data directory, otherwise returns null if it could not be determined.
	 * 
	 */
	public static File getBundleDataDir (String bundleName, boolean create) {
		
		File dataFileDir = null;
		
		File dataLocation = null;
		File metaDataDir = null;
		
		try {
			getLogger().logTraceEnter(CLASS_NAME, "getBundleDataDir");
			
			dataLocation = Platform.getLocation().toFile();
			
			// With a workspace at /ws and bundleName "a.b", the result is
			// /ws/.metadata/.plugins/a.b.
			metaDataDir = new File (dataLocation, ".metadata/.plugins");
			
			dataFileDir = new File (metaDataDir, bundleName);
			
			// The mkdirs result is not checked. The returned File may point at a directory that
			// does not exist even when create is true.
			if (create) {
				if (!dataFileDir.exists())
					dataFileDir.mkdirs();
			}
		}
		catch (Exception e) {
			getLogger().printStackTrace(CLASS_NAME, "getBundleDataDir", e);
		}
		finally {
			getLogger().logTraceExit(CLASS_NAME, "getBundleDataDir");
		}
		
		// Null only when building the path throws, for example when the platform has no workspace
		// location.
		return dataFileDir;
		
	}
	
	
	/**
	 * Returns Bundle version read from the bundle's manifest headers.
	 * 
	 * Assumption: bundle is not null.
	 * 
	 * @param bundle - Bundle object to get version for
	 * @return Version object containing bundle version
	 */
	public static Version getBundleVersion(Bundle bundle)
	{
		Version bundleVersion = null;
		Dictionary d = null;
		String bvStr = null;
		
		try {
			getLogger().logTraceEnter(CLASS_NAME, "getBundleVersion");

			// The empty locale string asks for the raw, untranslated manifest headers, so the
			// version text is not localized.
			d = bundle.getHeaders(""); //$NON-NLS-1$

			if (d != null) {
				bvStr = (String)d.get(BUNDLE_HEADER_BUNDLEVERSION);
				if (bvStr != null) {
					// "8.5.1.v1" parses to major 8. A malformed string throws, which is caught
					// below and leaves the result null.
					bundleVersion = new Version(bvStr);
				}
			}
		}
		catch (Exception e) {
			getLogger().printStackTrace(CLASS_NAME, "getBundleVersion", e);
		}
		finally {
			getLogger().logTraceExit(CLASS_NAME, "getBundleVersion");
		}
		
		// Null when the header is absent, the bundle is null, or the version cannot be parsed.
		return bundleVersion;
	}
	
	
	/**
	 * Compares the major version number of two version object.
	 * 
	 * @param v1 - first version number to compare
	 * @param v2 - second version number to compare 
	 * @return 0 if equal, 1 if v1 > v2, -1 if v1 < v2, otherwise for any error occurred (-100)
	 */
	public static int compareBundleMajorVersion (Version v1, Version v2)
	{
		int v1MajorVer = 0;
		int v2MajorVer = 0;
		// -100 stays as the result when either version is null, because the calls below then
		// throw.
		int rc = -100;

		try {
			getLogger().logTraceEnter(CLASS_NAME, "compareBundleMajorVersion");

			if (getLogger().isLoggable(Level.FINEST)) {
				Object[] args = new Object[] { v1.toString(), v2.toString() };
				getLogger().logFinest(CLASS_NAME, "compareBundleMajorVersion", "Comparing version {0} to version {1}", args);
			}
			
			v1MajorVer = v1.getMajor();
			v2MajorVer = v2.getMajor();
			
			// Only majors are compared: 8.0.0 against 8.5.1 gives 0, and 9.0 against 8.5 gives 1.
			if (v1MajorVer == v2MajorVer)	rc = 0; 
			
			else if (v1MajorVer > v2MajorVer)	rc = 1;
			
			else if (v1MajorVer < v2MajorVer)	rc = -1;
			
		}
		catch (Exception e) {
			getLogger().printStackTrace(CLASS_NAME, "compareBundleMajorVersion", e);
		}
		finally {
			getLogger().logTraceExit(CLASS_NAME, "compareBundleMajorVersion");
		}
		
		return rc;
		
	}
	
}
