/*
 * Stand-in for the client's database back end (not the real product): one database is one XML file
 * holding its replica id, its view design, its documents and the deletions replication carries over.
 */
package lotus.domino;

import java.io.File;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Keeps each database as an indented XML file with attachments in Base64, not in Domino's binary
 * format, and caches one parsed copy per path that is read again when the file's time plus length
 * changes.
 */
final class NsfFile {

	/** One item: text values, or for rich text its text in values[0] and its attachments. */
	static final class ItemData {
		String name;
		boolean richText;
		List<String> values = new ArrayList<>();
		Map<String, byte[]> files = new LinkedHashMap<>();

		ItemData copy() {
			ItemData c = new ItemData();
			c.name = name;
			c.richText = richText;
			c.values.addAll(values);
			c.files.putAll(files);
			return c;
		}
	}

	static final class NoteData {
		String unid;
		String noteId;
		String profile;
		long modified;
		List<ItemData> items = new ArrayList<>();

		NoteData copy() {
			NoteData c = new NoteData();
			c.unid = unid;
			c.noteId = noteId;
			c.profile = profile;
			c.modified = modified;
			for (ItemData i : items) {
				c.items.add(i.copy());
			}
			return c;
		}

		String first(String itemName) {
			for (ItemData i : items) {
				if (i.name.equalsIgnoreCase(itemName)) {
					return i.values.isEmpty() ? "" : i.values.get(0);
				}
			}
			return "";
		}
	}

	/** A view of the design: the documents of one form, sorted by the key columns. */
	static final class ViewDef {
		String name;
		String form;
		String[] columns;
	}

	private static final Map<String, NsfFile> OPEN = new HashMap<>();
	private static long lastTime;

	final File file;
	private long stamp;
	String replicaId;
	List<ViewDef> views = new ArrayList<>();
	Map<String, NoteData> notes = new LinkedHashMap<>();
	/**
	 * Deletions stay here for good, while Domino purges its deletion stubs after a purge interval.
	 */
	Map<String, Long> deletions = new LinkedHashMap<>();
	int nextNoteId = 0x8F6;

	private NsfFile(File file) {
		this.file = file;
	}

