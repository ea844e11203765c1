/*
 * Stand-in for the client's database back end (not the real product): a rich text item holds text
 * and file attachments.
 */
package lotus.domino;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Holds rich text as plain text plus attachments; embedObject ignores type and class name and only
 * attaches files.
 */
public class RichTextItem extends Item {

	RichTextItem(Document doc, NsfFile.ItemData data) {
		super(doc, data);
	}

	public void appendText(String text) throws NotesException {
		data.values.set(0, data.values.get(0) + text);
	}

	public String getUnformattedText() throws NotesException {
		return data.values.get(0);
	}

	public EmbeddedObject embedObject(int type, String className, String source, String name) throws NotesException {
		try {
			String attachmentName = name != null && name.length() > 0 ? name : new File(source).getName();
			data.files.put(attachmentName, Files.readAllBytes(new File(source).toPath()));
			return new EmbeddedObject(this, attachmentName);
		} catch (IOException e) {
			throw new NotesException("Cannot attach " + source, e);
		}
	}

	public EmbeddedObject getEmbeddedObject(String name) throws NotesException {
		return data.files.containsKey(name) ? new EmbeddedObject(this, name) : null;
	}
}
