/*
 * Abstract base for transcript generators: subclasses set the id, name and description in their
 * constructors and implement process, which writes a chatroom's content to a named file. Callers
 * can list generators by these strings and hand them a params vector.
 */
package nordaZa.Chat.Transcript;

import nordaZa.Chat.ChatException;
import nordaZa.Chat.Chatroom;
import nordaZa.Util.Debug;

import java.io.Serializable;
import java.util.Vector;

/**
 * Base class to generate transcript : implement the init() and process methods.
 */
public abstract class Dump implements Serializable { /////////////////////START CLASS

	////////////////////VARIABLES
	// The name of the dump
	protected String _name = "Transcript Dump Name";
	// The id of the dump
	protected String _id = "transcriptdump_id";
	// The description of the dump
	protected String _description = "TranscriptDump Description";
	// The params for the dump
	protected Vector _params = null;

	//////////////////////////////METHODS

	/**
	 * Initializes the field variables and context specific information.
	 */
	public abstract void init ();

	/**
	 * Generates the Transcript.
	 */
	public abstract String process (Chatroom room, String filename) throws ChatException;

	/**
	 * returns the id
	 */
	public String getID () {
		return _id;
	}
	
	/**
	 * returns the dump description
	 */
	public String getDescription () {
		return this._description;
	}
	/**
	 * returns the dump name
	 */
	public String getName () {
		return _name;
	}
	
	/**
	 * returns the params
	 */
	public Vector getParams () {
		return _params;
	}
	
	/**
	 * set the params
	 */
	public void setParams (Vector params) {
		// The vector is kept by reference, so later changes by the caller show through getParams.
		_params = params;
	}

	/**
	 * Internal method for debug
	 */
	protected void trace (int level, String msg) {
		// Debug output is tagged with the concrete subclass name, not Dump.
		Debug.log (level, this.getClass().getName(), msg);
	}

} // END CLASS
