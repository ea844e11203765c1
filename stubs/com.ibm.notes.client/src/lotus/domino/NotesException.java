/*
 * Stand-in for the client's database back end (not the real product): the checked exception of every
 * back-end call.
 */
package lotus.domino;

public class NotesException extends Exception {

	private static final long serialVersionUID = 1L;

	public NotesException(String message) {
		super(message);
	}

	public NotesException(String message, Throwable cause) {
		super(message, cause);
	}
}
