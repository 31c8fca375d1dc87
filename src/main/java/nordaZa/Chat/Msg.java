/*
 * One chatroom message with its sender, recipient, type and sending time. Chatroom.addMsg builds
 * it from text the filters have already processed. Public messages carry ALL as the recipient and
 * private ones a user name, and Chatroom.getChat(user) selects messages by type and names.
 */
package nordaZa.Chat;

import java.util.Date;

/**
 * A message of a chatroom.
 */
public class Msg { /////////////////////START CLASS

	////////////////////VARIABLES
	public static final int PUBLIC = 0;
	public static final int PRIVATE = 1;
	// recipient of public messages
	public static final String ALL = "ALL";

	private String _from = null;
	private String _to = null;
	private int _type = PUBLIC;
	private Date _date = null;
	private String _msg = null;

	////////////////////CONSTRUCTORS
	public Msg (String from, String to, int type, String msg) {
		_from = from;
		_to = to;
		_type = type;
		_msg = msg;
		// The time is taken here, at the moment Chatroom.addMsg stores the message.
		_date = new Date();
	}

	//////////////////////////////METHODS
	public String getFrom () {
		return _from;
	}

	public String getTo () {
		return _to;
	}

	public int getType () {
		return _type;
	}

	public Date getDate () {
		return _date;
	}

	public String getMsg () {
		return _msg;
	}

} // END CLASS
