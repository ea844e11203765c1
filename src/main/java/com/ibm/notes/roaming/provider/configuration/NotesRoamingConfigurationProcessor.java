package com.ibm.notes.roaming.provider.configuration;

import com.ibm.notes.roaming.adapter.logging.LoggingHelper;
import com.ibm.notes.roaming.provider.notesadapter.Messages;
import com.ibm.notes.roaming.provider.notesadapter.NotesAdapter;
import com.ibm.rcp.roaming.service.interfaces.IRoamingBundleConfiguration;
import com.ibm.rcp.roaming.service.interfaces.IRoamingProvidersConfiguration;
import com.ibm.rcp.roaming.service.operations.RoamingBundleConfiguration;
import com.ibm.rcp.roaming.service.operations.RoamingOperationSettings;
import com.ibm.rcp.roaming.service.operations.RoamingProvidersConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import lotus.notes.NotesThread;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 
 * NotesRoamingConfigurationProcessor class is responsible for parsing configuration xml file and
 * populating configuration data structures
 *
 */

public class NotesRoamingConfigurationProcessor {

	private static final String CLASS_NAME = 	NotesRoamingConfigurationProcessor.class.getName();
	private static LoggingHelper _loggingHelper = null;

	// XML constants
	public static final String ROAMING_CONFIGURATION_DEFAULT_LOCATION = "configuration/roamingconfiguration.xml"; //$NON-NLS-1$
	public static final String ELEMENT_ROAMING_DEFAULT_PROVIDER_CONFIG = "defaultroamingproviderconfiguration"; //$NON-NLS-1$
	public static final String ELEMENT_ROAMING_DEFAULT_BUNDLE_ROAMING_SETTINGS = "defaultbundleroamingsettings"; //$NON-NLS-1$
	public static final String ELEMENT_ROAMING_BUNDLE = "roamingbundle"; //$NON-NLS-1$

	// XML RoamingProvidersConfiguration attributes
	public static final String ATTRIBUTE_ROAMING_PROVIDER_CONFIGURATION_ID = "configuration.id"; //$NON-NLS-1$
	public static final String ATTRIBUTE_ROAMING_PROVIDER_PRE_TRANSPORT_ID = "pretransport.provider.id"; //$NON-NLS-1$
	public static final String ATTRIBUTE_ROAMING_PROVIDER_POST_TRANSPORT_ID = "posttransport.provider.id"; //$NON-NLS-1$
	public static final String ATTRIBUTE_ROAMING_PROVIDER_TRANSPORT_ID = "transport.provider.id"; //$NON-NLS-1$
	public static final String ATTRIBUTE_ROAMING_PROVIDER_CLEANUP_ID = "cleanup.provider.id"; //$NON-NLS-1$
	public static final String ATTRIBUTE_ROAMING_PROVIDER_COLLECT_AND_RESTORE_ID = "collectandrestore.provider.id"; //$NON-NLS-1$

	// XML attributes for roaming data
	public static final String ATTRIBUTE_ROAM_PREFS = "roamprefs"; //$NON-NLS-1$
	public static final String ATTRIBUTE_ROAM_BUNDLE_DATA = "roambundledata"; //$NON-NLS-1$
	public static final String ATTRIBUTE_ROAM_ALL_PREFS = "roamallprefs"; //$NON-NLS-1$
	public static final String ATTRIBUTE_ROAM_ALL_BUNDLE_DATA = "roamallbundledatafiles"; //$NON-NLS-1$
	public static final String ATTRIBUTE_PREF_KEYS = "preferencekeys"; //$NON-NLS-1$
	public static final String ATTRIBUTE_BUNDLE_DATA_FILES = "bundledatafiles"; //$NON-NLS-1$
	public static final String ATTRIBUTE_ENABLE_DATA_COLLECTION = "enabledatacollection" ; //$NON-NLS-1$

	// RoamingBundle unique identifier
	public static final String ATTRIBUTE_BUNDLE_ID = "bundleid"; //$NON-NLS-1$

	// RoamingBundle compatibility attributes
	public static final String ATTRIBUTE_COMPATIBLE_VERSIONS = "compatibleversions"; //$NON-NLS-1$
	public static final String ATTRIBUTE_REMOVE_VERSIONS = "removeversions"; //$NON-NLS-1$

