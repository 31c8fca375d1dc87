/*
 * Single shared registry of the open chatrooms. openChatroom gives each room the next id from a
 * counter and lists it, getChatroom finds a room by scanning for that id, and closeChatroom marks
 * the room closed before unlisting it. Marking it closed means code still holding the room object
 * can no longer add users to it.
 */
package nordaZa.Chat;

import nordaZa.Util.Conf;

import java.util.Vector;

/**
 * Holds the open chatrooms.
 */
public class ChatroomManager { /////////////////////START CLASS

	////////////////////VARIABLES
	private static ChatroomManager _instance = new ChatroomManager();
	private Vector _chatrooms = new Vector();
	// the id of the next chatroom
	private int _nextId = 1;

	////////////////////CONSTRUCTORS
	private ChatroomManager () {
	}

	//////////////////////////////METHODS
	public static ChatroomManager getInstance () {
		return _instance;
	}

	public Vector getChatrooms () {
		return _chatrooms;
	}

	public synchronized Chatroom getChatroom (int id) throws ChatException {
		for (int i = 0; i < _chatrooms.size(); i++) {
			Chatroom room = (Chatroom) _chatrooms.elementAt(i);
			if (room.getParams().getID() == id) return room;
		}
		// Reached when no listed room has the id, including the ids of rooms already closed.
		throw new ChatException (Conf.CHATROOMNOTFOUND);
	}

	/**
	 * Opens a chatroom with the next id.
	 */
	public synchronized Chatroom openChatroom (ChatroomParams params) {
		// Ids start at 1 and only grow, so the id of a closed room is not handed out again, and
		// the -1 default of ChatroomParams never matches an open room.
		params.setID (_nextId++);
		Chatroom room = new Chatroom (params);
		_chatrooms.addElement (room);
		return room;
	}

	public synchronized void closeChatroom (Chatroom room) {
		room.close();
		_chatrooms.removeElement (room);
	}

	/**
	 * Closes every chatroom.
	 */
	public synchronized void destroy () {
		while (_chatrooms.size() > 0) closeChatroom ((Chatroom) _chatrooms.elementAt(0));
	}

} // END CLASS
