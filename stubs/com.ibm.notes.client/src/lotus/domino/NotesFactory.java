/*
 * Stand-in for the client's database back end (not the real product).
 */
package lotus.domino;

public class NotesFactory {

	public static Session createSessionWithFullAccess() throws NotesException {
		return new Session();
	}
}