	// Static values
	public static final String VALUE_ROAM_ALL_PREFS = "ALL_PREFS"; //$NON-NLS-1$
	public static final String VALUE_ROAM_ALL_BUNDLE_DATA = "ALL_BUNDLE_DATA"; //$NON-NLS-1$
	public static final String VALUE_DELIMITER = ","; //$NON-NLS-1$

	/**
	 * Retrieve Logging instance
	 */
	private LoggingHelper getLogger() {
		// The logger is static, so all instances share it. It is created on the first call.
		if (_loggingHelper == null) {
			_loggingHelper = new LoggingHelper(NotesRoamingConfigurationProcessor.class.getPackage().getName());
		}
		return _loggingHelper;
	}

	/**
	 * DefaultBundleRoamingConfigurations class stores the default bundle roaming settings that will be applied
	 * to bundle configurations that do not have explicit roaming values set in their configurations
	 */

	protected class DefaultBundleRoamingConfiguration {
		
		// Define defaults, in the event that roaming configuration file 
		// does not contain default roaming configuration entries
		protected boolean _roamPreferences = false;
		/**
		 * All defaults are false, so a file without defaultbundleroamingsettings roams nothing
		 * unless a bundle asks for it explicitly.
		 */
		protected boolean _roamBundleData = false;
		protected boolean _roamAllPreferences = false;
		protected boolean _roamAllBundleData = false;
		protected boolean _enableDataCollection = false;

		/**
		 * Returns true if data files are roamed by default
		 * @return
		 */
		public boolean getRoamBundleData() {
			return _roamBundleData;
		}
		/**
		 * Returns true if preferences are roamed by default
		 * @return
		 */
		public boolean getRoamPreferences() {
			return _roamPreferences;
		}
		/**
		 * Returns true if all preferences are roamed by default
		 * @return
		 */
		public boolean getRoamAllPreferences() {
			return _roamAllPreferences;
		}
		/**
		 * Returns true if all data files are roamed by default
		 * @return
		 */
		public boolean getRoamAllBundleData() {
			return _roamAllBundleData;
		}
		/**
		 * Returns true if data collection is enabled by default
		 * @return
		 */
		public boolean getEnableDataCollection() {
			return _enableDataCollection;
		}
        /**
         * Sets the roam bundle data default value
         * @param value
         */
        public void setRoamBundleData(boolean value) {
                _roamBundleData = value;
        }
        /**
         * Sets the roam preferences default value
         * @param value
         */
        public void setRoamPreferences(boolean value) {
                _roamPreferences = value;
        }
        /**
         * Sets the roam ALL bundle data default value
         * @param value
         */
        public void setRoamAllBundleData(boolean value) {
                _roamAllBundleData = value;
        }
        /**
         * Sets the roam ALL preferences default value
         * @param value
         */
        public void setRoamAllPreferences(boolean value) {
                _roamAllPreferences = value;
        }
        /**
         * Sets the enable data collection default value
         * @param value
         */
        public void setEnableDataCollection(boolean value) {
                _enableDataCollection = value;
        }
        public String toString() {
                StringBuffer sb = new StringBuffer();
                sb.append("\nRoam preferences = " + _roamPreferences);
                sb.append("\nRoam bundle data = " + _roamBundleData);
                sb.append("\nRoam ALL preferences = " + _roamAllPreferences);
                sb.append("\nRoam ALL bundle data = " + _roamAllBundleData);
                sb.append("\nEnable data collection = " + _enableDataCollection);
                return sb.toString();
        }

	}

