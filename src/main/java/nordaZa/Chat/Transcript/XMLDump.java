/*
 * Writes a chatroom transcript as indented XML: a TRANSCRIPT root carrying the generation date, an
 * empty CHATROOM element whose attributes describe the room, then one MSG element per message.
 * Each MSG holds date, sender and recipient as attributes and the text as content. SAX events are
 * fed to a Xerces XMLSerializer over a stream opened on a path checked to stay inside the log
 * folder.
 */
package nordaZa.Chat.Transcript;

import nordaZa.Chat.ChatException;
import nordaZa.Chat.Chatroom;
import nordaZa.Chat.Msg;
import nordaZa.Util.XMLConfig;
import nordaZa.Util.XMLPropertyResourceBundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.xml.sax.ContentHandler;
import org.xml.sax.helpers.AttributesImpl;

/**
 * The Transcript Generator which outputs the chatroom to a XML file.
 */
public class XMLDump extends Dump { /////////////////////START CLASS

	////////////////////CONSTRUCTORS
	public XMLDump () {
		this._id = "xml_dump";
		this._name = "XML Dump";
		this._description = "XML file dump";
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
		FileOutputStream fos = null;
		// Used only in the failure trace; the file itself is opened through resolveLogFile.
		String logfile = XMLConfig.LOGFOLDER + XMLConfig.SEPARATOR + filename;
		try {
			XMLPropertyResourceBundle bundle = (XMLPropertyResourceBundle) XMLConfig.RESOURCES.get(room.getParams().getLanguage());
			String encoding = bundle.getString ("global.encoding");
			// Falls back to ISO-8859-1 when the bundle gives no encoding.
			if (encoding == null) encoding = "ISO-8859-1";		
			OutputFormat of = new OutputFormat ("XML",encoding,true);
			of.setIndent (1);
			of.setIndenting (true);
			fos = new FileOutputStream (resolveLogFile (filename));
			XMLSerializer serializer = new XMLSerializer (fos,of);
			String line = "";
			Vector chatvector = room.getChat();
			Msg message = null;
			SimpleDateFormat format = new SimpleDateFormat (bundle.getString ("chatroom.date.format"));
			ContentHandler hd = serializer.asContentHandler();
			// Events must be balanced: startDocument, the TRANSCRIPT start, its children, then the
			// matching ends in reverse order.
			hd.startDocument();
			AttributesImpl atts = new AttributesImpl();
			atts.addAttribute ("","","DATE", "CDATA", format.format (new Date()));
			hd.startElement ("","","TRANSCRIPT",atts);

			// One attribute list is reused for every element, so it is cleared before each new
			// set.
			atts.clear();
			atts.addAttribute ("","","DATE","CDATA" , format.format (room.getDate()));
			atts.addAttribute ("","","NAME","CDATA" , room.getParams().getName());
			atts.addAttribute ("","","SUBJECT","CDATA" , room.getParams().getSubject());
			atts.addAttribute ("","","LANGUAGE","CDATA" , room.getParams().getLanguage());
			Vector vector = room.getParams().getModerators();
			if (vector != null && vector.size() > 0) {
				for (int i = 0; i < vector.size(); i++) {
					line += vector.elementAt(i) + ",";
				}
				// Same joining as the text dump: a,b; with no moderators the attribute is empty.
				line = line.substring (0, line.length() - 1);
			}
			atts.addAttribute ("","","MODERATORS","CDATA" , line);
			hd.startElement ("", "", "CHATROOM", atts);
			// CHATROOM is closed at once, so messages are its siblings under TRANSCRIPT, not its
			// children.
			hd.endElement ("", "", "CHATROOM");
			for (int i = 0; i < chatvector.size(); i++) {
				atts.clear();
				message = (Msg) chatvector.elementAt(i);
				atts.addAttribute ("","","DATE","CDATA" , format.format (message.getDate()));
				atts.addAttribute ("","","FROM","CDATA" , message.getFrom());
				atts.addAttribute ("","","TO","CDATA" , message.getTo());
				hd.startElement ("", "", "MSG", atts);
				char[] c = message.getMsg().toCharArray();
				// Passing the text as character data lets the serializer escape markup characters
				// such as < and &.
				hd.characters (c, 0, c.length);
				hd.endElement ("", "", "MSG");
			}
			hd.endElement ("","","TRANSCRIPT");
			hd.endDocument();
			// Closing here, inside the try, means a close failure is reported like any other
			// error.
			fos.close();
			trace (1, "Chatroom " + room.getParams().getName() + " transcripted as " + filename + "(XMLDump)");
		}
		catch (Exception ioe) {
			try {
				if (fos != null) fos.close();
			}
			catch (IOException e) {
			}
			trace (1, "Cannot transcript (XMLDump) (" + logfile +") : " + ioe.getMessage());
			throw new ChatException (ioe.getMessage());
		}
		return null;
	}

	/**
	 * Builds the transcript path and checks that it stays inside the log folder.
	 */
	private String resolveLogFile (String filename) throws IOException {
		String path = XMLConfig.LOGFOLDER + XMLConfig.SEPARATOR + filename;
		String basePath = new File ("" + XMLConfig.LOGFOLDER + XMLConfig.SEPARATOR).getCanonicalPath();
		if (!basePath.endsWith (File.separator)) basePath += File.separator;
		if (!new File (path).getCanonicalPath().startsWith (basePath)) {
			throw new IOException ("Invalid transcript filename : " + filename);
		}
		return path;
	}

} // END CLASS
