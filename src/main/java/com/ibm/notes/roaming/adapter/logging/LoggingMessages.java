/*
 * Holds the message texts that LoggingHelper logs for method entry, method exit and caught
 * exceptions. A static initializer fills the public static String fields from a resource bundle
 * through the Eclipse NLS utility when the class is first used, so the values are never read
 * before they are loaded.
 */
package com.ibm.notes.roaming.adapter.logging;

import org.eclipse.osgi.util.NLS;

public class LoggingMessages {

	/*********************************************************************************************************************
	 **** Decls for external message file. These are parsed at runtime. ***********************************************
	 *********************************************************************************************************************/
	private static final String BUNDLE_PACKAGE	   = LoggingMessages.class.getPackage().getName() + ".";
	private static final String BUNDLE_FILENAME    = "logging";
	/**
	 * The bundle's base name is the package plus the file name, so here it is
	 * "com.ibm.notes.roaming.adapter.logging.logging".
	 */
	private static final String BUNDLE_NAME        = BUNDLE_PACKAGE + BUNDLE_FILENAME;
	
	/*********************************************************************************************************************
	 **** Decls for entering/exiting methods messages (used by tracing). ************************************************
	 *********************************************************************************************************************/
	public static String finest_entering;
	/**
	 * These are left non-final so NLS can assign them by reflection, and each field name must
	 * match a key in the bundle.
	 */
	public static String finest_exiting;


	/*********************************************************************************************************************
	 **** Decls for error messages (used by tracing). *******************************************************************
	 *********************************************************************************************************************/
	public static String error_exception_caught;

	
	/*********************************************************************************************************************
	 **** Initialization. ***********************************************************************************************
	 *********************************************************************************************************************/

	/**************************************************************************
	 * Loads the message strings from the message bundle.
	 */
	static {
		// Any read of a static field above triggers this block first.
		NLS.initializeMessages(BUNDLE_NAME, LoggingMessages.class);
	}
}
