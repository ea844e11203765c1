/*
 * Stand-in for the client's database back end (not the real product). The session reads and writes
 * the notes.ini named by the system property "notes.ini"; "UserName" there is the user. The local
 * data folder is its "Directory"; any other server name maps to the folder that the system property
 * "notes.server.<name>" names. An absolute database path is used as it is.
 */
package lotus.domino;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class Session {

	Session() {
	}

	private static File iniFile() throws NotesException {
		String path = System.getProperty("notes.ini");
		if (path == null) {
			throw new NotesException("No notes.ini: set the system property notes.ini");
		}
		return new File(path);
	}

	private static List<String> iniLines() throws NotesException {
		try {
			File ini = iniFile();
			return ini.exists() ? new ArrayList<>(Files.readAllLines(ini.toPath(), StandardCharsets.UTF_8)) : new ArrayList<>();
		} catch (IOException e) {
			throw new NotesException("Cannot read notes.ini", e);
		}
	}

	public String getEnvironmentString(String name, boolean isSystem) throws NotesException {
		for (String line : iniLines()) {
			int eq = line.indexOf('=');
			if (eq > 0 && line.substring(0, eq).trim().equalsIgnoreCase(name)) {
				return line.substring(eq + 1).trim();
			}
		}
		return "";
	}

	public void setEnvironmentVar(String name, Object value, boolean isSystem) throws NotesException {
		List<String> lines = iniLines();
		String entry = name + "=" + value;
		boolean found = false;
		for (int i = 0; i < lines.size(); i++) {
			int eq = lines.get(i).indexOf('=');
			if (eq > 0 && lines.get(i).substring(0, eq).trim().equalsIgnoreCase(name)) {
				lines.set(i, entry);
				found = true;
			}
		}
		if (!found) {
			lines.add(entry);
		}
		try {
			Files.write(iniFile().toPath(), lines, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new NotesException("Cannot write notes.ini", e);
		}
	}

	public String getUserName() throws NotesException {
		return getEnvironmentString("UserName", true);
	}

	public Name getUserNameObject() throws NotesException {
		return new Name(getUserName());
	}

	/** The folder of a server: "" is the local data folder. */
	File serverFolder(String server) throws NotesException {
		if (server == null || server.length() == 0) {
			return new File(getEnvironmentString("Directory", true));
		}
		String folder = System.getProperty("notes.server." + server);
		if (folder == null) {
			throw new NotesException("Server " + server + " not found");
		}
		return new File(folder);
	}

	File locate(String server, String path) throws NotesException {
		File f = new File(path);
		return f.isAbsolute() ? f : new File(serverFolder(server), path);
	}

	public Database getDatabase(String server, String path, boolean createOnFail) throws NotesException {
		File f = locate(server, path);
		return NsfFile.get(f) == null ? null : new Database(this, server, f);
	}

	public DbDirectory getDbDirectory(String server) throws NotesException {
		return new DbDirectory(this, server);
	}

	public void recycle() {
	}
}
