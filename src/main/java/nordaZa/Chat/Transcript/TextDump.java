/*
 * Writes a chatroom transcript as plain text: a generation timestamp line, a room line, a
 * moderators line, a blank line, then one line per message. Every date uses the pattern from the
 * room language's resource bundle. The target file is resolved under the log folder and rejected
 * if it escapes it.
 */
package nordaZa.Chat.Transcript;

import nordaZa.Chat.ChatException;
import nordaZa.Chat.Chatroom;
import nordaZa.Chat.Msg;
import nordaZa.Util.XMLConfig;
import nordaZa.Util.XMLPropertyResourceBundle;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * The Transcript Generator which outputs the chatroom to a text file.
 */
public class TextDump extends Dump { /////////////////////START CLASS

	////////////////////CONSTRUCTORS
	public TextDump () {
		this._id = "text_dump";
		this._name = "TEXT";
		this._description = "Text file dump.";
	}
	//////////////////////////////METHODS

	/**
	 * Initializes the field variables and context specific information.
	 */
	public void init () {
	}

	/**
	 * Generates the Transcript.
	 */
	public String process (Chatroom room, String filename) throws ChatException {
		// Both arguments are required; the failure is logged and raised as a ChatException.
		if (room == null || filename == null) {
			trace (1, "Cannot transcript : Chatroom or filename missing");
			throw new ChatException ("Chatroom or filename missing");
		}
		XMLPropertyResourceBundle bundle = (XMLPropertyResourceBundle) XMLConfig.RESOURCES.get(room.getParams().getLanguage());
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile (resolveLogFile (filename), "rw");
			// The "rw" mode reuses an existing file, so it is truncated to avoid leftover bytes
			// from a longer earlier transcript.
			raf.setLength (0);
			String line = "";
			Vector chatvector = room.getChat();
			Msg message = null;
			SimpleDateFormat format = new SimpleDateFormat (bundle.getString ("chatroom.date.format"));
			line = "TRANSCRIPT generated on : " + format.format (new Date()) + "\n";
			// writeBytes keeps only the low eight bits of each char, so characters outside Latin-1
			// are altered in the file.
			raf.writeBytes (line);
			
			line = "CHATROOM : " + room.getParams().getName() + "/" + room.getParams().getSubject() + "/" + room.getParams().getLanguage() + "/" + format.format (room.getDate()) + "\n";
			raf.writeBytes (line);
			line = "MODERATORS : ";
			Vector vector = room.getParams().getModerators();
			if (vector != null && vector.size() > 0) {
				for (int i = 0; i < vector.size(); i++) {
					line += vector.elementAt(i) + ",";
				}
				// Drops the trailing comma: moderators a and b give "MODERATORS : a,b".
				line = line.substring (0, line.length() - 1);
			}
			raf.writeBytes (line + "\n\n");

			for (int i = 0; i < chatvector.size(); i++) {
				message = (Msg) chatvector.elementAt(i);
				line = format.format (message.getDate()) + " : " + message.getFrom() + " TO " + message.getTo() + " - " + message.getMsg() + "\n";
				raf.writeBytes (line);
			}
		}
		catch (IOException ioe) {
			// I/O failures, including a rejected filename, surface as a ChatException carrying the
			// original message.
			throw new ChatException (ioe.getMessage());
		}
		finally {
			try {
				if (raf != null) {
					raf.close();
					trace (1, "Chatroom " + room.getParams().getName() + " transcripted as " + filename + "(TextDump)");
				}
			}
			catch (IOException ioe) {
				trace (1, "Cannot close transcript : " + ioe.getMessage());
			}
		}
		// Always returns null; the result is the file itself.
		return null;
	}

	/**
	 * Builds the transcript path and checks that it stays inside the log folder.
	 */
	private String resolveLogFile (String filename) throws IOException {
		String path = XMLConfig.LOGFOLDER + XMLConfig.SEPARATOR + filename;
		String basePath = new File ("" + XMLConfig.LOGFOLDER + XMLConfig.SEPARATOR).getCanonicalPath();
		// Ending the base with a separator stops a sibling folder that shares the prefix, such as
		// logs2 next to logs, from passing the check.
		if (!basePath.endsWith (File.separator)) basePath += File.separator;
		if (!new File (path).getCanonicalPath().startsWith (basePath)) {
			throw new IOException ("Invalid transcript filename : " + filename);
		}
		return path;
	}

} // END CLASS
