/*
 * Stand-in for the client's database back end (not the real product): a hierarchical user name such
 * as "CN=Jane Doe/O=Acme" or "Jane Doe/Acme".
 */
package lotus.domino;

public class Name {

	private final String name;

	Name(String name) {
		this.name = name;
	}

	public String getCommon() throws NotesException {
		String common = name.split("/")[0];
		return common.regionMatches(true, 0, "CN=", 0, 3) ? common.substring(3) : common;
	}
}
