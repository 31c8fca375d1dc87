/*
 * Shared constants for the chat server: a version string, integer codes for chatroom refresh
 * models, HTML frame modes and interface modes, reply and status message strings, help text for
 * the chat, moderator and system bots, JSP page names, and numeric XML error codes. The string
 * constants other than VERSION and the JSP names are not final, so any code can reassign them and
 * every later reader sees the new text.
 */
package nordaZa.Util;

public class Conf {
	// Version
	public final static String VERSION="2.5";

	// Le "refresh" des salons de chat
	public final static int REFRESHCONSTANT=1;
	/**
	 * Refresh codes run from 1 to 3 and match the numbers listed in the refreshmodel option of
	 * OPENCHATROOMHELP, so a change here must be made there too.
	 */
	public final static int REFRESHTRACK=2;
	public final static int REFRESHLOAD=3;

	// Les différents modes du HTML dans un salon frame    
	public final static int NONFRAMED=1;
	/**
	 * The mode option of OPENCHATROOMHELP offers frame and interface modes together; frame modes
	 * take 1 to 3 and APPLET and FLASH continue at 4 and 5, so no two modes share a number.
	 */
	public final static int FRAMED=2;
	public final static int BUFFEREDFRAMED=3;

	// Pour les éléments de l'interface MVC
	// Applet java
	public final static int APPLET=4;
	public final static int FLASH=5;

	/*
	 *  Chaine constantes
	 */
	public static String UNKNOWNCOMMAND="UNKNOWN COMMAND";
	/**
	 * Generic replies to a bot command: unrecognised, accepted, refused for this user, or badly
	 * formed.
	 */
	public static String COMMANDOK="COMMAND OK";
	public static String COMMANDNOTALLOWED="COMMAND NOT ALLOWED";
	public static String INVALIDCOMMAND="INVALID COMMAND";
	
	/*
	 * Chaine constantes for help command on chatbot
	 */
	public static String TIMEHELP="TIME : ";
	/**
	 * Each help string gives the command word and its arguments and ends in " : ".
	 */
	public static String CHATHELP="CHAT [recipient] [message] : ";
	public static String REFRESHHELP="REFRESH : ";
	public static String QUITHELP="QUIT : ";
	public static String LOGOUTHELP="LOGOUT : ";
	/**
	 * The command list is written out by hand, so a new chatbot command must also be added here.
	 */
	public static String HELPHELP="HELP [command] : "+"TIME"+", "+"CHAT"+", "+"REFRESH"+", "+"QUIT"+", "+"LOGOUT"; 
	
	/*
	 * Chaine constantes for help command on moderatorbot
	 */
	public static String GENERATETRANSCRIPTHELP="GENERATETRANSCRIPT [filename] : ";
	/**
	 * Mode names and refresh numbers are typed in as text rather than built from the int constants
	 * above, so they must be kept in step with them by hand.
	 */
	public static String OPENCHATROOMHELP="OPENCHATROOM [name] [subject] (maxusers) (history) (mode="+
																																						"FRAMED|"+"BUFFEREDFRAMED|"+
																																						"APPLET|"+
																																						"FLASH"+") (refreshlimit>=1) (refreshmodel="+
																																						"1-CONSTANT|"+"2-TRACK|"+"3-LOAD"+") (private=YES|NO) "+
																																						"(language) (filterid=filter_html) (filterid=filter_url) (moderatorsid=name1,name2)"+" : ";
	public static String CLEARCHATROOMHELP="CLEARCHATROOM : ";
	public static String CLOSECHATROOMHELP="CLOSECHATROOM : ";
	public static String KICKOFFHELP="KICKOFF [username] (reason) : ";
	public static String BANHELP="BAN [username] (reason) : ";
	public static String CLEARHELP="CLEAR : ";
	/**
	 * The list of moderator commands is written by hand and must follow any new or renamed
	 * command.
	 */
	public static String MODERATORHELPHELP="MODERATORHELP [command] : "+
																							"KICKOFF"+", "+"BAN"+", "+"CLEAR"+", "+"GENERATETRANSCRIPT"+", "+"CLEARCHATROOM"+", "+"CLOSECHATROOM"+", "+"OPENCHATROOM"; 

