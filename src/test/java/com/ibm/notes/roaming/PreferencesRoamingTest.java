/*
 * Runs the collect and restore preference operations through ExampleHost with a three-entry
 * roaming configuration, and checks both the preferences stored in the roaming data documents and
 * what restore puts back. An entry without preferencekeys has all its instance preferences
 * collected, while one with preferencekeys has only the listed keys collected. The third entry
 * ends up with no document at all.
 */
package com.ibm.notes.roaming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.notes.roaming.example.ExampleHost;
import com.ibm.notes.roaming.provider.api.RoamingDataAPIFactory;
import com.ibm.notes.roaming.provider.interfaces.IRoamingDataAPI;
import com.ibm.rcp.roaming.service.interfaces.IRoamingOperationSettings;
import com.ibm.rcp.roaming.service.operations.internal.RoamingMode;

import java.util.Map;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/** Jobs 9 and 10: bundle preferences collected into the roaming data and restored. */
@Order(6)
class PreferencesRoamingTest {

	@BeforeAll
	static void start() throws Exception {
		TestHost.start();
	}

	/**
	 * Runs the collect-preferences operation in collect mode and returns its result flag.
	 */
	static boolean collect(IRoamingOperationSettings settings) throws Exception {
		return ExampleHost.run("collect preferences", TestHost.operations().getCollectOperations().getCollectPreferencesOperation(),
				RoamingMode.ROAMING_MODE_COLLECT, settings).getResult();
	}

	@Test
	void preferencesAreCollectedThenRestoredWithRemovedKeys() throws Exception {
		IRoamingOperationSettings settings = TestHost.config("<roamingbundle bundleid=\"org.eclipse.core.expressions\"/>"
				+ "<roamingbundle bundleid=\"org.eclipse.urischeme\" preferencekeys=\"k1,k2\"/>"
				+ "<roamingbundle bundleid=\"com.example.absent\"/>");
		IEclipsePreferences all = InstanceScope.INSTANCE.getNode("org.eclipse.core.expressions");
		IEclipsePreferences listed = InstanceScope.INSTANCE.getNode("org.eclipse.urischeme");
		all.put("a", "1");
		all.put("b", "2");
		listed.put("k1", "x");
		listed.put("k3", "not listed");
		assertTrue(collect(settings));
		IRoamingDataAPI api = RoamingDataAPIFactory.getRoamingDataAPI();
		assertEquals(Map.of("a", "1", "b", "2"), api.getRoamingDataDocument("org.eclipse.core.expressions", false).getBundlePreferences());
		assertEquals(Map.of("k1", "x"), api.getRoamingDataDocument("org.eclipse.urischeme", false).getBundlePreferences());
		assertNull(api.getRoamingDataDocument("com.example.absent", false));

		// After a key is removed locally, the next collect keeps it in the document with the value
		// "$$RemovedPrefKey" instead of dropping it.
		all.remove("b");
		assertTrue(collect(settings));
		assertEquals(Map.of("a", "1", "b", "$$RemovedPrefKey"),
				api.getRoamingDataDocument("org.eclipse.core.expressions", false).getBundlePreferences());
		api.dispose();

		// Local changes made after collecting are undone by restore. "a" goes back to "1", and "b"
		// is removed because its stored value is the removal marker. "k3" was never listed, so it
		// keeps its local value.
		all.put("a", "changed");
		all.put("b", "stale");
		assertTrue(ExampleHost.run("restore preferences", TestHost.operations().getRestoreOperations().getRestorePreferencesOperation(),
				RoamingMode.ROAMING_MODE_RESTORE, settings).getResult());
		assertEquals("1", all.get("a", null));
		assertNull(all.get("b", null));
		assertEquals("not listed", listed.get("k3", null));
	}
}