	/**
	 * Process the roaming configuration xml file into its various class structures
	 * e.g. roaming config, bundle roaming config, etc. 
	 * @param f The roaming configuration xml file to parse (e.g. roamingconfiguration.xml)
	 * @return a generalized RoamingOperationSettings object which contains roaming and bundle roaming configuration settings
	 */
	public RoamingOperationSettings processRoamingConfigurationFile(File f) {
		RoamingOperationSettings opSettings = null;
		IRoamingProvidersConfiguration provConfig = null;
		DefaultBundleRoamingConfiguration defaultBundleConfig = null;
		IRoamingBundleConfiguration[] bundleConfigs = null;
		Document xmlDoc = null;

		try {
			getLogger().logTraceEnter(CLASS_NAME, "processRoamingConfigurationFile"); //$NON-NLS-1$
			if (getLogger().isLoggable(Level.FINEST)) {
				Object parms[] = new Object[1];
				parms[0] = f;
				getLogger().logFinest(CLASS_NAME, "processRoamingConfigurationFile","Processing roaming config file {0}",parms); //$NON-NLS-1$
			}

			// Load configuration XML file
			xmlDoc = loadRoamingConfigurationXMLFile(f);
			// A missing or unparsable file leaves xmlDoc null, and the method then returns null.
			// Any exception thrown while building the settings is logged, and null is returned as
			// well.
			if (xmlDoc != null) {
				// Load provider configuration
				provConfig = getRoamingProvidersConfiguration(xmlDoc);

				// Load default bundle roaming configuration
				defaultBundleConfig = getDefaultBundleRoamingConfiguration(xmlDoc);

				// Load bundle roaming configurations
				bundleConfigs = getRoamingBundlesConfiguration(xmlDoc,provConfig,defaultBundleConfig);

				// Populate roaming operation settings
				opSettings = new RoamingOperationSettings();
				// The default bundle settings are not stored in the result. They matter only
				// through the values already copied into each bundle configuration.
				opSettings.setRoamingProvidersConfiguration(provConfig);
				opSettings.setBundleConfigurations(bundleConfigs);
			}
		} catch(Exception ex) {
			getLogger().printStackTrace(CLASS_NAME, "processRoamingConfigurationFile", ex); //$NON-NLS-1$
		} finally {
			getLogger().logTraceExit(CLASS_NAME, "processRoamingConfigurationFile"); //$NON-NLS-1$
		}
		return opSettings;	
	}

	/**
	 * Load and parse the default providers configuration
	 * @param xmlDoc the XML DOM document
	 * @return an IRoamingProvidersConfiguration object which contains the default roaming provider ids
	 */
	protected IRoamingProvidersConfiguration getRoamingProvidersConfiguration(Document xmlDoc) {

		RoamingProvidersConfiguration provContentConfig = null;
		Element defaultProviderElement = null;
		String ID = null;
		int nodeCount = 0;

		try {

			getLogger().logTraceEnter(CLASS_NAME,"getRoamingProvidersConfiguration"); //$NON-NLS-1$
			// The result object is created before any parsing, so callers receive a configuration
			// even when the file has no default provider element. Its ids are simply left unset.
			provContentConfig = new RoamingProvidersConfiguration();

			// Process the default roaming provider attributes of configuration file
			NodeList providerList = xmlDoc.getDocumentElement().getElementsByTagName(ELEMENT_ROAMING_DEFAULT_PROVIDER_CONFIG);

			if (providerList != null) {
				nodeCount = providerList.getLength();
				if (nodeCount >= 1) {
					// Parse the attributes for the first default roaming configuration element
					defaultProviderElement = (Element)providerList.item(0);

					ID = defaultProviderElement.getAttribute(ATTRIBUTE_ROAMING_PROVIDER_CONFIGURATION_ID);
					if (validateValue(ID)) {
						// Populate the data structure with the first default roaming configuration object found
						// Any other default roaming configurations found will be ignored
						if ((nodeCount > 1) && (getLogger().isLoggable(Level.FINEST))) {
							Object parms[] = new Object[2];
							parms[0] = Integer.toString(nodeCount);
							parms[1] = ID;
							getLogger().logFinest(CLASS_NAME, "getRoamingProvidersConfiguration","{0} default roaming provider elements found, using the first one, ID={1}", parms); //$NON-NLS-1$
						}
						// The provider ids are trimmed before they are stored. Only the
						// configuration id is logged when more than one default element exists.
						provContentConfig.setConfigurationID(ID.trim());
					}

					ID = defaultProviderElement.getAttribute(ATTRIBUTE_ROAMING_PROVIDER_PRE_TRANSPORT_ID);
					if (validateValue(ID)) {
						provContentConfig.setPreTransportProviderID(ID.trim());
					}
					ID = defaultProviderElement.getAttribute(ATTRIBUTE_ROAMING_PROVIDER_POST_TRANSPORT_ID);
					if (validateValue(ID)) {
						provContentConfig.setPostTransportProviderID(ID.trim());
					}
					ID = defaultProviderElement.getAttribute(ATTRIBUTE_ROAMING_PROVIDER_TRANSPORT_ID);
					if (validateValue(ID)) {
						provContentConfig.setTransportProviderID(ID.trim());
					}
					ID = defaultProviderElement.getAttribute(ATTRIBUTE_ROAMING_PROVIDER_CLEANUP_ID);
					if (validateValue(ID)) {
						provContentConfig.setCleanupProviderID(ID.trim());
					}
					ID = defaultProviderElement.getAttribute(ATTRIBUTE_ROAMING_PROVIDER_COLLECT_AND_RESTORE_ID);
					if (validateValue(ID)) {
						provContentConfig.setCollectAndRestoreProviderID(ID.trim());
					}
				}
			} else {
				// No default configuration elements found in XML configuration file
				if (getLogger().isLoggable(Level.FINEST)) {
					Object parms[] = new Object[2];
					parms[0] = Integer.toString(nodeCount);
					parms[1] = ID;
					getLogger().logFinest(CLASS_NAME, "getRoamingProvidersConfiguration","No default roaming provider elements found.", parms); //$NON-NLS-1$
				}
			}
		}
		catch (Exception ex) {
			getLogger().printStackTrace(CLASS_NAME, "getRoamingProvidersConfiguration", ex); //$NON-NLS-1$
		} finally {
			getLogger().logTraceExit(CLASS_NAME,"getRoamingProvidersConfiguration"); //$NON-NLS-1$
		}
		return provContentConfig;
	}