	/*
	 * Chaine constantes for help command on systembot
	 */
	public static String UPDATESYSTEMHELP="UPDATESYSTEM : ";
	public static String BACKUPHELP="BACKUP : ";
	/**
	 * These three lack the HELP suffix but are help strings too, listed in SYSTEMHELPHELP.
	 */
	public static String ADDMODERATOR="ADDMODERATOR [login] [password] [email] : ";
	public static String REMOVEMODERATOR="REMOVEMODERATOR [login] : ";
	public static String UPDATEMODERATOR="UPDATEMODERATOR [login] [newlogin] (newpassword) (newemail) : ";
	/**
	 * The list of system commands is written by hand, like the other help lists.
	 */
	public static String SYSTEMHELPHELP="SYSTEMHELP [command] : "+
																		"ADDMODERATOR"+", "+"REMOVEMODERATOR"+", "+"UPDATEMODERATOR"+", "+"BACKUP"+", "+"UPDATESYSTEM";

	/*
	 * Chaine constantes exception
	 */
	public static String CLOSED="CHATROOM CLOSED";
	/**
	 * Status and error texts; CLOSED and CHATROOMCLOSED hold the same text "CHATROOM CLOSED", so a
	 * receiver comparing text alone cannot tell them apart.
	 */
	public static String NOVACANCIES="CHATROOM FULL";
	public static String NAMENOTAVAILABLE="NAME NOT AVAILABLE";
	public static String NAMENOTFOUND="NAME NOT FOUND";
	public static String INVALIDNAME="INVALID NAME";
	public static String KICKEDOFF="KICKED OFF";
	public static String BANNED="BANNED";
	public static String IPREMOVED="IP REMOVED";
	public static String MODERATORADDED="MODERATOR ADDED";
	public static String MODERATORREMOVED="MODERATOR REMOVED";
	public static String MODERATORUPDATED="MODERATOR UPDATED";
	public static String CANNOTKICKOFFORBAN="CANNOT KICKOFF OR BAN";
	public static String MODERATORUSERJOINED="MODERATOR USER JOINED";
	public static String SYSTEMUSERJOINED="SYSTEM USER JOINED";
	public static String ACCESSDENIED="ACCESS DENIED";
	public static String CHATROOMNAMEMISSING="CHATROOMNAME MISSING";
	public static String CHATROOMSUBJECTMISSING="CHATROOMSUBJECT MISSING";
	public static String CHATROOMIDMISSING="CHATROOMID MISSING";
	public static String CHATROOMNOTFOUND="CHATROOM NOT FOUND";
	public static String TRANSCRIPTFAILED="TRANSCRIPT FAILED";
	public static String USERNAMEMISSING="USERNAME MISSING";
	public static String SYSTEMERROR="SYSTEMERROR";
	public static String BACKUPDONE="BACKUP DONE";
	public static String CHATROOMOPENED="CHATROOM OPENED";
	public static String CHATROOMUPDATED="CHATROOM UPDATED";
	public static String CHATROOMCLEARED="CHATROOM CLEARED";
	public static String CHATROOMCLOSED="CHATROOM CLOSED";
	public static String CHATROOMTRANSCRIPTED="CHATROOM TRANSCRIPTED";
	public static String CHATROOMBLACKLISTCLEARED="CHATROOM BLACKLIST CLEARED";
	public static String XMLCONFIGUPDATED="XMLCONFIG UPDATED";

	/**
	 * Page names are bare file names; code that forwards to them supplies any folder.
	 */
	public final static String  JSPSYSTEMLOGIN="index.jsp";
	public final static String  JSPMENU="menu.jsp";
	public final static String  JSPOPENCHATROOM="open.jsp";
	public final static String  JSPMANAGECHATROOM="chatroom.jsp";
	public final static String  JSPROOM="room.jsp";
	public final static String  JSPROOMCONTENT="text.jsp";
	public final static String  JSPUSERLOGIN="login.jsp";


	// Les differentes erreurs XMLs
	public final static int XMLSERVERERROR=0;
	public final static int XMLLOGINFAILED=1;
	public final static int XMLLOGINMODULEMISSING=2;
	public final static int XMLCANNOTCHAT=3;
	public final static int XMLUNKNOWNACTION=4;
	public final static int XMLPARAMETERMISSING=5;

	/**
	 * Prefixes every message with this class's name and passes the level through to Debug.log
	 * unchanged.
	 */
	private static void log(int level,String message) {
		Debug.log(level,"nordaZa.Util.Conf : ",message);
	}
}
