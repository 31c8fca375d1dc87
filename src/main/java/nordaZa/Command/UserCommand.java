/*
 * Runs one named action for a ChatroomUser. execute first finds the action's level in the rights
 * table and rejects it unless the user's type reaches that level, then branches on the action.
 * Chat and help add messages to the user's room, moderator actions look up a room by the id param,
 * and system actions change the XMLConfig statics and the moderator table. Results are Conf
 * message texts, and every refusal is a CommandException carrying one. kick reaches another user's
 * session through the Monitor table filled on JOIN.
 */
package nordaZa.Command;

import nordaZa.Chat.ChatException;
import nordaZa.Chat.Chatroom;
import nordaZa.Chat.ChatroomManager;
import nordaZa.Chat.ChatroomParams;
import nordaZa.Chat.ChatroomUser;
import nordaZa.Chat.Monitor;
import nordaZa.Chat.Msg;
import nordaZa.Chat.Filter.Filter;
import nordaZa.Chat.Transcript.Dump;
import nordaZa.Util.Conf;
import nordaZa.Util.InternalUser;
import nordaZa.Util.MD5;
import nordaZa.Util.XMLConfig;
import nordaZa.Util.XMLPropertyResourceBundle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpSession;

/**
 * Carries out the commands of the chat users (type 0), the moderators (type 1) and the system user (type 2).
 */
public class UserCommand { /////////////////////START CLASS

	////////////////////VARIABLES
	// the actions allowed to each type of user, each type also having the ones before it
	private static final String[][] rights = new String[][]{{"LOGOUT","QUIT","REFRESH","HELP","CHAT","TIME"},
															{"OPENCHATROOM","UPDATECHATROOM","CLEARCHATROOM","CLOSECHATROOM","GENERATETRANSCRIPT",
															 "KICKOFF","BAN","CLEAR","REMOVE","JOIN","MODERATORHELP"},
															{"SYSTEMHELP","UPDATESYSTEM","BACKUP","ADDMODERATOR","UPDATEMODERATOR","REMOVEMODERATOR"},
														   };

	//////////////////////////////METHODS

