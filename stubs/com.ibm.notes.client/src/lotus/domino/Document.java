/*
 * Stand-in for the client's database back end (not the real product): a document's working copy;
 * save writes it to its database.
 */
package lotus.domino;

import java.util.Vector;

/**
 * Stores every value as text, so appendItemValue turns numbers into strings and getItemValue
 * returns strings, whereas Domino keeps number items and returns Double values.
 */
public class Document {

	private final Database db;
	private final NsfFile.NoteData note;

	Document(Database db, NsfFile.NoteData note) {
		this.db = db;
		this.note = note;
	}

	NsfFile.NoteData note() {
		return note;
	}

	String unid() {
		return note.unid;
	}

	public String getNoteID() throws NotesException {
		return note.noteId == null ? "" : note.noteId;
	}

	public Item getFirstItem(String name) throws NotesException {
		for (NsfFile.ItemData item : note.items) {
			if (item.name.equalsIgnoreCase(name)) {
				return Item.wrap(this, item);
			}
		}
		return null;
	}

	public Vector getItems() throws NotesException {
		Vector<Item> items = new Vector<>();
		for (NsfFile.ItemData item : note.items) {
			items.add(Item.wrap(this, item));
		}
		return items;
	}

	public String getItemValueString(String name) throws NotesException {
		return note.first(name);
	}

	public Vector getItemValue(String name) throws NotesException {
		Item item = getFirstItem(name);
		return item == null ? new Vector<String>() : new Vector<String>(item.data.values);
	}

	public Item appendItemValue(String name, Object value) throws NotesException {
		NsfFile.ItemData item = new NsfFile.ItemData();
		item.name = name;
		if (value instanceof Vector) {
			for (Object v : (Vector) value) {
				item.values.add(String.valueOf(v));
			}
		} else {
			item.values.add(String.valueOf(value));
		}
		note.items.add(item);
		return Item.wrap(this, item);
	}

	public RichTextItem createRichTextItem(String name) throws NotesException {
		NsfFile.ItemData item = new NsfFile.ItemData();
		item.name = name;
		item.richText = true;
		item.values.add("");
		note.items.add(item);
		return new RichTextItem(this, item);
	}

	public boolean save(boolean force) throws NotesException {
		db.data().put(note);
		return true;
	}

	public boolean remove(boolean force) throws NotesException {
		db.data().delete(note.unid);
		return true;
	}

	public void recycle() {
	}
}
