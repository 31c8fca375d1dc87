/*
 * Per-user settings kept in a ChatroomUser. Chatroom.addUser and removeUser keep the chatroom id
 * in step, and UserProcessor passes it to typed commands. The refresh period is copied from the
 * room's refresh limit on JOIN.
 */
package nordaZa.Chat;

/**
 * The parameters of a chat user.
 */
public class UserParams { /////////////////////START CLASS

	////////////////////VARIABLES
	private String _email = null;
	private String _agent = null;
	// id of the user's chatroom, -1 when in none
	private int _chatroom = -1;
	// refresh period in seconds
	private int _refresh = 0;

	//////////////////////////////METHODS
	public String getEmail () {
		return _email;
	}

	public void setEmail (String email) {
		_email = email;
	}

	public String getAgent () {
		return _agent;
	}

	public void setAgent (String agent) {
		_agent = agent;
	}

	public int getChatroom () {
		return _chatroom;
	}

	public void setChatroom (int chatroom) {
		_chatroom = chatroom;
	}

	public int getRefresh () {
		return _refresh;
	}

	public void setRefresh (int refresh) {
		_refresh = refresh;
	}

} // END CLASS