	/**
	 * Executes an action for a user
     * @param action action
     * @param params params
     * @param user user
     * @returns the message to show, null when there is none; an exception is thrown if the action fails
	 */
	public String execute (String action, CommandParams params, ChatroomUser user) throws CommandException {
		// The row where the action appears is its level: 0 for the first row, 1 for moderator
		// actions, 2 for system actions. The outer loop stops after the first row that matches.
		int level = -1;
		for (int i = 0; i < rights.length && level == -1; i++) {
			for (int j = 0; j < rights[i].length; j++) {
				if (rights[i][j].equals (action)) level = i;
			}
		}
		if (level == -1) throw new CommandException (Conf.UNKNOWNCOMMAND);
		// A user of type t may run actions of levels 0 to t; for example a moderator (type 1)
		// asking for BACKUP, level 2, gets COMMANDNOTALLOWED.
		if (level > user.getType()) throw new CommandException (Conf.COMMANDNOTALLOWED);

		// REFRESH changes nothing, and returning null leaves no message.
		if (action.equals ("REFRESH")) return null;
		if (action.equals ("LOGOUT") || action.equals ("QUIT")) {
			// LOGOUT and QUIT both leave the room here; UserProcessor additionally drops the
			// session's user for LOGOUT only.
			user.leaveChatroom();
			return Conf.COMMANDOK;
		}
		if (action.equals ("CHAT")) return chat (params, user);
		if (action.equals ("HELP")) {
			// Each help call gets the bot name to send as, the text listing the commands, and
			// pairs of a command name and its help text.
			return help (params, user, "chatbot", Conf.HELPHELP, new String[][]{{"TIME", Conf.TIMEHELP}, {"CHAT", Conf.CHATHELP},
				{"REFRESH", Conf.REFRESHHELP}, {"QUIT", Conf.QUITHELP}, {"LOGOUT", Conf.LOGOUTHELP}});
		}
		if (action.equals ("MODERATORHELP")) {
			return help (params, user, "moderatorbot", Conf.MODERATORHELPHELP, new String[][]{{"GENERATETRANSCRIPT", Conf.GENERATETRANSCRIPTHELP},
				{"OPENCHATROOM", Conf.OPENCHATROOMHELP}, {"CLEARCHATROOM", Conf.CLEARCHATROOMHELP}, {"CLOSECHATROOM", Conf.CLOSECHATROOMHELP},
				{"KICKOFF", Conf.KICKOFFHELP}, {"BAN", Conf.BANHELP}, {"CLEAR", Conf.CLEARHELP}});
		}
		if (action.equals ("SYSTEMHELP")) {
			return help (params, user, "systembot", Conf.SYSTEMHELPHELP, new String[][]{{"UPDATESYSTEM", Conf.UPDATESYSTEMHELP},
				{"BACKUP", Conf.BACKUPHELP}, {"ADDMODERATOR", Conf.ADDMODERATOR}, {"REMOVEMODERATOR", Conf.REMOVEMODERATOR},
				{"UPDATEMODERATOR", Conf.UPDATEMODERATOR}});
		}
		if (action.equals ("TIME")) {
			Chatroom room = user.getChatroom();
			// The room's language picks the bundle whose chatroom.date.format pattern formats the
			// current time, which the chatbot then sends privately to the user.
			XMLPropertyResourceBundle bundle = (XMLPropertyResourceBundle) XMLConfig.RESOURCES.get (room.getParams().getLanguage());
			room.addMsg ("chatbot", user.getName(), Msg.PRIVATE, new SimpleDateFormat (bundle.getString ("chatroom.date.format")).format (new Date()));
			return Conf.COMMANDOK;
		}
		// OPENCHATROOM is handled before the room lookup because it creates a room rather than
		// acting on an existing one.
		if (action.equals ("OPENCHATROOM")) return openChatroom (params);
		// Level-2 actions go to system and need no room id.
		if (level == 2) return system (action, params);

		// the other moderator commands act on the chatroom named by the id param
		Chatroom room = getChatroom (params);
		// setParams always rebuilds the filter list from the params, so an update must name every
		// filter the room should keep.
		if (action.equals ("UPDATECHATROOM")) {
			setParams (room.getParams(), params);
			return Conf.CHATROOMUPDATED;
		}
		if (action.equals ("CLEARCHATROOM")) {
			// Only the messages go; the users and the blacklist stay.
			room.clearChat();
			return Conf.CHATROOMCLEARED;
		}
		if (action.equals ("CLOSECHATROOM")) {
			// Every user is kicked first, so each session gets the CLOSED message, and only then
			// is the room closed and unlisted.
			Enumeration users = room.getUsers().elements();
			while (users.hasMoreElements()) {
				kick ((ChatroomUser) users.nextElement(), Conf.CLOSED);
			}
			ChatroomManager.getInstance().closeChatroom (room);
			return Conf.CHATROOMCLOSED;
		}
		if (action.equals ("GENERATETRANSCRIPT")) {
			String filename = (String) params.getParameter ("filename");
			if (filename == null || filename.equals ("")) {
				// Without a filename, the room name followed by the current time in the
				// _yyyy-MM-dd_HH.mm.ss pattern is used.
				filename = room.getParams().getName() + (new SimpleDateFormat ("_yyyy-MM-dd_HH.mm.ss")).format (new Date());
			}
			try {
				// The Dump class is loaded by the name in XMLConfig.TRANSCRIPTIMPL and needs a
				// no-argument constructor; any failure in loading, init or process becomes
				// TRANSCRIPTFAILED.
				Dump dump = (Dump) Class.forName (XMLConfig.TRANSCRIPTIMPL).getDeclaredConstructor().newInstance();
				dump.init();
				dump.process (room, filename);
			}
			catch (Exception e) {
				throw new CommandException (Conf.TRANSCRIPTFAILED);
			}
			return Conf.CHATROOMTRANSCRIPTED;
		}
		if (action.equals ("KICKOFF") || action.equals ("BAN")) {
			String username = (String) params.getParameter ("username");
			if (username == null || username.equals ("")) throw new CommandException (Conf.USERNAMEMISSING);
			ChatroomUser target = (ChatroomUser) room.getUsers().get (username);
			if (target == null) throw new CommandException (Conf.NAMENOTFOUND);
			// Only chat users (type 0) can be kicked or banned; moderators and the system user are
			// refused.
			if (target.getType() != 0) throw new CommandException (Conf.CANNOTKICKOFFORBAN);
			String message = action.equals ("BAN") ? Conf.BANNED : Conf.KICKEDOFF;
			// The IP is recorded before the kick, so Chatroom.addUser refuses every later entry
			// from it until REMOVE or CLEAR takes it off the blacklist.
			if (action.equals ("BAN")) room.addBlacklist (target.getIP());
			String reason = (String) params.getParameter ("reason");
			// The target's session message gets message + " : " + reason when a reason is given,
			// while the moderator gets the plain message back.
			kick (target, reason == null || reason.equals ("") ? message : message + " : " + reason);
			return message;
		}
		if (action.equals ("CLEAR")) {
			room.clearBlacklist();
			return Conf.CHATROOMBLACKLISTCLEARED;
		}
		if (action.equals ("REMOVE")) {
			// Removes the exact IP string given in the ip param.
			room.removeBlacklist ((String) params.getParameter ("ip"));
			return Conf.IPREMOVED;
		}
		// JOIN : the user chats in the room with the session it is logged in
		user.leaveChatroom();
		// Leaving first means a moderator already in another room moves here instead of being
		// linked to two rooms; if addUser then refuses, the user is left in no room.
		try {
			room.addUser (user);
		}
		catch (ChatException e) {
			throw new CommandException (e.getMessage());
		}
		// The user's refresh period follows the room's refresh limit.
		user.getParams().setRefresh (room.getParams().getRefreshLimit());
		// The session comes from the session param set by the caller. Storing it under the user
		// lets kick reach it, and the listener link lets the user remove the entry when its
		// session unbinds it.
		Monitor.getInstance().getTable().put (user, params.getParameter ("session"));
		user.updateMonitorLogListener (Monitor.getInstance());
		// Only levels 1 and 2 reach JOIN, so any type other than 1 is reported as the system user.
		return user.getType() == 1 ? Conf.MODERATORUSERJOINED : Conf.SYSTEMUSERJOINED;
	}

