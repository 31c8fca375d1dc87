/*
 * Checked exception raised when a command cannot be handled, with or without a message.
 */
package nordaZa.Command;

/**
 * Exception raised when a command cannot be handled.
 */
public class CommandException extends Exception { /////////////////////START CLASS

	////////////////////CONSTRUCTORS
	public CommandException () {
		super();
	}

	/**
	 * Constructor
	 * @param message msg
	 */
	public CommandException (String message) {
		super (message);
	}

} // END CLASS
