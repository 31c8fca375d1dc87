/*
 * Named argument store that the command parser fills, backed by a Hashtable.
 */
package nordaZa.Command;

import java.util.Hashtable;

/**
 * This is the class to store command params (typically arguments of a user input command)
 */
public class CommandParams { /////////////////////START CLASS		
	/////////////////////CONSTRUCTORS
	public CommandParams () {
		_parameters = new Hashtable();
	}
	////////////////////VARIABLES
	private Hashtable _parameters= null;
	//////////////////////////////METHODS
	/**
	 * Gets a parameter
     * @param key key
     * @returns parameter	 
	 */
	public Object getParameter (String key) {
		// Returns null for a key that was never set.
		return _parameters.get (key);
	}
		
	/**
	 * Sets a parameter
     * @param key key
     * @param parameter parameter
	 */
	public void setParameter (String key, Object parameter) {
		// Null keys or values are ignored silently, leaving any earlier value in place; an
		// existing key is overwritten.
		if (key == null || parameter == null) return;
		_parameters.put (key, parameter);
	}
	
	/**
	 * String representation of the parameters
     * @returns the string representation of this class
	 */
	public String toString () {
		return _parameters.toString();
	}
} // END CLASS
