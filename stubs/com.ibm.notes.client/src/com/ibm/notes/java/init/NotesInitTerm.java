/*
 * Stand-in for the client's native replication call (not the real product): replicates the database
 * at that path with its replica in the local data folder, as Database.replicate("") does.
 */
package com.ibm.notes.java.init;

import lotus.domino.Database;
import lotus.domino.NotesException;
import lotus.domino.NotesFactory;

public class NotesInitTerm {

	public static boolean fileServerReplicate(String server, String path, int flags) throws NotesException {
		Database db = NotesFactory.createSessionWithFullAccess().getDatabase(server, path, false);
		return db != null && db.replicate("");
	}
}