	/** A strictly increasing clock, so that two changes never carry the same time. */
	static synchronized long now() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return lastTime;
	}

	/** The database at that file, read again when the file changed on disk; null when there is none. */
	static synchronized NsfFile get(File f) throws NotesException {
		File key = f.getAbsoluteFile();
		if (!key.isFile()) {
			OPEN.remove(key.getPath());
			return null;
		}
		NsfFile db = OPEN.get(key.getPath());
		if (db == null || db.stamp != key.lastModified() + key.length()) {
			db = new NsfFile(key);
			db.read();
			OPEN.put(key.getPath(), db);
		}
		return db;
	}

	/** A new, empty database with that design, written at once. */
	static synchronized NsfFile create(File f, String replicaId, List<ViewDef> views) throws NotesException {
		NsfFile db = new NsfFile(f.getAbsoluteFile());
		db.replicaId = replicaId != null ? replicaId : UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
		db.views.addAll(views);
		if (db.file.getParentFile() != null) {
			db.file.getParentFile().mkdirs();
		}
		db.write();
		OPEN.put(db.file.getPath(), db);
		return db;
	}

	synchronized void put(NoteData n) throws NotesException {
		n.modified = now();
		if (n.noteId == null) {
			n.noteId = Integer.toHexString(nextNoteId += 4).toUpperCase();
		}
		notes.put(n.unid, n.copy());
		write();
	}

	synchronized void delete(String unid) throws NotesException {
		if (notes.remove(unid) != null) {
			deletions.put(unid, now());
			write();
		}
	}

	private void read() throws NotesException {
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
			replicaId = root.getAttribute("replicaid");
			if (root.hasAttribute("nextnoteid")) {
				nextNoteId = Integer.parseInt(root.getAttribute("nextnoteid"), 16);
			}
			for (Element v : children(root, "view")) {
				ViewDef def = new ViewDef();
				def.name = v.getAttribute("name");
				def.form = v.getAttribute("form");
				def.columns = v.getAttribute("sort").split(",");
				views.add(def);
			}
			for (Element d : children(root, "document")) {
				NoteData n = new NoteData();
				n.unid = d.getAttribute("unid");
				n.noteId = d.getAttribute("noteid");
				n.profile = d.hasAttribute("profile") ? d.getAttribute("profile") : null;
				n.modified = d.hasAttribute("modified") ? Long.parseLong(d.getAttribute("modified")) : 0L;
				for (Element i : children(d, "item")) {
					ItemData item = new ItemData();
					item.name = i.getAttribute("name");
					item.richText = "richtext".equals(i.getAttribute("type"));
					for (Element value : children(i, "value")) {
						item.values.add(value.getTextContent());
					}
					for (Element a : children(i, "attachment")) {
						item.files.put(a.getAttribute("name"), Base64.getMimeDecoder().decode(a.getTextContent()));
					}
					n.items.add(item);
				}
				notes.put(n.unid, n);
			}
			for (Element d : children(root, "deletion")) {
				deletions.put(d.getAttribute("unid"), Long.parseLong(d.getAttribute("time")));
			}
			stamp = file.lastModified() + file.length();
		} catch (Exception e) {
			throw new NotesException("Cannot read database " + file + ": " + e.getMessage(), e);
		}
	}

	synchronized void write() throws NotesException {
		try {
			org.w3c.dom.Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = xml.createElement("database");
			xml.appendChild(root);
			root.setAttribute("replicaid", replicaId);
			root.setAttribute("nextnoteid", Integer.toHexString(nextNoteId).toUpperCase());
			for (ViewDef def : views) {
				Element v = add(root, "view");
				v.setAttribute("name", def.name);
				v.setAttribute("form", def.form);
				v.setAttribute("sort", String.join(",", def.columns));
			}
			for (NoteData n : notes.values()) {
				Element d = add(root, "document");
				d.setAttribute("unid", n.unid);
				d.setAttribute("noteid", n.noteId);
				d.setAttribute("modified", Long.toString(n.modified));
				if (n.profile != null) {
					d.setAttribute("profile", n.profile);
				}
				for (ItemData item : n.items) {
					Element i = add(d, "item");
					i.setAttribute("name", item.name);
					i.setAttribute("type", item.richText ? "richtext" : "text");
					for (String value : item.values) {
						add(i, "value").setTextContent(value);
					}
					for (Map.Entry<String, byte[]> a : item.files.entrySet()) {
						Element att = add(i, "attachment");
						att.setAttribute("name", a.getKey());
						att.setTextContent(Base64.getEncoder().encodeToString(a.getValue()));
					}
				}
			}
			for (Map.Entry<String, Long> del : deletions.entrySet()) {
				Element d = add(root, "deletion");
				d.setAttribute("unid", del.getKey());
				d.setAttribute("time", Long.toString(del.getValue()));
			}
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.transform(new DOMSource(xml), new StreamResult(file));
			stamp = file.lastModified() + file.length();
		} catch (Exception e) {
			throw new NotesException("Cannot write database " + file + ": " + e.getMessage(), e);
		}
	}

	/** Merges both ways with another replica: the newer document or deletion wins on both sides. */
	static boolean merge(NsfFile a, NsfFile b) throws NotesException {
		// When both replicas changed the same document, the copy with the later time replaces the
		// other and the older edit is lost, whereas Domino keeps both edits by saving one as a
		// replication conflict document.
		synchronized (NsfFile.class) {
			for (NsfFile[] pair : new NsfFile[][] { { a, b }, { b, a } }) {
				NsfFile from = pair[0], to = pair[1];
				for (NoteData n : from.notes.values()) {
					NoteData other = to.notes.get(n.unid);
					Long deleted = to.deletions.get(n.unid);
					if ((other == null || other.modified < n.modified) && (deleted == null || deleted < n.modified)) {
						NoteData copy = n.copy();
						if (other != null) {
							copy.noteId = other.noteId;
						} else {
							copy.noteId = Integer.toHexString(to.nextNoteId += 4).toUpperCase();
						}
						to.notes.put(n.unid, copy);
						to.deletions.remove(n.unid);
					}
				}
				for (Map.Entry<String, Long> del : from.deletions.entrySet()) {
					NoteData other = to.notes.get(del.getKey());
					if (other != null && other.modified < del.getValue()) {
						to.notes.remove(del.getKey());
					}
					if (to.deletions.getOrDefault(del.getKey(), 0L) < del.getValue()) {
						to.deletions.put(del.getKey(), del.getValue());
					}
				}
			}
			a.write();
			b.write();
			return true;
		}
	}

	private static Element add(Element parent, String name) {
		Element e = parent.getOwnerDocument().createElement(name);
		parent.appendChild(e);
		return e;
	}

	private static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element && ((Element) nodes.item(i)).getTagName().equals(name)) {
				list.add((Element) nodes.item(i));
			}
		}
		return list;
	}
}
