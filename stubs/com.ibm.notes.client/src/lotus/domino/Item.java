/*
 * Stand-in for the client's database back end (not the real product): a text or text-list item.
 */
package lotus.domino;

/**
 * Here recycle does nothing, whereas Domino uses it to free the native object.
 */
public class Item {

	final Document doc;
	final NsfFile.ItemData data;

	Item(Document doc, NsfFile.ItemData data) {
		this.doc = doc;
		this.data = data;
	}

	static Item wrap(Document doc, NsfFile.ItemData data) {
		return data.richText ? new RichTextItem(doc, data) : new Item(doc, data);
	}

	public String getName() throws NotesException {
		return data.name;
	}

	public String getText() throws NotesException {
		return String.join(";", data.values);
	}

	public String getValueString() throws NotesException {
		return data.values.isEmpty() ? "" : data.values.get(0);
	}

	public void setValueString(String value) throws NotesException {
		data.values.clear();
		data.values.add(value);
	}

	public void remove() throws NotesException {
		doc.note().items.remove(data);
	}

	public void recycle() {
	}
}
