/*
 * Stand-in for the client's database back end (not the real product): a file attached to a rich
 * text item.
 */
package lotus.domino;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class EmbeddedObject {

	public static final int EMBED_ATTACHMENT = 1454;

	private final RichTextItem item;
	private final String name;

	EmbeddedObject(RichTextItem item, String name) {
		this.item = item;
		this.name = name;
	}

	public void extractFile(String path) throws NotesException {
		try {
			Files.write(new File(path).toPath(), item.data.files.get(name));
		} catch (IOException e) {
			throw new NotesException("Cannot extract " + name + " to " + path, e);
		}
	}

	public void remove() throws NotesException {
		item.data.files.remove(name);
	}

	public void recycle() {
	}
}
