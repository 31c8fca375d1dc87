/*
 * Checked exception that Chatroom and ChatroomManager throw to refuse an entry or a lookup; its
 * message is one of the Conf texts shown to the user.
 */
package nordaZa.Chat;

/**
 * Exception raised when a chatroom refuses an operation.
 */
public class ChatException extends Exception { /////////////////////START CLASS

	////////////////////CONSTRUCTORS
	public ChatException () {
		super();
	}

	/**
	 * Constructor
	 * @param message msg
	 */
	public ChatException (String message) {
		super (message);
	}

} // END CLASS