	/**
	 * Sends a message to the user's chatroom, to everybody or, with a "to" param, privately.
	 */
	private String chat (CommandParams params, ChatroomUser user) throws CommandException {
		String msg = (String) params.getParameter ("msg");
		String to = (String) params.getParameter ("to");
		Chatroom room = user.getChatroom();
		// A message of only spaces is refused, but the stored text itself is not trimmed.
		if (msg == null || msg.trim().equals ("")) throw new CommandException (Conf.INVALIDCOMMAND);
		// No recipient means a public message addressed to ALL.
		if (to == null || to.equals ("")) {
			room.addMsg (user.getName(), Msg.ALL, Msg.PUBLIC, msg);
			return null;
		}
		// A private message needs the room's private status and a recipient present in the room
		// right now, matched by exact name.
		if (!room.getParams().getPrivateStatus()) throw new CommandException (Conf.COMMANDNOTALLOWED);
		if (!room.getUsers().containsKey (to)) throw new CommandException (Conf.NAMENOTFOUND);
		room.addMsg (user.getName(), to, Msg.PRIVATE, msg);
		return null;
	}

	/**
	 * The bot answers the user privately with the help of the named command, or with the list of commands.
	 */
	private String help (CommandParams params, ChatroomUser user, String bot, String list, String[][] helps) {
		String command = (String) params.getParameter ("command");
		String text = list;
		for (int i = 0; command != null && i < helps.length; i++) {
			// The command param is trimmed and upper-cased before matching, so " kickoff" finds
			// KICKOFF; a missing or unknown command leaves the list text.
			if (helps[i][0].equals (command.trim().toUpperCase())) text = helps[i][1];
		}
		// Sent as a private message from the bot, so getChat(user) shows it only to the asking
		// user.
		user.getChatroom().addMsg (bot, user.getName(), Msg.PRIVATE, text);
		return Conf.COMMANDOK;
	}

	/**
	 * Takes the user out of its chatroom; a chat user's session loses its user and gets the message.
	 */
	private void kick (ChatroomUser target, String message) {
		target.leaveChatroom();
		// The session is read and removed from the Monitor in one step, so a second kick of the
		// same user finds nothing; with no stored session only the room removal happens.
		HttpSession session = (HttpSession) Monitor.getInstance().getTable().remove (target);
		if (session == null) return;
		// A chat user's session loses its user object, so its next request goes to login.jsp
		// showing this message; a moderator keeps its user object and only gets the message.
		if (target.getType() == 0) session.removeValue (XMLConfig.USERSESSIONID);
		session.putValue (XMLConfig.MESSAGESESSIONID, message);
	}

