/*
 * Stand-in for the client's database back end (not the real product): the stand-in needs no native
 * thread set-up, so both calls do nothing.
 */
package lotus.domino;

public class NotesThread {

	public static void sinitThread() {
	}

	public static void stermThread() {
	}
}
