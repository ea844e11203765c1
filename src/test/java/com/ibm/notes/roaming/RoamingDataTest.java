/*
 * Checks the roaming data database: it is created from the template on the first lookup, stores
 * per-bundle preferences and a data file with its modified time, and finds documents by bundle ID
 * and by version. Data written through one API instance is read back through a fresh one after the
 * first is disposed.
 */
package com.ibm.notes.roaming;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.notes.roaming.provider.api.RoamingDataAPIFactory;
import com.ibm.notes.roaming.provider.interfaces.IRoamingDataAPI;
import com.ibm.notes.roaming.provider.interfaces.IRoamingDataDocument;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Version;

/** Job 16: the roaming data database. */
@Order(3)
class RoamingDataTest {

	@BeforeAll
	static void start() throws Exception {
		TestHost.start();
	}

	@Test
	void databaseIsCreatedFromTemplateAndFindsDocumentsByIdAndVersion() throws Exception {
		File nsf = new File(TestHost.data, "roamingdata.nsf");
		assertFalse(nsf.exists());
		IRoamingDataAPI api = RoamingDataAPIFactory.getRoamingDataAPI();
		// A lookup that does not create returns null but still creates roamingdata.nsf.
		assertNull(api.getRoamingDataDocument("bundle.a", false));
		assertTrue(nsf.exists());

		IRoamingDataDocument a = api.getRoamingDataDocument("bundle.a", true);
		// Only "k1" comes back after reopening; the 63001-character value is not returned.
		HashMap<String, String> prefs = new HashMap<>(Map.of("k1", "v1", "big", "x".repeat(63001)));
		assertTrue(a.putBundlePreferences(prefs));
		File zip = new File(TestHost.root, "bundle.a.zip");
		Files.write(zip.toPath(), new byte[] { 1, 2, 3 });
		assertTrue(a.putBundleData(zip, 12345L));
		a.save();
		api.getRoamingDataDocument("bundle.b", true);
		// Creates version documents 1.0.0, 3.0.0 and 5.0.0 for bundle.a.
		for (int major : new int[] { 1, 3, 5 }) {
			api.getRoamingDataDocumentByVersion("bundle.a", new Version(major, 0, 0), false, true);
		}
		api.dispose();

		IRoamingDataAPI fresh = RoamingDataAPIFactory.getRoamingDataAPI();
		IRoamingDataDocument again = fresh.getRoamingDataDocument("bundle.a", false);
		assertEquals(Map.of("k1", "v1"), again.getBundlePreferences());
		zip.delete();
		assertTrue(again.getBundleData(zip));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(zip.toPath()));
		assertEquals(12345L, again.getBundleDataLastModifiedTime());

		// With the third argument true, 4.1.0 resolves to 3.0.0, and 0.5.0, which lies below every
		// stored version, resolves to nothing. With false, 5.2.0 resolves to 5.0.0, and 2.0.0,
		// with no stored major 2, resolves to nothing.
		assertEquals(new Version(3, 0, 0), fresh.getRoamingDataDocumentByVersion("bundle.a", new Version(4, 1, 0), true, false).getCompatibleVersions()[0]);
		assertEquals(new Version(5, 0, 0), fresh.getRoamingDataDocumentByVersion("bundle.a", new Version(5, 2, 0), false, false).getCompatibleVersions()[0]);
		assertNull(fresh.getRoamingDataDocumentByVersion("bundle.a", new Version(2, 0, 0), false, false));
		assertNull(fresh.getRoamingDataDocumentByVersion("bundle.a", new Version(0, 5, 0), true, false));
		// The list holds bundle.a only once despite its version documents, followed by bundle.b.
		assertEquals("[bundle.a, bundle.b]", Arrays.toString(Arrays.stream(fresh.getAllRoamingDataDocuments())
				.map(IRoamingDataDocument::getBundleID).toArray()));
		fresh.dispose();
	}
}
