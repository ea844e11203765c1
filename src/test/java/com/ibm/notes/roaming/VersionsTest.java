/*
 * Checks how compatibleversions picks the roaming data document of org.eclipse.help that a
 * preference collect writes, and how removeversions makes a collect-mode transport delete
 * documents. Each step sets the instance preference k, collects with a one-bundle configuration,
 * and reads the document back, either by version or unversioned.
 */
package com.ibm.notes.roaming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ibm.notes.roaming.example.ExampleHost;
import com.ibm.notes.roaming.provider.api.RoamingDataAPIFactory;
import com.ibm.notes.roaming.provider.interfaces.IRoamingDataAPI;
import com.ibm.rcp.roaming.service.operations.internal.RoamingMode;

import java.util.Map;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Version;

/** Job 13: versioned roaming data documents (the test bundle org.eclipse.help has major version 3). */
@Order(8)
class VersionsTest {

	static final String BUNDLE = "org.eclipse.help";

	@BeforeAll
	static void start() throws Exception {
		TestHost.start();
	}

	/**
	 * The versions attributes go on the only roamingbundle element. A null doc reads the
	 * unversioned document. Dispose runs in the finally block, so the API is released even when
	 * the read throws.
	 */
	static Map<?, ?> collectAndRead(String versions, Version doc) throws Exception {
		ExampleHost.run("collect preferences", TestHost.operations().getCollectOperations().getCollectPreferencesOperation(),
				RoamingMode.ROAMING_MODE_COLLECT, TestHost.config("<roamingbundle bundleid=\"" + BUNDLE + "\" " + versions + "/>"));
		IRoamingDataAPI api = RoamingDataAPIFactory.getRoamingDataAPI();
		try {
			return (doc == null ? api.getRoamingDataDocument(BUNDLE, false) : api.getRoamingDataDocumentByVersion(BUNDLE, doc, false, false))
					.getBundlePreferences();
		} finally {
			api.dispose();
		}
	}

	@Test
	void versionsPickTheirDocumentAndRemoveVersionsDeleteThem() throws Exception {
		assertEquals(3, org.eclipse.core.runtime.Platform.getBundle(BUNDLE).getVersion().getMajor());
		IRoamingDataAPI api = RoamingDataAPIFactory.getRoamingDataAPI();
		// Sets up a 1.0.0 document before any collect (true here, false in every read).
		api.getRoamingDataDocumentByVersion(BUNDLE, new Version(1, 0, 0), false, true);
		api.dispose();

		InstanceScope.INSTANCE.getNode(BUNDLE).put("k", "same major");
		// 3.0.0 matches the bundle's major version 3, so the value lands in the 3.0.0 document.
		assertEquals(Map.of("k", "same major"), collectAndRead("compatibleversions=\"3.0.0\"", new Version(3, 0, 0)));
		InstanceScope.INSTANCE.getNode(BUNDLE).put("k", "bundle newer");
		// With 2.0.0 named, below the bundle's 3, the value lands in the 1.0.0 document.
		assertEquals(Map.of("k", "bundle newer"), collectAndRead("compatibleversions=\"2.0.0\"", new Version(1, 0, 0)));
		InstanceScope.INSTANCE.getNode(BUNDLE).put("k", "bundle older");
		// With 4.0.0 named, above the bundle's 3, the value goes to the unversioned document.
		assertEquals(Map.of("k", "bundle older"), collectAndRead("compatibleversions=\"4.0.0\"", null));

		// Collect-mode transport deletes the documents of the versions to remove.
		TestHost.pref("NO_REPL_ON_SHUTDOWN", null);
		// NO_REPL_ON_SHUTDOWN was removed just above so that this collect runs now. TransportTest
		// shows that with it set, the replication is put off.
		ExampleHost.run("transport", ExampleHost.create("transport", "com.ibm.notes.roaming.provider.transport"),
				RoamingMode.ROAMING_MODE_COLLECT, TestHost.config("<roamingbundle bundleid=\"" + BUNDLE + "\" removeversions=\"1.0.0,0.0.0\"/>"));
		api = RoamingDataAPIFactory.getRoamingDataAPI();
		// Removing 1.0.0 and 0.0.0 deletes the 1.0.0 document and the unversioned one, while the
		// 3.0.0 document keeps its value.
		assertNull(api.getRoamingDataDocumentByVersion(BUNDLE, new Version(1, 0, 0), false, false));
		assertNull(api.getRoamingDataDocument(BUNDLE, false));
		assertEquals(Map.of("k", "same major"), api.getRoamingDataDocumentByVersion(BUNDLE, new Version(3, 0, 0), false, false).getBundlePreferences());
		api.dispose();
	}
}
