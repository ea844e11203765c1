/*
 * Checks that NotesRoamingSettings reads roaming settings from notes.ini and the address book and
 * caches them as roaming preferences, and checks NotesAdapter's database creation and replication
 * against a server folder. Before each test the cached keys are cleared, the notes.ini access mode
 * is emptied, and the address book is reset to a known record. Once cached, preferences win over a
 * changed address book, while a notes.ini access mode wins over the address book's.
 */
package com.ibm.notes.roaming;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.notes.roaming.provider.notesadapter.NotesAdapter;
import com.ibm.notes.roaming.provider.notesadapter.NotesRoamingSettings;
import com.ibm.rcp.roaming.service.operations.util.PrefsUtils;

import java.io.File;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.NotesFactory;
import lotus.domino.Session;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/** Job 7: the roaming settings from notes.ini and the address book; the adapter's replication. */
@Order(4)
class SettingsTest {

	/**
	 * Keys the settings write when read; clearing them sends the next read back to the address
	 * book.
	 */
	static final String[] CACHED = { "RoamSrvrFromPNAB", "RoamSubdirFromPNAB", "RoamModeFromPNAB", "RoamFileListFromPNAB",
			"RoamRplSrvrs", "RoamFSAccess", "REPLICATE_ALL_DBS" };

	@BeforeAll
	static void start() throws Exception {
		TestHost.start();
	}

	@BeforeEach
	void clear() throws Exception {
		for (String key : CACHED) {
			TestHost.pref(key, null);
		}
		TestHost.ini("FS_ROAMING_ACCESS_MODE", "");
		// The first two arguments are passed as they stand; the rest are name and value pairs for
		// the record.
		TestHost.addressBook("0", "1", "RoamingServerName", "/srv", "RoamingUserSubDir", "jane", "RoamingInDominoMODE", "2",
				"RoamingReplicaServerList", new String[] { "B1", "B2" }, "RoamingDbList",
				new String[] { "roamingdata.nsf", "bookmark.nsf" }, "RoamFSAccess", "2");
	}

	@Test
	void settingsComeFromTheAddressBookAndStayCachedInThePreferences() throws Exception {
		NotesRoamingSettings s = NotesRoamingSettings.getNotesRoamingSettings(true);
		assertEquals("/srv", s.getRoamingServerName());
		assertEquals("jane", s.getRoamingUserSubdir());
		// RoamingInDominoMODE "2" does not count as Domino mode, though "2" is still cached as
		// RoamModeFromPNAB.
		assertFalse(s.getRoamingInDominoMode());
		assertArrayEquals(new String[] { "roamingdata.nsf", "bookmark.nsf" }, s.getRoamingFileList());
		assertArrayEquals(new String[] { "B1", "B2" }, s.getRoamingReplicaServerList());
		// The address book's RoamFSAccess "2" gives getUseLinks true; the notes.ini value "1"
		// later gives false.
		assertTrue(s.getUseLinks());
		// Only roamingdata.nsf is kept unless REPLICATE_ALL_DBS is true, in which case every
		// listed file is returned.
		assertArrayEquals(new String[] { "roamingdata.nsf" }, s.getDominoRoamingFileList(null));
		assertTrue(s.isCurrentRoamingLevel());
		assertEquals(TestHost.data, s.getNotesDataDir());
		assertEquals("2", PrefsUtils.getRoamingPreferenceString("RoamModeFromPNAB", null));
		// Files are cached joined by ';' and replica servers by ','.
		assertEquals("roamingdata.nsf;bookmark.nsf", PrefsUtils.getRoamingPreferenceString("RoamFileListFromPNAB", null));
		assertEquals("B1,B2", PrefsUtils.getRoamingPreferenceString("RoamRplSrvrs", null));

		// The cached preferences win over a changed address book; REPLICATE_ALL_DBS lists all.
		TestHost.addressBook("0", "1", "RoamingServerName", "/other", "RoamingInDominoMODE", "0");
		s = NotesRoamingSettings.getNotesRoamingSettings(true);
		assertEquals("/srv", s.getRoamingServerName());
		assertFalse(s.getRoamingInDominoMode());
		TestHost.pref("REPLICATE_ALL_DBS", "true");
		assertArrayEquals(new String[] { "roamingdata.nsf", "bookmark.nsf" }, s.getDominoRoamingFileList(null));

		// notes.ini's access mode wins over the address book's and is cached.
		TestHost.pref("RoamFSAccess", null);
		TestHost.ini("FS_ROAMING_ACCESS_MODE", "1");
		assertFalse(NotesRoamingSettings.getNotesRoamingSettings(true).getUseLinks());
		assertEquals("1", PrefsUtils.getRoamingPreferenceString("RoamFSAccess", null));
	}