	private Chatroom getChatroom (CommandParams params) throws CommandException {
		String id = (String) params.getParameter ("id");
		// The id must be a decimal integer; text that does not parse is reported as not found, the
		// same as an unknown id.
		if (id == null || id.equals ("")) throw new CommandException (Conf.CHATROOMIDMISSING);
		try {
			return ChatroomManager.getInstance().getChatroom (Integer.parseInt (id));
		}
		catch (NumberFormatException e) {
			throw new CommandException (Conf.CHATROOMNOTFOUND);
		}
		catch (ChatException e) {
			throw new CommandException (e.getMessage());
		}
	}

	private String openChatroom (CommandParams params) throws CommandException {
		String name = (String) params.getParameter ("name");
		String subject = (String) params.getParameter ("subject");
		// Name and subject are required here; UPDATECHATROOM takes neither as required.
		if (name == null || name.equals ("")) throw new CommandException (Conf.CHATROOMNAMEMISSING);
		if (subject == null || subject.equals ("")) throw new CommandException (Conf.CHATROOMSUBJECTMISSING);
		ChatroomParams roomParams = new ChatroomParams();
		roomParams.setName (name);
		String maxusers = (String) params.getParameter ("maxusers");
		// Max users and mode are set only at opening; the other settings go through setParams,
		// which UPDATECHATROOM uses too.
		if (maxusers != null && !maxusers.equals ("")) roomParams.setMaxUsers (toInt (maxusers));
		String mode = (String) params.getParameter ("mode");
		if (mode != null && !mode.equals ("")) roomParams.setMode (mode);
		setParams (roomParams, params);
		ChatroomManager.getInstance().openChatroom (roomParams);
		return Conf.CHATROOMOPENED;
	}

	/**
	 * Sets the chatroom params that are given; the filters are the ones whose id is among the params.
	 */
	private void setParams (ChatroomParams roomParams, CommandParams params) throws CommandException {
		String value = (String) params.getParameter ("subject");
		if (value != null && !value.equals ("")) roomParams.setSubject (value);
		value = (String) params.getParameter ("history");
		if (value != null && !value.equals ("")) roomParams.setHistory (toInt (value));
		value = (String) params.getParameter ("refreshlimit");
		if (value != null && !value.equals ("")) roomParams.setRefreshLimit (toInt (value));
		value = (String) params.getParameter ("refreshmodel");
		if (value != null && !value.equals ("")) roomParams.setRefreshModel (toInt (value));
		value = (String) params.getParameter ("private");
		// Any value other than YES, in any case, turns private messages off; for example no or 1
		// both do.
		if (value != null && !value.equals ("")) roomParams.setPrivateStatus (value.equalsIgnoreCase ("YES"));
		value = (String) params.getParameter ("language");
		if (value != null && !value.equals ("")) roomParams.setLanguage (value);
		Vector moderators = (Vector) params.getParameter ("moderatorlist");
		// The moderator list param is a Vector and replaces the list whole when present.
		if (moderators != null) roomParams.setModerators (moderators);
		Vector filters = new Vector();
		for (int i = 0; i < XMLConfig.FILTERS.size(); i++) {
			Filter filter = (Filter) XMLConfig.FILTERS.elementAt(i);
			// A filter is enabled when any param is present under its id, even an empty one; the
			// order follows XMLConfig.FILTERS, not the request.
			if (params.getParameter (filter.getID()) != null) filters.addElement (filter);
		}
		roomParams.setFilters (filters);
	}

	private int toInt (String value) throws CommandException {
		try {
			// Surrounding spaces are allowed: " 30 " gives 30, while "30s" gives INVALIDCOMMAND.
			return Integer.parseInt (value.trim());
		}
		catch (NumberFormatException e) {
			throw new CommandException (Conf.INVALIDCOMMAND);
		}
	}

