/*
 * Abstract base for message filters. XMLConfig.init creates each configured subclass through its
 * no-argument constructor, calls init and keeps the instance in XMLConfig.FILTERS. Chatroom.addMsg
 * then calls process on the text of every message. A subclass sets the protected name, id and
 * description in its constructor.
 */
package nordaZa.Chat.Filter;

import java.io.Serializable;

/**
 * Base class of the message filters : implement the init() and process methods.
 */
public abstract class Filter implements Serializable { /////////////////////START CLASS

	////////////////////VARIABLES
	// The name of the filter
	protected String _name = "Filter Name";
	// The id of the filter
	protected String _id = "filter_id";
	// The description of the filter
	protected String _description = "Filter Description";

	//////////////////////////////METHODS

	/**
	 * Initializes the field variables and context specific information.
	 */
	public abstract void init ();

	/**
	 * Returns the filtered text.
	 */
	public abstract String process (String text);

	/**
	 * returns the id
	 */
	public String getID () {
		// UserCommand turns a filter on for a room when a request param with this id is present,
		// so filters sharing an id would be turned on together.
		return _id;
	}

	/**
	 * returns the filter name
	 */
	public String getName () {
		return _name;
	}

} // END CLASS
