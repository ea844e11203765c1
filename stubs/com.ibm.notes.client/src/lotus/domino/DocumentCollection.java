/*
 * Stand-in for the client's database back end (not the real product): documents found by a view key.
 */
package lotus.domino;

import java.util.List;

public class DocumentCollection {

	private final List<Document> docs;
	private int next;

	DocumentCollection(List<Document> docs) {
		this.docs = docs;
	}

	public Document getFirstDocument() throws NotesException {
		next = 0;
		return getNextDocument();
	}

	public Document getNextDocument() throws NotesException {
		return next < docs.size() ? docs.get(next++) : null;
	}

	public void recycle() {
	}
}
