/*
 * Holds the settings of one chatroom as plain get/set pairs, filled by UserCommand when a room is
 * opened or updated and read by Chatroom. The id stays -1 until ChatroomManager.openChatroom
 * assigns one. Language and session timeout start from the server-wide XMLConfig values current
 * when the object is created.
 */
package nordaZa.Chat;

import nordaZa.Util.XMLConfig;

import java.util.Vector;

/**
 * The parameters of a chatroom.
 */
public class ChatroomParams { /////////////////////START CLASS

	////////////////////VARIABLES
	private int _id = -1;
	private String _name = null;
	private String _subject = null;
	/**
	 * Chatroom.addUser refuses entry once the user count reaches this value; UserCommand sets it
	 * only when the room is opened.
	 */
	private int _maxUsers = 20;
	private int _history = 20;
	// NONFRAMED, FRAMED, BUFFEREDFRAMED, APPLET or FLASH
	private String _mode = "NONFRAMED";
	// 1-CONSTANT, 2-TRACK, 3-LOAD
	private int _refreshModel = 1;
	// refresh period in seconds
	private int _refreshLimit = 5;
	// private messages allowed
	private boolean _privateStatus = false;
	/**
	 * Copied when the object is built, so a later change of the server default leaves existing
	 * rooms as they are; UserCommand's TIME looks this name up in XMLConfig.RESOURCES.
	 */
	private String _language = XMLConfig.DEFAULTLANGUAGE;
	// names of the moderators
	private Vector _moderators = new Vector();
	// the Filters run on every message, in settings order
	private Vector _filters = new Vector();
	// session timeout in seconds
	private int _maxInactive = XMLConfig.TIMEOUT;

	//////////////////////////////METHODS
	public int getID () {
		return _id;
	}

	public void setID (int id) {
		_id = id;
	}

	public String getName () {
		return _name;
	}

	public void setName (String name) {
		_name = name;
	}

	public String getSubject () {
		return _subject;
	}

	public void setSubject (String subject) {
		_subject = subject;
	}

	public int getMaxUsers () {
		return _maxUsers;
	}

	public void setMaxUsers (int maxUsers) {
		_maxUsers = maxUsers;
	}

	public int getHistory () {
		return _history;
	}

	public void setHistory (int history) {
		_history = history;
	}

	public String getMode () {
		return _mode;
	}

	public void setMode (String mode) {
		_mode = mode;
	}

	public int getRefreshModel () {
		return _refreshModel;
	}

	public void setRefreshModel (int refreshModel) {
		_refreshModel = refreshModel;
	}

	public int getRefreshLimit () {
		return _refreshLimit;
	}

	public void setRefreshLimit (int refreshLimit) {
		_refreshLimit = refreshLimit;
	}

	public boolean getPrivateStatus () {
		return _privateStatus;
	}

	public void setPrivateStatus (boolean privateStatus) {
		_privateStatus = privateStatus;
	}

	public String getLanguage () {
		return _language;
	}

	public void setLanguage (String language) {
		_language = language;
	}

	public Vector getModerators () {
		return _moderators;
	}

	public void setModerators (Vector moderators) {
		_moderators = moderators;
	}

	/**
	 * Chatroom.addMsg reads this vector on every message, so a setFilters call takes effect with
	 * the next message.
	 */
	public Vector getFilters () {
		return _filters;
	}

	public void setFilters (Vector filters) {
		_filters = filters;
	}

	/**
	 * There is no setter: the value is XMLConfig.TIMEOUT as it was when these params were created.
	 */
	public int getMaxInactive () {
		return _maxInactive;
	}

} // END CLASS
