/*
 * Stand-in for the client's database back end (not the real product): the documents of the view's
 * form, profile documents left out, sorted by the view's key columns.
 */
package lotus.domino;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * Selects documents by their Form item alone and sorts them as case-insensitive text of the key
 * columns, without Domino's selection formulas, categories or response hierarchy.
 */
public class View {

	private final Database db;
	private final NsfFile.ViewDef def;
	private List<NsfFile.NoteData> entries;

	View(Database db, NsfFile.ViewDef def) throws NotesException {
		this.db = db;
		this.def = def;
		refresh();
	}

	public void refresh() throws NotesException {
		entries = new ArrayList<>();
		for (NsfFile.NoteData note : db.data().notes.values()) {
			if (note.profile == null && note.first("Form").equalsIgnoreCase(def.form)) {
				entries.add(note);
			}
		}
		Comparator<NsfFile.NoteData> order = Comparator.comparing(n -> n.first(def.columns[0]), String.CASE_INSENSITIVE_ORDER);
		for (int i = 1; i < def.columns.length; i++) {
			final String column = def.columns[i];
			order = order.thenComparing(n -> n.first(column), String.CASE_INSENSITIVE_ORDER);
		}
		entries.sort(order);
	}

	private List<Document> byKey(Object key, boolean exact) {
		List<Object> keys = key instanceof Vector ? new ArrayList<Object>((Vector) key) : List.of(key);
		List<Document> found = new ArrayList<>();
		for (NsfFile.NoteData note : entries) {
			boolean match = true;
			for (int i = 0; i < keys.size() && match; i++) {
				String value = note.first(def.columns[i]);
				String wanted = String.valueOf(keys.get(i));
				match = exact ? value.equalsIgnoreCase(wanted) : value.toLowerCase().startsWith(wanted.toLowerCase());
			}
			if (match) {
				found.add(new Document(db, note.copy()));
			}
		}
		return found;
	}

	public Document getDocumentByKey(Object key, boolean exact) throws NotesException {
		List<Document> found = byKey(key, exact);
		return found.isEmpty() ? null : found.get(0);
	}

	public DocumentCollection getAllDocumentsByKey(Object key, boolean exact) throws NotesException {
		return new DocumentCollection(byKey(key, exact));
	}

	public Document getFirstDocument() throws NotesException {
		return entries.isEmpty() ? null : new Document(db, entries.get(0).copy());
	}

	public Document getNextDocument(Document doc) throws NotesException {
		for (int i = 0; i < entries.size() - 1; i++) {
			if (entries.get(i).unid.equals(doc.unid())) {
				return new Document(db, entries.get(i + 1).copy());
			}
		}
		return null;
	}

	public void recycle() {
	}
}
