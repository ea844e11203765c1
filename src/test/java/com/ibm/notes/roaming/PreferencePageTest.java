/*
 * Opens the roaming preference page in the workbench preference dialog and checks which controls
 * appear, which are enabled, and what OK and Restore Defaults do. open() writes the mode and
 * toggles IS_ROAMING_USER so the plug-in reacts, waits until the page's activity is enabled, then
 * opens the dialog without blocking and returns the selected page. All widget access runs inside
 * TestHost.ui. After each test the dialog is closed and the read-only property and
 * RoamAllowDisable are cleared.
 */
package com.ibm.notes.roaming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.notes.roaming.ui.Messages;
import com.ibm.notes.roaming.ui.preferences.RoamingPreferencePage;
import com.ibm.rcp.roaming.service.operations.util.PrefsUtils;

import java.io.File;
import java.util.List;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/** Job 17: the roaming preference page in the workbench's preference dialog. */
@Order(16)
class PreferencePageTest {

	static final String PAGE = "com.ibm.notes.roaming.ui.preferences.RoamingPreferencePage";
	/**
	 * Set by open() and closed after each test, so only one dialog is open at a time.
	 */
	static PreferenceDialog dialog;

	@BeforeAll
	static void start() throws Exception {
		TestHost.start();
		TestHost.ini("RoamedHere", "1");
		TestHost.pref("RoamSubdirFromPNAB", null);
	}

	/** Opens the dialog on the page, once the plug-in has enabled the page's activity for this user. */
	static RoamingPreferencePage open(boolean fileServerRoamingUser) throws Exception {
		// "2" marks a file-server roaming user and "0" marks anyone else.
		TestHost.pref("RoamModeFromPNAB", fileServerRoamingUser ? "2" : "0");
		// Writing the opposite value first makes IS_ROAMING_USER change on every call, even when
		// the previous test left the same value.
		TestHost.pref("IS_ROAMING_USER", Boolean.toString(!fileServerRoamingUser));
		TestHost.pref("IS_ROAMING_USER", Boolean.toString(fileServerRoamingUser));
		assertTrue(TestHost.waitFor(ActivityTest::enabled));
		return TestHost.ui(() -> {
			dialog = PreferencesUtil.createPreferenceDialogOn(null, PAGE, null, null);
			// Without this, open() would run the dialog's own event loop and return only after the
			// dialog closed.
			dialog.setBlockOnOpen(false);
			dialog.open();
			return (RoamingPreferencePage) dialog.getSelectedPage();
		});
	}

	/**
	 * Returns the first control of that type found under the page with the given text, or null.
	 * The tests pass null text to reach the page's text field.
	 */
	static <T extends Control> T control(RoamingPreferencePage page, Class<T> type, String text) {
		List<T> found = TestHost.find(page.getControl(), type, text);
		return found.isEmpty() ? null : found.get(0);
	}

	@AfterEach
	void close() {
		TestHost.ui(() -> dialog.close());
		System.clearProperty("managedsettings.readonly");
		TestHost.pref("RoamAllowDisable", null);
	}

