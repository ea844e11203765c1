/*
 * Checks that changing RoamFSAccess between "1" and "2", in either direction, opens a restart
 * question, and that answering No closes it and leaves the workbench running.
 */
package com.ibm.notes.roaming;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.notes.roaming.provider.notesadapter.Messages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/** Job 15: a change to or from links mode asks to restart. */
@Order(15)
class RestartQueryTest {

	@BeforeAll
	static void start() throws Exception {
		TestHost.start();
	}

	/**
	 * Returns the visible shell whose title is the restart message, or null. It must run on the UI
	 * thread, because SWT allows widget access only there.
	 */
	static Shell dialog() {
		for (Shell shell : PlatformUI.getWorkbench().getDisplay().getShells()) {
			if (shell.isVisible() && Messages.restart_for_links_title.equals(shell.getText())) {
				return shell;
			}
		}
		return null;
	}

	/**
	 * Waits for the question to appear, presses No, then waits for it to close. Both waits poll
	 * through TestHost.ui because the dialog opens and closes asynchronously.
	 */
	static void answerNo() throws Exception {
		assertTrue(TestHost.waitFor(() -> TestHost.ui(() -> dialog() != null)));
		TestHost.ui(() -> {
			TestHost.press(TestHost.find(dialog(), Button.class, IDialogConstants.NO_LABEL).get(0));
			return null;
		});
		assertTrue(TestHost.waitFor(() -> TestHost.ui(() -> dialog() == null)));
	}

	@Test
	void linksModeChangesAskToRestartAndNoKeepsRunning() throws Exception {
		TestHost.pref("RoamFSAccess", "1");
		TestHost.pref("RoamFSAccess", "2");
		answerNo();
		TestHost.pref("RoamFSAccess", "1");
		answerNo();
		assertTrue(PlatformUI.isWorkbenchRunning());
	}
}
