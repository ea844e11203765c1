/*
 * Stand-in for the client's database back end (not the real product): a database file, its design
 * and its replicas on other servers.
 */
package lotus.domino;

import java.io.File;
import java.util.UUID;

/**
 * Databases are plain files in local folders that the session maps server names to, not databases
 * reached over a network.
 */
public class Database {

	private final Session session;
	private final String server;
	private final File file;

	Database(Session session, String server, File file) {
		this.session = session;
		this.server = server == null ? "" : server;
		this.file = file.getAbsoluteFile();
	}

	NsfFile data() throws NotesException {
		NsfFile db = NsfFile.get(file);
		if (db == null) {
			throw new NotesException("Database " + file + " does not exist");
		}
		return db;
	}

	public boolean isOpen() throws NotesException {
		return file.isFile();
	}

	public boolean open() throws NotesException {
		return file.isFile();
	}

	public boolean isLink() throws NotesException {
		return java.nio.file.Files.isSymbolicLink(file.toPath());
	}

	public String getFileName() throws NotesException {
		return file.getName();
	}

	public String getFilePath() throws NotesException {
		return file.getPath();
	}

	public String getServer() throws NotesException {
		return server;
	}

	public String getReplicaID() throws NotesException {
		return data().replicaId;
	}

	public Document createDocument() throws NotesException {
		NsfFile.NoteData note = new NsfFile.NoteData();
		note.unid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		return new Document(this, note);
	}

	/** The profile document of that name, created empty when there is none. */
	public Document getProfileDocument(String profileName, String key) throws NotesException {
		// The key argument is ignored, so a profile name gives the same document for every key,
		// whereas Domino keeps a separate profile document per key.
		for (NsfFile.NoteData note : data().notes.values()) {
			if (profileName.equalsIgnoreCase(note.profile)) {
				return new Document(this, note.copy());
			}
		}
		Document doc = createDocument();
		doc.note().profile = profileName;
		return doc;
	}

	public View getView(String name) throws NotesException {
		for (NsfFile.ViewDef def : data().views) {
			if (def.name.equalsIgnoreCase(name)) {
				return new View(this, def);
			}
		}
		return null;
	}

	/**
	 * The inherit flag is ignored, unlike in Domino, where it ties the new design to the template.
	 */
	public Database createFromTemplate(String server, String path, boolean inherit) throws NotesException {
		File target = session.locate(server, path);
		NsfFile.create(target, null, data().views);
		return new Database(session, server, target);
	}

	public Database createReplica(String server, String path) throws NotesException {
		File target = session.locate(server, path);
		NsfFile.create(target, data().replicaId, data().views);
		Database replica = new Database(session, server, target);
		NsfFile.merge(data(), replica.data());
		return replica;
	}

	/** Replicates with the replica of this database on the given server. */
	public boolean replicate(String server) throws NotesException {
		File folder = session.serverFolder(server);
		File[] files = folder.listFiles((dir, name) -> name.toLowerCase().endsWith(".nsf"));
		if (files != null) {
			for (File f : files) {
				if (!f.getAbsoluteFile().equals(file)) {
					NsfFile other = NsfFile.get(f);
					if (other != null && other.replicaId.equals(getReplicaID())) {
						return NsfFile.merge(data(), other);
					}
				}
			}
		}
		return false;
	}

	public void recycle() {
	}
}