	/**
	 * performOk checks the server field in this order. Empty is refused as required, a missing
	 * folder as not reachable, and an existing folder without a "Jane Doe" subfolder as no rights,
	 * with that subfolder's absolute path in the message. Only after the subfolder exists does OK
	 * pass, storing the server, setting UPGRADE_TO_ROAMING and sending admin function 1.
	 */
	@Test
	void userWhoMayUpgradeIsCheckedOnOkAndHisValuesStored() throws Exception {
		TestHost.pref("UPGRADE_TO_ROAMING", "false");
		RoamingPreferencePage page = open(false);
		File server = new File(TestHost.root, "fsPage");
		server.mkdirs();
		TestHost.ui(() -> {
			Button upgrade = control(page, Button.class, Messages.prefs_isRoamingUpgrade);
			Text field = control(page, Text.class, null);
			assertFalse(upgrade.getSelection());
			assertFalse(field.isEnabled());
			assertTrue(control(page, Button.class, Messages.prefs_serverBrowse) != null);
			assertTrue(control(page, Button.class, Messages.prefs_isRoamingDisabled) != null);
			TestHost.press(upgrade);
			assertTrue(field.isEnabled());

			field.setText("");
			assertFalse(page.performOk());
			assertEquals(Messages.error_fileserver_required, page.getErrorMessage());
			field.setText(new File(TestHost.root, "nowhere").getPath());
			assertFalse(page.performOk());
			assertEquals(Messages.error_fileserver_not_reachable, page.getErrorMessage());
			field.setText(server.getPath());
			assertFalse(page.performOk());
			assertEquals(NLS.bind(Messages.error_fileserver_no_rights, new File(server, "Jane Doe").getAbsolutePath()), page.getErrorMessage());
			new File(server, "Jane Doe").mkdirs();
			assertTrue(page.performOk());
			return null;
		});
		assertEquals(server.getPath(), PrefsUtils.getRoamingPreferenceString("RoamSrvrFromPNAB", null));
		assertTrue(PrefsUtils.getRoamingPreferenceBoolean("UPGRADE_TO_ROAMING", false));
		assertTrue(TestHost.dispatcher().getRequests().get(TestHost.dispatcher().getRequests().size() - 1)
				.contains("function=\"1\" FSName=\"" + server.getPath() + "\""));

		TestHost.ui(() -> {
			// Presses the dialog's Restore Defaults button, found by JFace's "defaults" label,
			// which clears both the checkbox and the field.
			TestHost.press(TestHost.find(dialog.getShell(), Button.class, JFaceResources.getString("defaults")).get(0));
			assertFalse(control(page, Button.class, Messages.prefs_isRoamingUpgrade).getSelection());
			assertEquals("", control(page, Text.class, null).getText());
			return null;
		});
	}

	/**
	 * RoamAllowDisable "false" disables the disable checkbox. The read-only property lists two
	 * keys as bundle/key pairs, which locks the upgrade checkbox, the field and the browse button,
	 * and a locked-by-admin label is shown.
	 */
	@Test
	void adminLocksDisableTheirControls() throws Exception {
		TestHost.pref("UPGRADE_TO_ROAMING", "false");
		TestHost.pref("RoamAllowDisable", "false");
		System.setProperty("managedsettings.readonly",
				"com.ibm.rcp.roaming.service/UPGRADE_TO_ROAMING,com.ibm.rcp.roaming.service/RoamSrvrFromPNAB");
		RoamingPreferencePage page = open(false);
		TestHost.ui(() -> {
			assertFalse(control(page, Button.class, Messages.prefs_isRoamingUpgrade).isEnabled());
			assertFalse(control(page, Button.class, Messages.prefs_isRoamingDisabled).isEnabled());
			assertFalse(control(page, Button.class, Messages.prefs_serverBrowse).isEnabled());
			assertFalse(control(page, Text.class, null).isEnabled());
			assertTrue(control(page, Label.class, Messages.prefs_locked_by_admin) != null);
			return null;
		});
	}

	/**
	 * A user already roaming on a file server gets neither the upgrade checkbox nor the field, and
	 * sees the server only as a label. The disable checkbox stays enabled because RoamAllowDisable
	 * was cleared.
	 */
	@Test
	void otherUsersSeeTheServerReadOnly() throws Exception {
		TestHost.pref("UPGRADE_TO_ROAMING", null);
		TestHost.pref("RoamSrvrFromPNAB", "/roaming/server");
		RoamingPreferencePage page = open(true);
		TestHost.ui(() -> {
			assertEquals(null, control(page, Button.class, Messages.prefs_isRoamingUpgrade));
			assertEquals(null, control(page, Text.class, null));
			assertTrue(control(page, Label.class, "/roaming/server") != null);
			assertTrue(control(page, Button.class, Messages.prefs_isRoamingDisabled).isEnabled());
			return null;
		});
	}
}
