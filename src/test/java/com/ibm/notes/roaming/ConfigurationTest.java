/*
 * Reads the roaming configuration through the registered operation-settings class. It checks three
 * cases: the bundled configuration, an override file given by TestHost.config, and an override URL
 * that has a space and a query or names a missing file. TestHost.ini toggles selective data
 * collection between reads.
 */
package com.ibm.notes.roaming;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.notes.roaming.example.ExampleHost;
import com.ibm.notes.roaming.provider.operations.NotesCleanupOperation;
import com.ibm.notes.roaming.provider.operations.NotesPostTransportOperation;
import com.ibm.notes.roaming.provider.operations.NotesPreTransportOperation;
import com.ibm.notes.roaming.provider.operations.NotesReplicationTransportOperation;
import com.ibm.notes.roaming.provider.operations.NotesRoamingCollectAndRestoreOperations;
import com.ibm.rcp.roaming.service.interfaces.IRoamingBundleConfiguration;
import com.ibm.rcp.roaming.service.interfaces.IRoamingOperationSettings;
import com.ibm.rcp.roaming.service.interfaces.IRoamingProvidersConfiguration;
import com.ibm.rcp.roaming.service.operations.util.PrefsUtils;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Version;

/** Job 8: the roaming configuration. */
@Order(5)
class ConfigurationTest {

	@BeforeAll
	static void start() throws Exception {
		TestHost.start();
	}

	@Test
	void bundledConfigurationNamesTheRegisteredProviders() throws Exception {
		// With no override URL, the settings come from the bundled configuration.
		TestHost.pref("roaming.config.url", null);
		IRoamingOperationSettings settings = (IRoamingOperationSettings) ExampleHost.create("operationsettings", null);
		IRoamingProvidersConfiguration ids = settings.getRoamingProvidersConfiguration();
		assertEquals("com.ibm.notes.roaming.provider.configuration", ids.getConfigurationID());
		assertTrue(ExampleHost.create("pretransport", ids.getPreTransportProviderID()) instanceof NotesPreTransportOperation);
		assertTrue(ExampleHost.create("transport", ids.getTransportProviderID()) instanceof NotesReplicationTransportOperation);
		assertTrue(ExampleHost.create("posttransport", ids.getPostTransportProviderID()) instanceof NotesPostTransportOperation);
		assertTrue(ExampleHost.create("cleanup", ids.getCleanupProviderID()) instanceof NotesCleanupOperation);
		assertTrue(ExampleHost.create("collectandrestore", ids.getCollectAndRestoreProviderID()) instanceof NotesRoamingCollectAndRestoreOperations);
		// The bundled configuration lists no bundles, so there is no array at all rather than an
		// empty one.
		assertNull(settings.getBundleConfigurations());
	}

	@Test
	void overrideFileGivesDefaultsListsVersionsAndDataCollection() throws Exception {
		// Three entries: the third has no bundleid and is dropped, which gives the two
		// configurations asserted below. "k1, k2" is trimmed and the empty item in "a.txt,,b.txt"
		// is skipped.
		String bundles = "<roamingbundle bundleid=\"b.listed\" roamprefs=\"yes\" preferencekeys=\"k1, k2\" bundledatafiles=\"a.txt,,b.txt\""
				+ " enabledatacollection=\"false\" compatibleversions=\"2.0.0\" removeversions=\"1.0.0,0.0.0\"/>"
				+ "<roamingbundle bundleid=\"b.all\" preferencekeys=\"all_prefs\" bundledatafiles=\"ALL_BUNDLE_DATA\"/><roamingbundle/>";
		TestHost.ini("RoamingEnableSelectiveDataCollection", "");
		IRoamingBundleConfiguration[] configs = TestHost.config(bundles).getBundleConfigurations();
		assertEquals(2, configs.length);
		IRoamingBundleConfiguration listed = configs[0], all = configs[1];
		assertEquals("b.listed", listed.getBundleID());
		// Although roamprefs is "yes", a bundle with listed keys reports no preference roaming.
		assertFalse(listed.getRoamPreferences());
		assertFalse(listed.getRoamAllPreferences());
		assertArrayEquals(new String[] { "k1", "k2" }, listed.getPreferenceKeysToRoam());
		assertArrayEquals(new String[] { "a.txt", "b.txt" }, listed.getBundleDataFilesToRoam());
		// While RoamingEnableSelectiveDataCollection is empty, enabledatacollection="false" still
		// reads as true.
		assertTrue(listed.getEnableDataCollection());
		assertArrayEquals(new Version[] { new Version(2, 0, 0) }, listed.getCompatibleVersions());
		// "0.0.0" parses to Version.emptyVersion.
		assertArrayEquals(new Version[] { new Version(1, 0, 0), Version.emptyVersion }, listed.getRemoveVersions());
		assertTrue(all.getRoamPreferences());
		// The "all_prefs" and "ALL_BUNDLE_DATA" markers turn on both the all-flags and the plain
		// roam flags.
		assertTrue(all.getRoamAllPreferences());
		assertTrue(all.getRoamAllBundleData());
		assertTrue(all.getRoamBundleData());
		assertNull(all.getCompatibleVersions());

		// With the setting at "1", the bundle's "false" is honoured. The finally block restores
		// the empty value for later tests.
		TestHost.ini("RoamingEnableSelectiveDataCollection", "1");
		try {
			assertFalse(TestHost.config(bundles).getBundleConfigurations()[0].getEnableDataCollection());
		} finally {
			TestHost.ini("RoamingEnableSelectiveDataCollection", "");
		}
	}

	@Test
	void overrideUrlIsDecodedAndAMissingFileGivesNoSettings() throws Exception {
		TestHost.config("<roamingbundle bundleid=\"b.spaced\"/>");
		File spaced = new File(TestHost.root, "my dir/roamingconfiguration.xml");
		spaced.getParentFile().mkdirs();
		// TestHost.config leaves a file URL in roaming.config.url; its file is copied into a
		// folder whose name has a space.
		Files.copy(new File(URI.create(PrefsUtils.getRoamingPreferenceString("roaming.config.url", null))).toPath(), spaced.toPath());
		// The encoded space and the "?v=1" query must still lead to the file, as the b.spaced read
		// shows.
		TestHost.pref("roaming.config.url", spaced.toURI() + "?v=1");
		IRoamingOperationSettings settings = (IRoamingOperationSettings) ExampleHost.create("operationsettings", null);
		assertEquals("b.spaced", settings.getBundleConfigurations()[0].getBundleID());

		TestHost.pref("roaming.config.url", new File(TestHost.root, "missing.xml").toURI().toString());
		settings = (IRoamingOperationSettings) ExampleHost.create("operationsettings", null);
		assertNull(settings.getBundleConfigurations());
		// A missing override file gives no settings at all; the reader does not fall back to the
		// bundled configuration.
		assertNull(settings.getRoamingProvidersConfiguration());
	}
}
