/*
 * Single shared table from each ChatroomUser to its HttpSession. UserCommand's JOIN puts an entry,
 * kick takes the target's session out to change it, and ChatroomUser.valueUnbound removes its own
 * entry.
 */
package nordaZa.Chat;

import java.util.Hashtable;

/**
 * Keeps the session of every user in a chatroom, so that a command can reach another user's session.
 */
public class Monitor { /////////////////////START CLASS

	////////////////////VARIABLES
	private static Monitor _instance = new Monitor();
	// ChatroomUser -> HttpSession
	private Hashtable _table = new Hashtable();

	////////////////////CONSTRUCTORS
	private Monitor () {
	}

	//////////////////////////////METHODS
	public static Monitor getInstance () {
		return _instance;
	}

	public Hashtable getTable () {
		return _table;
	}

} // END CLASS
