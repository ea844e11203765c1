/*
 * Checks that writes to the roaming preference node, made through TestHost.pref, make the
 * lifecycle send IPC requests or rewrite other keys. Setup delivers "BCaseInited" so that
 * replication requests are sent rather than held. Keys under test are reset to null before the
 * value being checked is written, so each write starts from the same prior value. Most checks read
 * the newest request or compare request counts.
 */
package com.ibm.notes.roaming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.rcp.roaming.service.operations.util.PrefsUtils;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/** Job 4: the lifecycle reacts to writes to the roaming preference node. */
@Order(12)
class LifecycleTest {

	@BeforeAll
	static void start() throws Exception {
		TestHost.start();
		// Without this, replication requests would be held until the briefcase starts, as
		// IpcRequestsTest shows.
		TestHost.dispatcher().deliver("BCaseInited");
	}

	static String last() {
		List<String> sent = TestHost.dispatcher().getRequests();
		return sent.get(sent.size() - 1);
	}

	/**
	 * Writing true sends admin function 1, built from the server, backup list and access mode
	 * keys. The subdir key is null, and "Jane Doe" goes out in its place. Writing false sends
	 * function 2.
	 */
	@Test
	void upgradePreferenceSendsTheAdminProcessRequests() throws Exception {
		TestHost.pref("UPGRADE_TO_ROAMING", null);
		TestHost.pref("RoamSrvrFromPNAB", "/srv");
		TestHost.pref("RoamRplSrvrs", "/backup");
		TestHost.pref("RoamSubdirFromPNAB", null);
		TestHost.pref("RoamFSAccess", "1");
		TestHost.pref("UPGRADE_TO_ROAMING", "true");
		assertEquals("<request><RoamingAdminp function=\"1\" FSName=\"/srv\" FSDataDir=\"Jane Doe\" BackupFSName=\"/backup\" Mode=\"1\">"
				+ "</RoamingAdminp></request>", last());
		TestHost.pref("UPGRADE_TO_ROAMING", "false");
		assertEquals("<request><RoamingAdminp function=\"2\"></RoamingAdminp></request>", last());
		TestHost.pref("UPGRADE_TO_ROAMING", null);
	}

	@Test
	void collectOnUpgradeCompletedReplicatesNowAndResetsTheKey() throws Exception {
		TestHost.pref("RoamModeFromPNAB", "2");
		TestHost.pref("UPGRADE_COMPLETE", "false");
		int before = TestHost.dispatcher().getRequests().size();
		// The key is consumed: it reads back false even though the default asked for is true.
		// Replication function 5 is sent later rather than at once, hence waitFor over only the
		// requests added since 'before'.
		TestHost.pref("COLLECT_ON_UPGRADE_COMPLETED", "true");
		assertFalse(PrefsUtils.getRoamingPreferenceBoolean("COLLECT_ON_UPGRADE_COMPLETED", true));
		assertTrue(TestHost.waitFor(() -> TestHost.dispatcher().getRequests().subList(before, TestHost.dispatcher().getRequests().size())
				.contains("<request><RoamingReplication function=\"5\"></RoamingReplication></request>")));
		// Restores the upgrade-complete state for the tests that follow.
		TestHost.pref("UPGRADE_COMPLETE", "true");
	}

	/**
	 * For a roaming user, disabling sends replication function 4 and re-enabling sends function 3.
	 * Once IS_ROAMING_USER is false, the same write sends nothing.
	 */
	@Test
	void disablingRoamingTurnsReplicationOffAndOnForARoamingUserOnly() throws Exception {
		TestHost.ini("RoamedHere", "1");
		TestHost.pref("ROAMING_DISABLED", null);
		TestHost.pref("IS_ROAMING_USER", "true");
		TestHost.pref("ROAMING_DISABLED", "true");
		assertEquals("<request><RoamingReplication function=\"4\"></RoamingReplication></request>", last());
		TestHost.pref("ROAMING_DISABLED", "false");
		assertEquals("<request><RoamingReplication function=\"3\"></RoamingReplication></request>", last());

		TestHost.pref("IS_ROAMING_USER", "false");
		int before = TestHost.dispatcher().getRequests().size();
		TestHost.pref("ROAMING_DISABLED", "true");
		assertEquals(before, TestHost.dispatcher().getRequests().size());
		// With RoamAllowDisable set to "0", ROAMING_DISABLED reads back false although true was
		// written just before.
		TestHost.pref("RoamAllowDisable", "0");
		assertFalse(PrefsUtils.getRoamingPreferenceBoolean("ROAMING_DISABLED", true));
		TestHost.pref("RoamAllowDisable", null);
	}

	/**
	 * When IS_ROAMING_USER turns false, the node is kept if notes.ini RoamedHere is "1". With "0"
	 * it is cleared, yet IS_ROAMING_USER still reads "false".
	 */
	@Test
	void noLongerRoamingClearsTheNodeUnlessRoamedHere() throws Exception {
		TestHost.ini("RoamedHere", "1");
		TestHost.pref("IS_ROAMING_USER", "true");
		TestHost.pref("RoamSrvrFromPNAB", "kept");
		TestHost.pref("IS_ROAMING_USER", "false");
		assertEquals("kept", PrefsUtils.getRoamingPreferenceString("RoamSrvrFromPNAB", null));

		TestHost.ini("RoamedHere", "0");
		TestHost.pref("IS_ROAMING_USER", "true");
		TestHost.pref("IS_ROAMING_USER", "false");
		assertNull(PrefsUtils.getRoamingPreferenceString("RoamSrvrFromPNAB", null));
		assertEquals("false", PrefsUtils.getRoamingPreferenceString("IS_ROAMING_USER", null));
	}
}