	/**
	 * Load the default bundle roaming configuration settings
	 * @param xmlDoc the XML DOM document
	 * @return a default bundle roaming configuration object
	 */
	protected DefaultBundleRoamingConfiguration getDefaultBundleRoamingConfiguration(Document xmlDoc) {
		DefaultBundleRoamingConfiguration config = null;
		Element defaultBundleRoamingElement = null;
		String defaultStringValue = null;

		int nodeCount = 0;
		try {
			getLogger().logTraceEnter(CLASS_NAME,"getDefaultBundleRoamingConfiguration"); //$NON-NLS-1$
			config = new DefaultBundleRoamingConfiguration();

			// Process the default bundle roaming settings of configuration file
			NodeList defaultBundleRoamingList = xmlDoc.getDocumentElement().getElementsByTagName(ELEMENT_ROAMING_DEFAULT_BUNDLE_ROAMING_SETTINGS);

			if (defaultBundleRoamingList != null) {
				// nodeCount is used only to decide whether to log that extra default elements were
				// ignored.
				nodeCount = defaultBundleRoamingList.getLength();
				if (nodeCount >= 1) {
					// Only the first default bundle roaming settings element is used
					if ((nodeCount > 1) && (getLogger().isLoggable(Level.FINEST))) {
						Object parms[] = new Object[1];
						parms[0] = Integer.toString(nodeCount);
						getLogger().logFinest(CLASS_NAME, "getDefaultBundleRoamingConfiguration","{0} default bundle roaming configuration elements found, using the first one", parms); //$NON-NLS-1$
					}

					// Parse the attributes for the first default bundle roaming settings element
					defaultBundleRoamingElement = (Element)defaultBundleRoamingList.item(0);

					// Parse the roaming bundle data default value
					defaultStringValue = defaultBundleRoamingElement.getAttribute(ATTRIBUTE_ROAM_BUNDLE_DATA);
					if (validateValue(defaultStringValue)) {
						config.setRoamBundleData(Boolean.valueOf(defaultStringValue));
					}

					// Parse the roaming preferences default value
					defaultStringValue = defaultBundleRoamingElement.getAttribute(ATTRIBUTE_ROAM_PREFS);
					if (validateValue(defaultStringValue)) {
						config.setRoamPreferences(Boolean.valueOf(defaultStringValue));
					}

					// Parse the roaming ALL bundle data default value
					defaultStringValue = defaultBundleRoamingElement.getAttribute(ATTRIBUTE_ROAM_ALL_BUNDLE_DATA);
					if (validateValue(defaultStringValue)) {
						config.setRoamAllBundleData(Boolean.valueOf(defaultStringValue));
					}

					// Parse the roaming ALL preferences default value
					defaultStringValue = defaultBundleRoamingElement.getAttribute(ATTRIBUTE_ROAM_ALL_PREFS);
					if (validateValue(defaultStringValue)) {
						config.setRoamAllPreferences(Boolean.valueOf(defaultStringValue));
					}

					// Parse the enable data collection default value
					defaultStringValue = defaultBundleRoamingElement.getAttribute(ATTRIBUTE_ENABLE_DATA_COLLECTION);
					if (validateValue(defaultStringValue)) {
						config.setEnableDataCollection(Boolean.valueOf(defaultStringValue));
					}
				}
			} else {
				// No default configuration elements found in XML configuration file
				if (getLogger().isLoggable(Level.FINEST)) {
					getLogger().logFinest(CLASS_NAME, "getDefaultBundleRoamingConfiguration","No default bundle roaming configuration elements found, using code defaults", null); //$NON-NLS-1$
				}

			}
		} catch(Exception ex) {
			getLogger().printStackTrace(CLASS_NAME, "getDefaultBundleRoamingConfiguration", ex);
		}	finally {
			getLogger().logTraceExit(CLASS_NAME, "getDefaultBundleRoamingConfiguration"); //$NON-NLS-1$
		}
		return config;
	}	