	/**
	 * The system commands : settings and moderators.
	 */
	private String system (String action, CommandParams params) throws CommandException {
		if (action.equals ("BACKUP")) {
			try {
				// Writes the current settings to the path in XMLConfig.BACKUPFILE; any failure is
				// reported as SYSTEMERROR.
				XMLConfig.save (XMLConfig.BACKUPFILE);
			}
			catch (Exception e) {
				throw new CommandException (Conf.SYSTEMERROR);
			}
			return Conf.BACKUPDONE;
		}
		if (action.equals ("UPDATESYSTEM")) {
			String value = (String) params.getParameter ("timeout");
			// Only params that are present change anything. An empty timeout fails toInt with
			// INVALIDCOMMAND, while the string settings below store an empty value as given.
			if (value != null) XMLConfig.TIMEOUT = toInt (value);
			if (params.getParameter ("backupfile") != null) XMLConfig.BACKUPFILE = (String) params.getParameter ("backupfile");
			if (params.getParameter ("logfolder") != null) XMLConfig.LOGFOLDER = (String) params.getParameter ("logfolder");
			if (params.getParameter ("systemlogin") != null) XMLConfig.SYSTEMLOGIN = (String) params.getParameter ("systemlogin");
			if (params.getParameter ("systememail") != null) XMLConfig.SYSTEMEMAIL = (String) params.getParameter ("systememail");
			if (params.getParameter ("cookieid") != null) XMLConfig.COOKIEID = (String) params.getParameter ("cookieid");
			if (params.getParameter ("license") != null) XMLConfig.LICENSE = (String) params.getParameter ("license");
			if (params.getParameter ("usersessionid") != null) XMLConfig.USERSESSIONID = (String) params.getParameter ("usersessionid");
			if (params.getParameter ("transcriptimpl") != null) XMLConfig.TRANSCRIPTIMPL = (String) params.getParameter ("transcriptimpl");
			if (params.getParameter ("defaultlanguage") != null) XMLConfig.DEFAULTLANGUAGE = (String) params.getParameter ("defaultlanguage");
			value = (String) params.getParameter ("systempassword");
			// The password changes only when the update param is also present, and it is kept as
			// an MD5 hex digest, the form the settings file holds.
			if (params.getParameter ("update") != null && value != null) XMLConfig.SYSTEMPASSWORD = new MD5().doDigest (value);
			return Conf.XMLCONFIGUPDATED;
		}
		String login = (String) params.getParameter ("moderatorlogin");
		String password = (String) params.getParameter ("moderatorpassword");
		String email = (String) params.getParameter ("moderatoremail");
		// All three moderator actions need the current login, which is the key in
		// XMLConfig.MODERATORS.
		if (login == null || login.equals ("")) throw new CommandException (Conf.USERNAMEMISSING);
		InternalUser moderator = (InternalUser) XMLConfig.MODERATORS.get (login);
		if (action.equals ("ADDMODERATOR")) {
			if (moderator != null) throw new CommandException (Conf.NAMENOTAVAILABLE);
			// The password is stored as a digest; with no password param it stays null, which save
			// writes as an empty attribute.
			XMLConfig.MODERATORS.put (login, new InternalUser (login, password == null ? null : new MD5().doDigest (password), email));
			return Conf.MODERATORADDED;
		}
		if (moderator == null) throw new CommandException (Conf.NAMENOTFOUND);
		if (action.equals ("REMOVEMODERATOR")) {
			XMLConfig.MODERATORS.remove (login);
			return Conf.MODERATORREMOVED;
		}
		// UPDATEMODERATOR : what is not given stays
		String newlogin = (String) params.getParameter ("moderatornewlogin");
		if (newlogin == null || newlogin.equals ("")) newlogin = login;
		if (!newlogin.equals (login) && XMLConfig.MODERATORS.containsKey (newlogin)) throw new CommandException (Conf.NAMENOTAVAILABLE);
		// Missing params keep the old values: no password keeps the digest, and a missing or empty
		// email keeps the email. An empty password param is digested like any other.
		moderator.update (newlogin, password == null ? moderator.getPassword() : new MD5().doDigest (password), email == null || email.equals ("") ? moderator.getEmail() : email);
		// The entry is re-keyed by removing the old login and putting the new one; with an
		// unchanged login this just puts it back.
		XMLConfig.MODERATORS.remove (login);
		XMLConfig.MODERATORS.put (newlogin, moderator);
		return Conf.MODERATORUPDATED;
	}

} // END CLASS
