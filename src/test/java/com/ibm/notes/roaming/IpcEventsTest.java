/*
 * Delivers named roaming events through TestHost's dispatcher and checks the roaming preference
 * node after each one. upgrade, downgrade, noReplOnShutdown and upgradeComplete each set a flag.
 * policyChanged copies address-book fields into the node, and an unknown event changes nothing.
 */
package com.ibm.notes.roaming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rcp.roaming.service.operations.util.PrefsUtils;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/** Job 2: the client's roaming events change the roaming preferences. */
@Order(11)
class IpcEventsTest {

	@BeforeAll
	static void start() throws Exception {
		TestHost.start();
	}

	/**
	 * Snapshots every key in the roaming node as a string, so whole-node comparisons are possible.
	 */
	static Map<String, String> node() throws Exception {
		Map<String, String> values = new HashMap<>();
		for (String key : PrefsUtils.getRoamingPreferencesNode().keys()) {
			values.put(key, PrefsUtils.getRoamingPreferenceString(key, null));
		}
		return values;
	}

	@Test
	void eventsChangeThePreferencesAndPolicyChangeRereadsTheAddressBook() throws Exception {
		TestHost.ini("RoamedHere", "1");
		// These keys are cleared first, so earlier tests cannot satisfy the asserts.
		for (String key : new String[] { "IS_ROAMING_USER", "DO_RUNTIME_COLLECT", "NO_REPL_ON_SHUTDOWN", "UPGRADE_COMPLETE", "RoamFSAccess" }) {
			TestHost.pref(key, null);
		}
		TestHost.dispatcher().deliver("upgrade");
		assertTrue(PrefsUtils.getRoamingPreferenceBoolean("IS_ROAMING_USER", false));
		assertTrue(PrefsUtils.getRoamingPreferenceBoolean("DO_RUNTIME_COLLECT", false));
		TestHost.dispatcher().deliver("downgrade");
		// The default true means only a stored false passes this check.
		assertFalse(PrefsUtils.getRoamingPreferenceBoolean("IS_ROAMING_USER", true));
		TestHost.dispatcher().deliver("noReplOnShutdown");
		assertTrue(PrefsUtils.getRoamingPreferenceBoolean("NO_REPL_ON_SHUTDOWN", false));
		TestHost.dispatcher().deliver("upgradeComplete");
		assertTrue(PrefsUtils.getRoamingPreferenceBoolean("UPGRADE_COMPLETE", false));

		// Key and value pairs; array values are stored joined by commas, so {"R1","R2"} becomes
		// "R1,R2".
		TestHost.addressBook("0", "1", "RoamingServerName", "/policy", "RoamingUserSubDir", "pol", "RoamingInDominoMODE", "2",
				"RoamingReplicaServerList", new String[] { "R1", "R2" }, "RoamingDbList", new String[] { "roamingdata.nsf" },
				"RoamFSAccess", "1");
		TestHost.dispatcher().deliver("policyChanged");
		Map<String, String> now = node();
		assertEquals("/policy", now.get("RoamSrvrFromPNAB"));
		assertEquals("pol", now.get("RoamSubdirFromPNAB"));
		assertEquals("2", now.get("RoamModeFromPNAB"));
		assertEquals("R1,R2", now.get("RoamRplSrvrs"));
		assertEquals("roamingdata.nsf", now.get("RoamFileListFromPNAB"));
		assertEquals("1", now.get("RoamFSAccess"));

		TestHost.dispatcher().deliver("somethingElse");
		// The whole node is compared, so any key the unknown event added or changed would fail.
		assertEquals(now, node());
	}
}