	/**
	 * Load and parse the roaming bundle configuration items
	 * @param xmlDoc the parsed XML DOM configuration document
	 * @param provConfig the default roaming provider configuration 
	 * @param defaultBundleRoamingConfig the default bundle roaming configuration
	 * @return a group of IRoamingBundleConfiguration objects that contain all the bundle roaming configuration items
	 */
	protected IRoamingBundleConfiguration[] getRoamingBundlesConfiguration(Document xmlDoc,IRoamingProvidersConfiguration provConfig,
			DefaultBundleRoamingConfiguration defaultBundleRoamingConfig) {

		RoamingBundleConfiguration[] roamBundles = null;

		// The initial capacity is only a sizing hint. The vector grows as needed for any number of
		// bundle elements.
		Vector<RoamingBundleConfiguration> bundleConfigVector = new Vector<RoamingBundleConfiguration>(10);
		
		// These values will hold the actual values of the roaming operations
		boolean roamPreferences = false;
		// Each of these is reassigned on every path before it is read, so no value carries over
		// from one bundle to the next.
		boolean roamBundleData = false;
		boolean roamAllPreferences = false;
		boolean roamAllBundleData = false;
		boolean enableDataCollection = false;
		
		Element roamBundleElement = null;

		String bundleID = null;
		String roamingValue = null;
		String versionValue = null;
		String prefKeys = null;
		String dataFiles = null;
		String keysToRoam[] = null; 
		String filesToRoam[] = null;
		String versionsToRoam[] = null;
		String removeVersions[] = null;
		int nodeCount = 0;

		try {
			getLogger().logTraceEnter(CLASS_NAME, "roamingBundlesConfiguration"); //$NON-NLS-1$

			// Parse out the bundle configuration items
			NodeList roamBundleList = xmlDoc.getDocumentElement().getElementsByTagName(ELEMENT_ROAMING_BUNDLE);

			if (roamBundleList != null) {
				nodeCount = roamBundleList.getLength();
				// An exception anywhere in this loop ends the whole method through the outer
				// catch. Bundles parsed before it are lost too, because the result array is filled
				// only after the loop finishes.
				for (int x = 0; x < nodeCount; x++) {
					// Parse the attributes for each roaming bundle element
					roamBundleElement = (Element)roamBundleList.item(x);

					// Validate and make sure the bundle name is present. 
					// The bundle name is a unique identifier which corresponds to the prefernece/data
					// directory name of the bundle (e.g. com_myplugin). The unique bundle identifier is
					// used to identify the preference/data location of the bundle.
					// The bundle name is mandatory for the definition of every bundle entry.
					bundleID = roamBundleElement.getAttribute(ATTRIBUTE_BUNDLE_ID);
					// Elements without a bundleid, or with an empty one, are skipped without
					// logging. The id is passed on as written and is not trimmed. Two elements
					// with the same id each produce their own entry.
					if (validateValue(bundleID)) {
						// Create the configuration entry for the bundle
						RoamingBundleConfiguration configItem = new RoamingBundleConfiguration(bundleID);

						// Parse the various configurable items for each bundle. 
						// Provide default values for those items that have not been explicitly set.
						// By providing default values, it should make the creation of the bundle roaming
						// configuration xml file easier to create and maintain
						roamingValue = roamBundleElement.getAttribute(ATTRIBUTE_ROAM_PREFS);

						// Validate and make sure the roaming value is present. If not present
						// then perform default roaming
						// The default roaming operation is located in the roamprefs/roambundledata
						// attributes of the <defaultbundleroamingsettings> tag
						prefKeys = roamBundleElement.getAttribute(ATTRIBUTE_PREF_KEYS);
						dataFiles = roamBundleElement.getAttribute(ATTRIBUTE_BUNDLE_DATA_FILES);
						// Preference keys and data files are read whether roaming is on or off.
						// The lists below are stored even when roamprefs or roambundledata is
						// false.
						if (!validateValue(roamingValue)) {
							roamPreferences = defaultBundleRoamingConfig.getRoamPreferences();
						} else {
							// Boolean.valueOf is true only for "true" in any case. Any other text,
							// such as "yes", gives false and overrides a default of true.
							roamPreferences = Boolean.valueOf(roamingValue);
						}
						configItem.setRoamPreferences(roamPreferences);
						if (validateValue(prefKeys)) {
							keysToRoam = tokenizeString(prefKeys,VALUE_DELIMITER); 

							// Check for a special key value of "ALL_PREFS", which is reserved
							// to roam all preferences for the bundle
							// Otherwise, individual preferences keys are specified in 
							// preference keys list
							if (keysToRoam != null && keysToRoam.length == 1) {
								if (keysToRoam[0].compareToIgnoreCase(VALUE_ROAM_ALL_PREFS) == 0) {
									roamAllPreferences = true;
									configItem.setRoamAllPreferences(roamAllPreferences);
								} else {
									configItem.setPreferenceKeysToRoam(keysToRoam);
								}
							} else 
								configItem.setPreferenceKeysToRoam(keysToRoam);
						} else {
							// No preference keys have been specified.
							// Get the bundle wide roaming preference configuration settings. 
							// Initialize the bundle config entry with default settings if any
							// are specified
							roamAllPreferences = defaultBundleRoamingConfig.getRoamAllPreferences();
							configItem.setRoamAllPreferences(roamAllPreferences);
						}

						roamingValue = roamBundleElement.getAttribute(ATTRIBUTE_ROAM_BUNDLE_DATA);

						// Validate and make sure the roaming value is present. If not present
						// then perform default roaming
						if (!validateValue(roamingValue)) {
							roamBundleData = defaultBundleRoamingConfig.getRoamBundleData();
						} else {
							// An explicit roambundledata value overrides the default in either
							// direction, following the same Boolean.valueOf rule as roamprefs.
							roamBundleData = Boolean.valueOf(roamingValue);
						}
						configItem.setRoamBundleData(roamBundleData);

						// Initialize the bundle config entry with default settings if any
						// are specified
						if (validateValue(dataFiles)) {
							filesToRoam = tokenizeString(dataFiles,VALUE_DELIMITER);
							// ALL_BUNDLE_DATA follows the same single-token rule as ALL_PREFS, and
							// it also ignores case.
							if (filesToRoam != null && filesToRoam.length == 1) {	
								// Check for a special key value of "ALL_BUNDLE_DATA", which is reserved
								// to roam all data files for the bundle
								// Otherwise, individual bundle data fill entries will be populated
								if (filesToRoam[0].compareToIgnoreCase(VALUE_ROAM_ALL_BUNDLE_DATA) == 0) {
									roamAllBundleData = true;
									configItem.setRoamAllBundleData(roamAllBundleData);
								} else {
									configItem.setBundleDataFilesToRoam(filesToRoam);
								}
							} else {
								configItem.setBundleDataFilesToRoam(filesToRoam);
							}
						} else {
							// No data file entries have been specified. Revert
							// to bundle level roaming setting
							roamAllBundleData = defaultBundleRoamingConfig.getRoamAllBundleData();
							configItem.setRoamAllBundleData(roamAllBundleData);
						}

						// The bundle specific data collection setting only applies when selective
						// data collection is enabled in the Notes environment; otherwise the
						// default setting is used.
						roamingValue = roamBundleElement.getAttribute(ATTRIBUTE_ENABLE_DATA_COLLECTION);
						if (validateValue(roamingValue)) {
							// This starts as "0" so that if the Notes environment cannot be
							// queried, the bundle falls back to the default data collection
							// setting rather than its own.
							String selectiveDataCollection = "0";
							NotesAdapter notesAdapter = null;
							try {
								// A Notes thread is started and ended once for every bundle that
								// sets enabledatacollection. With many such bundles, the
								// environment is queried that many times. The call to stermThread
								// is in the finally block so that every sinitThread is matched,
								// even when creating the adapter or reading the environment
								// throws.
								NotesThread.sinitThread();
								notesAdapter = new NotesAdapter();
								selectiveDataCollection = notesAdapter.getNotesEnvironment().getRoamingEnableSelectiveDataCollection();
							} catch (Exception ex) {
								getLogger().printStackTrace(CLASS_NAME, "roamingBundlesConfiguration", ex);
							} finally {
								if (notesAdapter != null) {
									notesAdapter.dispose();
								}
								NotesThread.stermThread();
							}

							// A value of "0" means selective data collection is off in the Notes
							// environment, so the bundle's own setting is ignored and the default
							// applies. Any other value lets the bundle attribute decide. The check
							// ignores case.
							if (selectiveDataCollection.equalsIgnoreCase("0")) {
								enableDataCollection = defaultBundleRoamingConfig.getEnableDataCollection();
							} else {
								enableDataCollection = Boolean.valueOf(roamingValue);
							}
						} else {
							// So do not enable this feature unless specified by default settings
							enableDataCollection = defaultBundleRoamingConfig.getEnableDataCollection();
						}
						// Every stored item gets a data collection value, taken either from the
						// bundle or from the default.
						configItem.setEnableDataCollection(enableDataCollection);

						// Parse the compatible and remove versions lists
						versionValue = roamBundleElement.getAttribute(ATTRIBUTE_COMPATIBLE_VERSIONS);
						if (validateValue(versionValue)) {
							// The version list is stored only when it yields at least one token,
							// so a value made only of commas leaves the compatible versions unset.
							versionsToRoam = tokenizeString(versionValue,VALUE_DELIMITER); 	
							if (versionsToRoam != null) {
								configItem.setCompatibleVersions(versionsToRoam);
							}
						} 
						versionValue = roamBundleElement.getAttribute(ATTRIBUTE_REMOVE_VERSIONS);
						if (validateValue(versionValue)) {
							removeVersions = tokenizeString(versionValue,VALUE_DELIMITER); 	
							if (removeVersions != null) {
								configItem.setRemoveVersions(removeVersions);
							}
						} 

						bundleConfigVector.add(configItem);
					}
				}

				// Copy parsed bundle entires to an array and return
				if (bundleConfigVector != null && bundleConfigVector.size() > 0) {
					if (getLogger().isLoggable(Level.FINEST)) {
						Object parms[] = new Object[1];
						parms[0] = Integer.toString(bundleConfigVector.size());
						getLogger().logFinest(CLASS_NAME, "processRoamingConfigurationFile","Found {0} bundle configurations to roam",parms); //$NON-NLS-1$
					}
					// The array is sized from the vector, so its order matches document order of
					// the accepted bundle elements.
					roamBundles = new RoamingBundleConfiguration[bundleConfigVector.size()];
					bundleConfigVector.copyInto(roamBundles);
				}
			}
		} catch(Exception e) {
			getLogger().printStackTrace(CLASS_NAME, "roamingBundlesConfiguration", e); //$NON-NLS-1$
		} finally {
			getLogger().logTraceExit(CLASS_NAME, "roamingBundlesConfiguration"); //$NON-NLS-1$
		}
		return roamBundles;
	}

