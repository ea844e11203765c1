/*
 * Checks that the roaming preference page's activity is defined and bound to that page. It then
 * drives roaming preferences through TestHost and waits for the enabled state to follow. The
 * activity is on for a roaming user in mode 2 and for a pending upgrade, and off in mode 0.
 */
package com.ibm.notes.roaming;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IActivityManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/** Job 5: the roaming preference page's activity follows the kind of roaming user. */
@Order(13)
class ActivityTest {

	static final String ACTIVITY = "activity.notes.roaming.pref.pages";

	@BeforeAll
	static void start() throws Exception {
		TestHost.start();
	}

	static boolean enabled() {
		return TestHost.ui(() -> PlatformUI.getWorkbench().getActivitySupport().getActivityManager().getEnabledActivityIds().contains(ACTIVITY));
	}

	@Test
	void activityIsEnabledForFileServerRoamingAndUserUpgradesOnly() throws Exception {
		IActivityManager manager = PlatformUI.getWorkbench().getActivitySupport().getActivityManager();
		assertTrue(manager.getActivity(ACTIVITY).isDefined());
		// The identifier uses the workbench's "plug-in id/local id" form for the page
		// contribution.
		Set<?> bound = manager.getIdentifier("com.ibm.notes.roaming.provider/com.ibm.notes.roaming.ui.preferences.RoamingPreferencePage").getActivityIds();
		assertTrue(bound.contains(ACTIVITY));

		TestHost.ini("RoamedHere", "1");
		TestHost.pref("UPGRADE_TO_ROAMING", null);
		TestHost.pref("IS_ROAMING_USER", "false");
		TestHost.pref("RoamModeFromPNAB", "2");
		// IS_ROAMING_USER turns true last, after the mode is set to 2.
		TestHost.pref("IS_ROAMING_USER", "true");
		assertTrue(TestHost.waitFor(ActivityTest::enabled));

		TestHost.pref("RoamModeFromPNAB", "0");
		TestHost.pref("IS_ROAMING_USER", "false");
		assertTrue(TestHost.waitFor(() -> !enabled()));
		TestHost.pref("IS_ROAMING_USER", "true");
		// A fixed wait, since the check is that the state does not change.
		Thread.sleep(1000);
		assertTrue(!enabled());

		TestHost.pref("UPGRADE_TO_ROAMING", "true");
		TestHost.pref("IS_ROAMING_USER", "false");
		assertTrue(TestHost.waitFor(ActivityTest::enabled));
		// Cleared so later tests start without a pending upgrade.
		TestHost.pref("UPGRADE_TO_ROAMING", null);
	}
}
