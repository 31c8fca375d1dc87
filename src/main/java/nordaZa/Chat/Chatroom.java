/*
 * Keeps one chatroom's state: users keyed by name, the message list and the banned IPs. addUser
 * checks the entry rules in a fixed order and links the user back to the room, removeUser undoes
 * that link, and addMsg runs the text through the room's filters before storing it. The
 * synchronized methods share the room's lock. getUsers, getChat and getBlacklist hand out the live
 * collections, so callers see later changes.
 */
package nordaZa.Chat;

import nordaZa.Chat.Filter.Filter;
import nordaZa.Util.Conf;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A chatroom : its users, its messages and the blacklist of its banned IPs.
 */
public class Chatroom { /////////////////////START CLASS

	////////////////////VARIABLES
	private ChatroomParams _params = null;
	// opening time
	private Date _date = new Date();
	// name -> ChatroomUser
	private Hashtable _users = new Hashtable();
	// every Msg since the last clear
	private Vector _chat = new Vector();
	// banned IPs
	private Vector _blacklist = new Vector();
	/**
	 * Set by close and never cleared. Only addUser reads it, so users already inside stay until
	 * they are removed.
	 */
	private boolean _closed = false;

	////////////////////CONSTRUCTORS
	public Chatroom (ChatroomParams params) {
		_params = params;
	}

	//////////////////////////////METHODS
	public ChatroomParams getParams () {
		return _params;
	}

	public Date getDate () {
		return _date;
	}

	public int getTotalUsers () {
		return _users.size();
	}

	public Hashtable getUsers () {
		return _users;
	}

	/**
	 * Returns every message, for transcripts.
	 */
	public Vector getChat () {
		return _chat;
	}

	/**
	 * Returns the public messages and the private ones from or to user.
	 */
	public synchronized Vector getChat (String user) {
		Vector chat = new Vector();
		for (int i = 0; i < _chat.size(); i++) {
			Msg msg = (Msg) _chat.elementAt(i);
			// Example: for user bob, a private message from amy to bob and one from bob to amy are
			// kept, while one from amy to carl is left out.
			if (msg.getType() == Msg.PUBLIC || msg.getFrom().equals (user) || msg.getTo().equals (user)) chat.addElement (msg);
		}
		return chat;
	}

	/**
	 * Adds a user to the chatroom, or throws a ChatException saying why it cannot enter.
	 */
	public synchronized void addUser (ChatroomUser user) throws ChatException {
		// The checks run in this order. A closed room reports CLOSED before a banned IP is
		// checked, and NOVACANCIES is reported only once the name is valid and free.
		if (_closed) throw new ChatException (Conf.CLOSED);
		if (_blacklist.contains (user.getIP())) throw new ChatException (Conf.BANNED);
		// a name holding a space could not be named in a typed command
		if (user.getName() == null || user.getName().equals ("") || user.getName().indexOf (' ') != -1) throw new ChatException (Conf.INVALIDNAME);
		if (_users.containsKey (user.getName())) throw new ChatException (Conf.NAMENOTAVAILABLE);
		if (_users.size() >= _params.getMaxUsers()) throw new ChatException (Conf.NOVACANCIES);
		// Both links are set so that removeUser and ChatroomUser.leaveChatroom can find the room
		// again; the room id kept in the user params is what UserProcessor gives to typed
		// commands.
		_users.put (user.getName(), user);
		user.setChatroom (this);
		user.getParams().setChatroom (_params.getID());
	}

	/**
	 * Takes the user out of the chatroom, unless another user holds its name by now.
	 */
	public synchronized void removeUser (ChatroomUser user) {
		if (_users.get (user.getName()) == user) _users.remove (user.getName());
		// The back link is cleared only if it still points here, so a user already moved into
		// another room keeps that one; -1 marks no room in UserParams.
		if (user.getChatroom() == this) {
			user.setChatroom (null);
			user.getParams().setChatroom (-1);
		}
	}

	/**
	 * Adds a message, once the chatroom's filters have run on its text.
	 */
	public synchronized void addMsg (String from, String to, int type, String text) {
		Vector filters = _params.getFilters();
		for (int i = 0; i < filters.size(); i++) {
			// Each filter gets the previous filter's output, so the settings order matters; with
			// no filters the text is stored as given.
			text = ((Filter) filters.elementAt(i)).process (text);
		}
		_chat.addElement (new Msg (from, to, type, text));
	}

	public synchronized void clearChat () {
		_chat.removeAllElements();
	}

	public Vector getBlacklist () {
		return _blacklist;
	}

	public void addBlacklist (String ip) {
		// Duplicates are skipped, so one removeBlacklist call takes the IP out entirely.
		if (!_blacklist.contains (ip)) _blacklist.addElement (ip);
	}

	public void removeBlacklist (String ip) {
		_blacklist.removeElement (ip);
	}

	public void clearBlacklist () {
		_blacklist.removeAllElements();
	}

	/**
	 * Closes the chatroom : no user may enter it any more.
	 */
	public void close () {
		_closed = true;
	}

} // END CLASS
