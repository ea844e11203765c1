/*
 * Stand-in for the client's database back end (not the real product): the databases in a server's
 * folder.
 */
package lotus.domino;

import java.io.File;
import java.util.Arrays;

public class DbDirectory {

	public static final int DATABASE = 1247;

	private final Session session;
	private final String server;
	private File[] files = new File[0];
	private int next;

	DbDirectory(Session session, String server) {
		this.session = session;
		this.server = server;
	}

	public Database getFirstDatabase(int type) throws NotesException {
		File[] found = session.serverFolder(server).listFiles((dir, name) -> name.toLowerCase().endsWith(".nsf"));
		files = found != null ? found : new File[0];
		Arrays.sort(files);
		next = 0;
		return getNextDatabase();
	}

	public Database getNextDatabase() throws NotesException {
		return next < files.length ? new Database(session, server, files[next++]) : null;
	}
}
