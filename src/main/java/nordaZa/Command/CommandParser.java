/*
 * Turns one line of user input into a canonical action name and a set of named parameters. parse
 * splits off the first word, maps it through the alias table with resolveAlias, then fills
 * CommandParams according to the action, using parseParams for positional word lists. Callers set
 * the command and, where needed, the room id before parse, then read getAction and getParams.
 * Parameters accumulate in the same CommandParams across calls, so values from an earlier parse
 * remain.
 */
package nordaZa.Command;

import nordaZa.Util.Conf;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Parses a client command into an action and its parameters.
 */
public class CommandParser { /////////////////////START CLASS

	////////////////////VARIABLES
	private String _command = "";
	private String _action = "";
	/**
	 * Sent as the "id" parameter for room-scoped actions; stays -1 unless setRoomID is called
	 * before parse.
	 */
	private int _roomId = -1;
	private CommandParams _params = null;
	// the list of alias. This array is used to find the real command
	public static final String[][] alias = new String[][]{{"LOGOUT","BYE","EXIT"},
														  {"QUIT", "Q"},
														  {"REFRESH","R"},
														  {"HELP","H"},
														  {"MODERATORHELP","MODHELP", "MH"},
														  {"SYSTEMHELP","SYSHELP","SH"},
														  {"CHAT","SENDTO","C","S"},
														  {"CLEARCHATROOM","CLEAN"},
														  {"CLOSECHATROOM","CLOSE"},
														  {"OPENCHATROOM","OPEN"},
														  {"KICKOFF","KICK"},
														  {"BAN"},
														  {"CLEAR","CLEARBLACKLIST"},
														  {"GENERATETRANSCRIPT","TRANSCRIPT"},
														  {"BACKUP"},
														  {"ADDMODERATOR", "AM"},
														  {"UPDATEMODERATOR", "UM"},
														  {"REMOVEMODERATOR", "RM"},
														  {"TIME"},
														 };

	//////////////////////////////METHODS

	/**
	 * Default constructor
	 */
	public CommandParser () {
		_params = new CommandParams();
	}

	/**
	 * Sets the command param
     * @param command command
	 */
	public void setCommand (String command) {
		this._command = command;
	}

    public void setRoomID (int roomId) {
        this._roomId = roomId;
    }

	/**
	 * Returns the params
     * @returns params
	 */
	public CommandParams getParams () {
		return _params;
	}

	/**
	 * Parses the raw string command to extract the action and its params
     * @returns NULL, an exception is thrown if the command is unknown
	 */
	public String parse () throws CommandException {
		// Null or blank input is reported as an unknown command.
		if (_command == null || _command.trim().equals ("")) throw new CommandException(Conf.UNKNOWNCOMMAND); // no input
		_command = _command.trim();
		// we try to separate the first token (command) from the rest of the user input
		// each should be separated by SPACE
		int firstTokenIdx = _command.indexOf (" ");
		int secondTokenIdx = -1;
		// The action word is upper-cased, so commands are case-insensitive while arguments keep
		// their case.
		if (firstTokenIdx != -1) {
			// there is more than the command in the input String (arguments)
			_action = resolveAlias (_command.substring (0, firstTokenIdx).toUpperCase());
		}
		else {
			// the input String contains only the command
			_action = resolveAlias (_command.toUpperCase());
		}
		// For "c bob hi there", the spaces sit at 1 and 5, giving to = bob and msg = hi there; "c
		// bob" alone sets neither parameter.
		if (_action.equals ("CHAT")) {
			secondTokenIdx = _command.indexOf (" ", firstTokenIdx+1);
			if (firstTokenIdx != -1 && secondTokenIdx != -1) {
				// the CHAT command is formated like this : CHAT <username> <message to send>	
				String to = _command.substring (firstTokenIdx+1, secondTokenIdx);
				String msg = _command.substring (secondTokenIdx+1, _command.length());
				_params.setParameter ("to", to);
				_params.setParameter ("msg", msg);
			}
		}
		else if (_action.equals ("HELP") || _action.equals ("MODERATORHELP") || _action.equals ("SYSTEMHELP")) {
			// this action does not require any param but a command
			if (firstTokenIdx != -1) {
				// Everything after the first space is the help topic, spaces included.
				_params.setParameter ("command", _command.substring (firstTokenIdx+1, _command.length()));
			}
		}
		else if (_action.equals ("GENERATETRANSCRIPT")) {
			// The id is stored as a string, "-1" when no room was set.
			_params.setParameter ("id", "" + _roomId);
			// this action require a filename but it's optional
			if (firstTokenIdx != -1 && firstTokenIdx+1 < _command.length()) {
				_params.setParameter ("filename", _command.substring (firstTokenIdx+1, _command.length()));
			}
		}
		else if (_action.equals ("CLEARCHATROOM")) {
			_params.setParameter ("id", "" + _roomId);
		}
		else if (_action.equals ("CLOSECHATROOM")) {
			_params.setParameter ("id", "" + _roomId);
		}
		else if (_action.equals ("KICKOFF") || _action.equals ("BAN")) {
            _params.setParameter("id", ""+_roomId);
			// Positional words: "KICK bob spam now" sets username bob and reason spam; the extra
			// word is dropped, so a reason is a single word.
			String[] names = new String [] {"username", "reason"};
			if (firstTokenIdx != -1) {
				parseParams (_command.substring (firstTokenIdx+1, _command.length()), names);
			}
		}
		else if (_action.equals ("CLEAR")) {
			_params.setParameter ("id", "" + _roomId);
		}
		else if (_action.equals ("OPENCHATROOM")) {
			//OPEN <NAME> <SUBJECT> <MAXUSERS> <HISTORY> <MODE> <REFRESHLIMIT> <REFRESHMODEL> <PRIVATE> <LANGUAGE> <HTMLFILTER> <URLFILTER> <MODERATORLIST>
			String[] names = new String[] {"name","subject","maxusers","history","mode","refreshlimit","refreshmodel","private","language","filter_html","filter_url","-moderatorlist"};
			if (firstTokenIdx != -1) {
				parseParams (_command.substring (firstTokenIdx+1, _command.length()), names);
			}
		}
		else if (_action.equals ("ADDMODERATOR")) {
			String[] names = new String [] {"moderatorlogin", "moderatorpassword","moderatoremail"};
			if (firstTokenIdx != -1) {
				parseParams (_command.substring (firstTokenIdx+1, _command.length()), names);
			}
		}
		else if (_action.equals ("UPDATEMODERATOR")) {
			String[] names = new String [] {"moderatorlogin", "moderatornewlogin", "moderatorpassword","moderatoremail"};
			if (firstTokenIdx != -1) {
				parseParams (_command.substring (firstTokenIdx+1, _command.length()), names);
			}			
		}
		else if (_action.equals ("REMOVEMODERATOR")) {
			if (firstTokenIdx != -1 && firstTokenIdx+1 < _command.length()) {
				// The whole remainder is taken as the login, spaces included.
				_params.setParameter ("moderatorlogin", _command.substring (firstTokenIdx+1, _command.length()));
			}
		}
		// Always null; results are read through getAction and getParams.
		return null;
	}

