/*
 * Runs the transport provider and its pretransport, posttransport and cleanup siblings through
 * ExampleHost, in server mode and file-server mode, and checks which bundledata documents reach
 * each replica. Roaming preferences hold the mode, the server, the subfolder jane, the replica
 * servers and the file list, and prefs() rewrites them all at once. The static session and the
 * local roamingdata.nsf are shared by both tests. Each test changes preferences step by step, so
 * every assertion depends on the state the earlier steps leave behind.
 */
package com.ibm.notes.roaming;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.notes.roaming.example.ExampleHost;
import com.ibm.rcp.roaming.service.interfaces.IRoamingMode;
import com.ibm.rcp.roaming.service.interfaces.IRoamingOperationResult;
import com.ibm.rcp.roaming.service.operations.internal.RoamingMode;
import com.ibm.rcp.roaming.service.operations.util.PrefsUtils;

import java.io.File;

import lotus.domino.Database;
import lotus.domino.Document;
import lotus.domino.NotesFactory;
import lotus.domino.Session;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

/** Job 14: the replication transport, in server and file-server mode, and the operations around it. */
@Order(9)
class TransportTest {

	static Session session;

	@BeforeAll
	static void start() throws Exception {
		TestHost.start();
		session = NotesFactory.createSessionWithFullAccess();
		// The database is built from the template only when the file is missing, because the
		// file-server test deletes it and a later run must recreate it.
		if (!new File(TestHost.data, "roamingdata.nsf").exists()) {
			session.getDatabase("", "roamingdata.ntf", false).createFromTemplate("", "roamingdata.nsf", true);
		}
	}

	/**
	 * The element names both the operation and the provider id suffix, so "transport" gives
	 * com.ibm.notes.roaming.provider.transport. Each call writes a fresh configuration with no
	 * roamingbundle elements.
	 */
	static IRoamingOperationResult run(String element, IRoamingMode mode) throws Exception {
		return ExampleHost.run(element, ExampleHost.create(element, "com.ibm.notes.roaming.provider." + element), mode,
				TestHost.config(""));
	}

	/**
	 * The bundleid item is the key that has() looks up in the view bundledatabybundleid.
	 */
	static Document doc(Database db, String id) throws Exception {
		Document d = db.createDocument();
		d.appendItemValue("Form", "bundledata");
		d.appendItemValue("bundleid", id);
		d.save(true);
		return d;
	}

	/**
	 * The lookup asks for an exact key match (true), and null means no document with that id
	 * exists.
	 */
	static boolean has(Database db, String id) throws Exception {
		return db.getView("bundledatabybundleid").getDocumentByKey(id, true) != null;
	}

	/**
	 * A null value removes the preference. REPLICATE_ALL_DBS becomes "true" only when a file list
	 * is given, so files = null stores "false" and removes RoamFileListFromPNAB.
	 */
	static void prefs(String mode, String server, String replicaServers, String files) {
		TestHost.pref("RoamModeFromPNAB", mode);
		TestHost.pref("RoamSrvrFromPNAB", server);
		TestHost.pref("RoamSubdirFromPNAB", "jane");
		TestHost.pref("RoamRplSrvrs", replicaServers);
		TestHost.pref("REPLICATE_ALL_DBS", Boolean.toString(files != null));
		TestHost.pref("RoamFileListFromPNAB", files);
	}

