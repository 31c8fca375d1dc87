/*
 * Represents one logged-in user and ties it to its servlet session. The session stores the object,
 * and when the container unbinds it, valueUnbound takes the user out of its chatroom and removes
 * its entry from the Monitor table. Chatroom.addUser and removeUser keep the chatroom link in
 * step, and UserCommand's JOIN sets the monitor link.
 */
package nordaZa.Chat;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * A user of the chat : a chat user (type 0), a moderator (type 1) or the system user (type 2).
 * When its session lets it go (logout, timeout, kick), it leaves its chatroom and the monitor.
 */
public class ChatroomUser implements HttpSessionBindingListener { /////////////////////START CLASS

	////////////////////VARIABLES
	private String _name = null;
	private String _ip = null;
	private int _type = 0;
	private UserParams _params = null;
	private Chatroom _chatroom = null;
	/**
	 * Null until updateMonitorLogListener is called; from then on valueUnbound also drops the
	 * user's session entry.
	 */
	private Monitor _monitor = null;

	////////////////////CONSTRUCTORS
	public ChatroomUser (String name, String ip, int type, UserParams params, Chatroom chatroom) {
		_name = name;
		_ip = ip;
		_type = type;
		_params = params;
		_chatroom = chatroom;
	}

	//////////////////////////////METHODS
	public String getName () {
		return _name;
	}

	public String getIP () {
		return _ip;
	}

	public int getType () {
		return _type;
	}

	public UserParams getParams () {
		return _params;
	}

	public Chatroom getChatroom () {
		return _chatroom;
	}

	public void setChatroom (Chatroom chatroom) {
		_chatroom = chatroom;
	}

	/**
	 * Keeps the monitor so that the user can take its own entry out of it.
	 */
	public void updateMonitorLogListener (Monitor monitor) {
		_monitor = monitor;
	}

	/**
	 * Nothing is done on binding; the room and monitor links are made by the commands.
	 */
	public void valueBound (HttpSessionBindingEvent event) {
	}

	/**
	 * Leaves the user's chatroom, if it is in one.
	 */
	public void leaveChatroom () {
		// Chatroom.removeUser clears _chatroom, so a second call does nothing.
		if (_chatroom != null) _chatroom.removeUser (this);
	}

	public void valueUnbound (HttpSessionBindingEvent event) {
		leaveChatroom();
		// The table is keyed by this object, and equals is not overridden here. A later login with
		// the same name is a different object, so it keeps its own entry.
		if (_monitor != null) _monitor.getTable().remove (this);
	}

} // END CLASS
