/*
 * Asks one veto instance whether to roam, with 1 in the start-up checks and 2 in the shutdown
 * checks. The baseline is RoamedHere=1 in notes.ini, an address book whose Office location has
 * type "0" with replication "1", roaming not disabled, and mode "0". Each check changes one
 * condition from that baseline.
 */
package com.ibm.notes.roaming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.notes.roaming.example.ExampleHost;
import com.ibm.notes.roaming.provider.notesadapter.Messages;
import com.ibm.rcp.roaming.service.interfaces.IRoamingVeto;
import com.ibm.rcp.roaming.service.operations.util.PrefsUtils;

import java.io.File;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/** Job 6: roam or not, at start-up and at shutdown. */
@Order(14)
class VetoTest {

	static IRoamingVeto veto;

	@BeforeAll
	static void start() throws Exception {
		TestHost.start();
		veto = (IRoamingVeto) ExampleHost.create("veto", null);
		TestHost.ini("RoamedHere", "1");
		TestHost.ini("LocalFSDirectory", "");
		TestHost.addressBook("0", "1");
		TestHost.pref("ROAMING_DISABLED", null);
		TestHost.pref("RoamModeFromPNAB", "0");
	}

	@Test
	void startUpNeedsRoamedHereAndShutdownARoamingUser() {
		// Without the RoamedHere system property, start-up refuses and records IS_ROAMING_USER as
		// "false", which makes shutdown refuse too. With the property set to true, start-up marks
		// a roaming user and shutdown then roams.
		System.clearProperty("RoamedHere");
		assertFalse(veto.shouldRoam(1));
		assertEquals("false", PrefsUtils.getRoamingPreferenceString("IS_ROAMING_USER", null));
		assertFalse(veto.shouldRoam(2));
		System.setProperty("RoamedHere", "true");
		try {
			assertTrue(veto.shouldRoam(1));
		} finally {
			System.clearProperty("RoamedHere");
		}
		assertTrue(PrefsUtils.isRoamingUser());
		assertTrue(veto.shouldRoam(2));
	}

	@Test
	void disabledRoamingOldLevelAndOfflineLocationsDoNotRoam() throws Exception {
		TestHost.pref("IS_ROAMING_USER", "true");
		TestHost.pref("ROAMING_DISABLED", "true");
		assertFalse(veto.shouldRoam(2));
		TestHost.pref("ROAMING_DISABLED", "false");
		// A RoamingLevel of 8000 is below the 8050 that TestHost writes, so shutdown refuses.
		// Restoring the level comes before the location checks.
		TestHost.ini("RoamingLevel", "8000");
		assertFalse(veto.shouldRoam(2));
		TestHost.ini("RoamingLevel", "8050");
		// Location type "3" refuses, and so does replication "0". Only the 0/1 pair roams.
		TestHost.addressBook("3", "1");
		assertFalse(veto.shouldRoam(2));
		TestHost.addressBook("0", "0");
		assertFalse(veto.shouldRoam(2));
		TestHost.addressBook("0", "1");
		assertTrue(veto.shouldRoam(2));
	}

	@Test
	void fileServerModeWithAnUnreachableFolderSaysSoInTheStatusLine() throws Exception {
		// This folder is never created, so the file-server check cannot reach it.
		File missing = new File(TestHost.root, "nowhere");
		TestHost.pref("IS_ROAMING_USER", "true");
		TestHost.pref("RoamModeFromPNAB", "2");
		TestHost.pref("RoamSrvrFromPNAB", missing.getPath());
		TestHost.pref("RoamSubdirFromPNAB", "jane");
		try {
			assertFalse(veto.shouldRoam(2));
		} finally {
			TestHost.pref("RoamModeFromPNAB", "0");
		}
		String message = NLS.bind(Messages.fs_unreachable_local, missing.getPath() + "/jane");
		// The status line is updated later, so this polls in the UI thread for up to 20 s until a
		// CLabel shows exactly the bound message.
		assertTrue(TestHost.waitFor(() -> TestHost.ui(() -> !TestHost.find(
				((WorkbenchWindow) PlatformUI.getWorkbench().getWorkbenchWindows()[0]).getStatusLineManager().getControl(),
				CLabel.class, message).isEmpty())));
	}
}