	@Test
	void serverModeRestoresCollectsAndFailsOver() throws Exception {
		File srv = new File(TestHost.root, "srvA");
		new File(srv, "jane").mkdirs();
		// Both server names point at the same folder, so Srv2 reaches the replica that was created
		// on Srv.
		System.setProperty("notes.server.Srv", srv.getPath());
		System.setProperty("notes.server.Srv2", srv.getPath());
		Database local = session.getDatabase("", "roamingdata.nsf", false);
		Database remote = local.createReplica("Srv", "jane/roamingdata.nsf");
		// bookmark.nsf exists only on the server, so the restore below must bring it into the
		// local data folder.
		doc(session.getDatabase("", "roamingdata.ntf", false).createFromTemplate("Srv", "jane/bookmark.nsf", true), "bm");
		prefs("0", "Srv", "Srv2", "roamingdata.nsf;bookmark.nsf");

		assertTrue(run("transport", RoamingMode.ROAMING_MODE_RESTORE).getResult());
		assertTrue(has(session.getDatabase("", "bookmark.nsf", false), "bm"));

		doc(local, "c1");
		// The primary server Down has no folder behind it, so c1 can reach the remote copy only by
		// way of the replica server Srv2.
		TestHost.pref("RoamSrvrFromPNAB", "Down");
		assertTrue(run("transport", RoamingMode.ROAMING_MODE_COLLECT).getResult());
		assertTrue(has(remote, "c1"));

		// With this preference set, the collect still succeeds but leaves c2 unreplicated and
		// turns on replicate-on-shutdown instead.
		TestHost.pref("NO_REPL_ON_SHUTDOWN", "true");
		doc(local, "c2");
		assertTrue(run("transport", RoamingMode.ROAMING_MODE_COLLECT).getResult());
		assertFalse(has(remote, "c2"));
		assertTrue(PrefsUtils.isReplicateOnShutdown());

		// Now both servers fail, and the message lists the server path of each database in
		// file-list order.
		TestHost.pref("RoamRplSrvrs", "Down2");
		IRoamingOperationResult failed = run("transport", RoamingMode.ROAMING_MODE_COLLECT);
		assertFalse(failed.getResult());
		assertEquals("Replication of the roaming databases failed: [jane/roamingdata.nsf, jane/bookmark.nsf]", failed.getErrorMessage());

		// The non-database entry fails with its own message before any replication happens.
		TestHost.pref("RoamFileListFromPNAB", "roamingdata.nsf;notes.txt");
		failed = run("transport", RoamingMode.ROAMING_MODE_COLLECT);
		assertFalse(failed.getResult());
		assertEquals("File is not a notes DB notes.txt", failed.getErrorMessage());

		// With no server preference and Names pointing at a missing address book, no server name
		// can be found. The finally block puts Names back for later tests.
		TestHost.pref("RoamSrvrFromPNAB", null);
		TestHost.ini("Names", "missing.nsf");
		try {
			failed = run("transport", RoamingMode.ROAMING_MODE_COLLECT);
		} finally {
			TestHost.ini("Names", "");
		}
		assertEquals("No roaming server name is configured.", failed.getErrorMessage());

		// The three sibling operations succeed in both modes even with the preferences that just
		// made the transport fail.
		for (IRoamingMode mode : new IRoamingMode[] { RoamingMode.ROAMING_MODE_RESTORE, RoamingMode.ROAMING_MODE_COLLECT }) {
			for (String op : new String[] { "pretransport", "posttransport", "cleanup" }) {
				assertTrue(run(op, mode).getResult());
			}
		}
	}

	@Test
	void fileServerModeCreatesTheLocalReplicaAndReplicatesOnlyTheRoamingData() throws Exception {
		File fs = new File(TestHost.root, "fsA");
		new File(fs, "jane").mkdirs();
		// A replica created with an empty server name and a full path stands in for the
		// file-server copy in fsA/jane.
		Database remote = session.getDatabase("", "roamingdata.nsf", false)
				.createReplica("", new File(fs, "jane/roamingdata.nsf").getPath());
		doc(remote, "fs1");
		// The local copy is deleted, so the restore must create the local replica from the file
		// server.
		new File(TestHost.data, "roamingdata.nsf").delete();
		prefs("2", fs.getPath(), null, null);

		assertTrue(run("transport", RoamingMode.ROAMING_MODE_RESTORE).getResult());
		Database local = session.getDatabase("", "roamingdata.nsf", false);
		assertNotNull(local);
		assertTrue(has(local, "fs1"));

		doc(local, "fs2");
		assertTrue(run("transport", RoamingMode.ROAMING_MODE_COLLECT).getResult());
		assertTrue(has(remote, "fs2"));

		// The folder is never created, so the message shows the unreachable path built from the
		// folder and the subfolder jane.
		prefs("2", new File(TestHost.root, "missing").getPath(), null, null);
		IRoamingOperationResult failed = run("transport", RoamingMode.ROAMING_MODE_COLLECT);
		assertFalse(failed.getResult());
		assertTrue(failed.getErrorMessage().contains("missing/jane cannot be reached"));
	}
}
