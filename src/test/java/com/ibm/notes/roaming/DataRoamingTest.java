/*
 * Collects two bundle data folders, deletes their files and restores them, all through the
 * registered collect and restore operations. One bundle roams its whole folder and the other roams
 * only a.txt. The restored contents show what each collect stored.
 */
package com.ibm.notes.roaming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.notes.roaming.example.ExampleHost;
import com.ibm.notes.roaming.provider.operations.BundleUtils;
import com.ibm.rcp.roaming.service.interfaces.IRoamingOperationSettings;
import com.ibm.rcp.roaming.service.operations.internal.RoamingMode;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/** Jobs 11 and 12: bundle data folders collected into the roaming data and restored. */
@Order(7)
class DataRoamingTest {

	@BeforeAll
	static void start() throws Exception {
		TestHost.start();
	}

	static void write(File dir, String name, String text) throws Exception {
		// Parent folders are made first, so nested names such as "sub/y.txt" work.
		new File(dir, name).getParentFile().mkdirs();
		Files.writeString(new File(dir, name).toPath(), text);
	}

	@Test
	void dataFoldersAreCollectedOnceChangedAndRestored() throws Exception {
		// core.expressions has no file list, so its whole folder roams; urischeme roams only
		// a.txt.
		IRoamingOperationSettings settings = TestHost.config("<roamingbundle bundleid=\"org.eclipse.core.expressions\"/>"
				+ "<roamingbundle bundleid=\"org.eclipse.urischeme\" bundledatafiles=\"a.txt\"/>");
		File all = BundleUtils.getBundleDataDir("org.eclipse.core.expressions", true);
		File listed = BundleUtils.getBundleDataDir("org.eclipse.urischeme", true);
		write(all, "x.txt", "one");
		write(all, "sub/y.txt", "two");
		write(listed, "a.txt", "a");
		write(listed, "b.txt", "b");
		assertTrue(ExampleHost.run("collect data", TestHost.operations().getCollectOperations().getCollectBundleDataOperation(),
				RoamingMode.ROAMING_MODE_COLLECT, settings).getResult());

		// Rewriting a file leaves the folder's time as it was: the folder is not collected again.
		write(all, "x.txt", "rewritten");
		assertTrue(ExampleHost.run("collect data", TestHost.operations().getCollectOperations().getCollectBundleDataOperation(),
				RoamingMode.ROAMING_MODE_COLLECT, settings).getResult());

		for (File f : new File[] { new File(all, "x.txt"), new File(all, "sub/y.txt"), new File(listed, "a.txt"), new File(listed, "b.txt") }) {
			f.delete();
		}
		assertTrue(ExampleHost.run("restore data", TestHost.operations().getRestoreOperations().getRestoreBundleDataOperation(),
				RoamingMode.ROAMING_MODE_RESTORE, settings).getResult());
		// "one" comes back, not "rewritten", which shows the second collect stored nothing new for
		// that folder.
		assertEquals("one", Files.readString(new File(all, "x.txt").toPath()));
		assertEquals("two", Files.readString(new File(all, "sub/y.txt").toPath()));
		assertEquals("a", Files.readString(new File(listed, "a.txt").toPath()));
		// b.txt was never listed, so it was not collected and is not restored.
		assertFalse(new File(listed, "b.txt").exists());
	}
}