	/**
	 * Maps params to tokens contained in the input. This is used when arguments of the input command do not follow a specific
	 * template. With this method, you can handle something like <ARG1> <ARG2> ... <ARG5> / <ARG2> <ARG3> ... <ARG5> etc...
     * @param tokens token
     * @param names names
	 */
	private void parseParams (String tokens, String[] names) {
		// Runs of spaces count as one separator, and words past the end of names are ignored.
		StringTokenizer st = new StringTokenizer (tokens, " ");
		for (int i = 0; st.hasMoreTokens() && i < names.length; i++) {
			// Arguments is a coma separated list of args (moderator list for example)
			if (names[i].startsWith ("-")) {
				String param = names[i].substring (1, names[i].length());
				String str = st.nextToken();
				StringTokenizer st2 = new StringTokenizer (str, ",");
				Vector v = new Vector();
				// ok stays false only when the word holds nothing but commas, such as ",", in
				// which case the raw word becomes the single element.
				boolean ok = false;
				while (st2.hasMoreTokens()) {
					v.addElement (st2.nextToken());
					ok = true;
				}
				if (!ok && str.length() > 0) {
					// If there is only one token... 
					v.addElement (str);
				}
				_params.setParameter (param, v);				
			}
			// Normal param
			else {
				// Fewer words than names leave the later names unset.
				_params.setParameter (names[i], st.nextToken());
			}
		}
	}

	/**
	 * Returns the action
     * @returns action
	 */
	public String getAction () {
		return _action;
	}

	/**
	 * This method translates the user input command to the server command using the 
	 * alias array. This method does not add any param but simply replaces the user command
	 * with the serve command (if there are alias). 
     * @param command the user command
     * @returns the server command
	 */
	private String resolveAlias (String command) throws CommandException {
        // Rows are checked in order; the first entry of a row is the canonical name and the rest
        // are its aliases, so "BYE" resolves to LOGOUT.
        for (int j = 0; j < alias.length; j++) {
            String[] list = alias[j];
            String server = list[0];
            if (command.equals (server)) {
                return server;
            }
            for (int i = 1; i < list.length; i++) {
                if (command.equals (list[i])) {
                    return server;
                }
            }
        }
        // The unknown word is stored in _action before throwing, because the assignment in parse
        // never completes, so getAction reports what was typed.
        _action = command;
        throw new CommandException (Conf.UNKNOWNCOMMAND);
    }

	public static void main (String args[]) {
		CommandParser cp = new CommandParser();
		// Expects the whole command as the first argument, quoted if it has spaces, and prints the
		// parsed action and parameters.
		cp.setCommand (args[0]);
		try {
			cp.parse();
			CommandParams params = cp.getParams();
			String action = cp.getAction();
			System.out.println ("Action:" + action);
			System.out.println ("Params:" + params.toString());
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
} // END CLASS