	/**
	 * Validates to make sure the string value is a non-null, non empty value
	 * @param str the value to validate
	 * @return true if the string value is not null and not empty
	 */
	protected boolean validateValue(String str) {
		// A value of only spaces passes this check. Callers that trim afterwards then store an
		// empty string.
		if ((str != null) && (str.length() > 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Tokenize a string based upon the supplied delimiting string
	 * @param value The string value to tokenize
	 * @param delim The delimiting string within the string (comma separated, etc.)
	 * @return A list of individual string tokens
	 */
	protected String[] tokenizeString(String value, String delim) {
		StringTokenizer st = null;
		String[] keys = null;
		String token = null;
		Vector<String> v = new Vector<String>(10);

		try {
			getLogger().logTraceEnter(CLASS_NAME, "tokenizeString"); //$NON-NLS-1$

			// Each character of delim is a separator, and empty tokens are skipped. For example, "
			// a , b ,,c" with "," gives {"a","b","c"}. A value with no tokens returns null, not an
			// empty array.
			st = new StringTokenizer(value,delim);
			while (st.hasMoreElements()) {
				token = st.nextToken();
				if (token != null) {
					// Add it to the vector
					v.add(token.trim());
				}
			}
			// Convert the vector to a string array
			if (v.size() > 0) {
				// The tokens keep their original order after trimming.
				keys = new String[v.size()];
				v.toArray(keys);
				v.clear();
			}

		} catch (Exception ex) {
			getLogger().printStackTrace(CLASS_NAME, "tokenizeString", ex); //$NON-NLS-1$
		} finally {
			getLogger().logTraceExit(CLASS_NAME, "tokenizeString"); //$NON-NLS-1$
		}
		return keys;
	}

	/**
	 * Load the xml roaming configuration file from a disk location
	 * @param configFile the xml roaming configuration
	 * @return the parsed document, or null if it could not be loaded
	 */
	protected Document loadRoamingConfigurationXMLFile(File configFile) {

		DocumentBuilderFactory documentBuilderFactory;
		DocumentBuilder documentBuilder;
		Document xmlDoc = null;
		FileInputStream fs = null;

		try {
			getLogger().logTraceEnter(CLASS_NAME, "loadRoamingConfigurationXMLFile"); //$NON-NLS-1$

			// If the specified configuration file does not exist, log an error
			if (!configFile.exists()) {
				Object parms[] = new Object[1];
				parms[0] = configFile.toString();
				getLogger().logError(CLASS_NAME, "loadRoamingConfigurationXMLFile", Messages.error_find_roaming_configfile, parms); //$NON-NLS-1$
			} else {
				// Create the XML parser and parse out the configuration information
				documentBuilderFactory = DocumentBuilderFactory.newInstance();
				// Do not resolve external entities
				documentBuilderFactory.setExpandEntityReferences(false);
				documentBuilderFactory.setXIncludeAware(false);
				// If the parser does not support one of these features, setFeature throws. The
				// exception is logged, and no document is returned.
				documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
				documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
				documentBuilder = documentBuilderFactory.newDocumentBuilder();
				fs = new FileInputStream(configFile);
				// Parsing reads the whole file into a DOM before any element is examined.
				// Malformed XML throws here, and the document stays null.
				xmlDoc = documentBuilder.parse(fs);	
			}

		} catch (Exception ex) {
			getLogger().printStackTrace(CLASS_NAME, "loadRoamingConfigurationXMLFile", ex); //$NON-NLS-1$
		} finally {
			// Close the file if not null, also when parsing fails
			if (fs != null) {
				try {
					fs.close();
				} catch (Exception ex) {
					getLogger().printStackTrace(CLASS_NAME, "loadRoamingConfigurationXMLFile", ex); //$NON-NLS-1$
				}
			}
			getLogger().logTraceExit(CLASS_NAME, "loadRoamingConfigurationXMLFile"); //$NON-NLS-1$
		}
		return xmlDoc;
	}
}