	@Test
	void remoteDataFolderLevelAndLocation() throws Exception {
		File server = new File(TestHost.root, "fs");
		TestHost.pref("RoamSrvrFromPNAB", server.getPath());
		// The remote folder is the server folder plus the subdir, and only once that folder
		// exists; before that it is null. notes.ini LocalFSDirectory replaces it.
		assertNull(NotesRoamingSettings.getNotesRoamingSettings(true).getRemoteDataDirectory());
		new File(server, "jane").mkdirs();
		assertEquals(new File(server, "jane"), NotesRoamingSettings.getNotesRoamingSettings(true).getRemoteDataDirectory());
		TestHost.ini("LocalFSDirectory", "/elsewhere");
		assertEquals(new File("/elsewhere"), NotesRoamingSettings.getNotesRoamingSettings(true).getRemoteDataDirectory());
		TestHost.ini("LocalFSDirectory", "");

		assertTrue(NotesRoamingSettings.getNotesRoamingSettings(true).shouldRoamInLocation());
		// Roaming in this location stops when the first address book argument becomes "3" or the
		// second becomes "0".
		TestHost.addressBook("3", "1");
		assertFalse(NotesRoamingSettings.getNotesRoamingSettings(true).shouldRoamInLocation());
		TestHost.addressBook("0", "0");
		assertFalse(NotesRoamingSettings.getNotesRoamingSettings(true).shouldRoamInLocation());
		// Level 8000 is not current. The finally block restores 8050 and the record so that later
		// tests are unaffected.
		TestHost.ini("RoamingLevel", "8000");
		try {
			assertFalse(NotesRoamingSettings.getNotesRoamingSettings(true).isCurrentRoamingLevel());
		} finally {
			TestHost.ini("RoamingLevel", "8050");
			TestHost.addressBook("0", "1");
		}
	}

	@Test
	void adapterFindsCreatesAndReplicatesReplicasInBothAccessModes() throws Exception {
		File server = new File(TestHost.root, "srv1");
		server.mkdirs();
		// Points server name Srv1 at the test folder.
		System.setProperty("notes.server.Srv1", server.getPath());
		NotesAdapter na = new NotesAdapter();
		assertTrue(na.createDBFromTemplate("Srv1", "../data/roamingdata.ntf", "mail.nsf", true));
		assertTrue(na.checkForDB("Srv1", "mail.nsf"));
		assertFalse(na.checkForDB("Srv1", "none.nsf"));
		Session s = NotesFactory.createSessionWithFullAccess();
		Database remote = s.getDatabase("Srv1", "mail.nsf", false);
		Document kept = doc(remote, "kept");
		Document gone = doc(remote, "gone");

		// The local replica shares the server copy's replica ID and its documents.
		assertTrue(na.createLocalReplica("Srv1", "mail.nsf"));
		Database local = s.getDatabase("", "mail.nsf", false);
		assertEquals(remote.getReplicaID(), local.getReplicaID());
		assertEquals("kept", local.getView("bundledatabybundleid").getDocumentByKey("kept", true).getItemValueString("bundleid"));

		// A change on the server side and a deletion on the local side meet in the middle.
		note(kept, "server");
		local.getView("bundledatabybundleid").getDocumentByKey("gone", true).remove(true);
		doc(local, "new");
		// Replication runs both ways: the server-side edit, the local deletion and the local new
		// document all appear in both copies.
		assertTrue(na.replicateDB("Srv1", "mail.nsf"));
		for (Database db : new Database[] { remote, local }) {
			assertEquals("server", db.getView("bundledatabybundleid").getDocumentByKey("kept", true).getItemValueString("note"));
			assertNull(db.getView("bundledatabybundleid").getDocumentByKey("gone", true));
			assertTrue(db.getView("bundledatabybundleid").getDocumentByKey("new", true) != null);
		}

		// With access mode "1", a local edit reaches the server copy. Replicating a database that
		// does not exist returns false.
		TestHost.ini("FS_ROAMING_ACCESS_MODE", "1");
		Document local2 = local.getView("bundledatabybundleid").getDocumentByKey("kept", true);
		note(local2, "local");
		assertTrue(na.replicateDB("Srv1", "mail.nsf"));
		assertEquals("local", remote.getView("bundledatabybundleid").getDocumentByKey("kept", true).getItemValueString("note"));
		assertFalse(na.replicateDB("Srv1", "none.nsf"));
		na.dispose();
	}

	/**
	 * Sets the single "note" item and saves. The existence check avoids appendItemValue, which
	 * would add a second item with the same name.
	 */
	private static void note(Document d, String value) throws Exception {
		if (d.getFirstItem("note") == null) {
			d.appendItemValue("note", value);
		} else {
			d.getFirstItem("note").setValueString(value);
		}
		d.save(true);
	}

	/**
	 * Creates and saves a bundledata document whose bundleid is the key the bundledatabybundleid
	 * view is searched by.
	 */
	private static Document doc(Database db, String id) throws Exception {
		Document d = db.createDocument();
		d.appendItemValue("Form", "bundledata");
		d.appendItemValue("bundleid", id);
		d.save(true);
		return d;
	}
}
