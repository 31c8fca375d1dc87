/*
 * Turns links in chat text into HTML anchors by running one scanning pass per scheme prefix, each
 * over the previous pass's output. A link runs from its prefix to the next space, line feed or
 * CR-LF pair, or to the end of the text.
 */
package nordaZa.Chat.Filter;

/**
 * The Filter converting URL and MAILTO into hyperlinks.
 */
public class URLFilter extends Filter { /////////////////////START CLASS

	////////////////////CONSTRUCTORS
	public URLFilter () {
		_id = "filter_url";
		_name = "URL Converter";
		_description = "Replaces http://, https://, ftp://, news://, file:// and mailto: by respective hyperlink.";
	}
	//////////////////////////////METHODS

	/**
	 * Initializes the field variables and context specific information.
	 */
	public void init () {
	}

	/**
	 * Replaces every http://, https://, ftp://, news://, file:// and mailto: url in the input text
	 * by an hyperlink.
	 */
	public String process (String text) {
		// Null and empty input come back unchanged.
		if (text == null || text.length() == 0) return text;
		String temp = convertLinks (text, "http://");
		temp = convertLinks (temp, "https://");
		temp = convertLinks (temp, "ftp://");
		temp = convertLinks (temp, "news://");
		temp = convertLinks (temp, "file://");
		temp = convertLinks (temp, "mailto:");		
		return temp;
	}

	/**
	 * Wraps every occurrence of the pattern, up to the next space or line break, into an hyperlink.
	 */
	private String convertLinks (String text, String pattern) {
		StringBuffer sb = new StringBuffer();
		int textlen = text.length();
		int lastend = 0;
		// Only a plain space ends a link here; tabs and other whitespace stay inside it.
		char separator  = 32; // SPACE
		int curhttpidx = 0;
		int i = 0;
		while ((curhttpidx = text.indexOf (pattern, lastend)) >= 0) {
			 i = curhttpidx + pattern.length();
			while (i < textlen) {
				char c = text.charAt (i);
				// A lone carriage return does not end the link; only one followed by a line feed
				// does.
				if (c == separator || 
					c == '\n' || 
					c == '\r' && i < textlen-1 && text.charAt (i+1) == '\n') break;
				i++;
			}
			sb.append (text.substring (lastend, curhttpidx));
			sb.append ("<a class=\"urlfilter\" href =\"");
			sb.append (text.substring (curhttpidx, i));
			sb.append ("\" target=\"_blank\">");
			sb.append (text.substring (curhttpidx, i));
			sb.append ("</a>");
			lastend = i;
		}
		sb.append (text.substring (lastend, textlen));
		return sb.toString();
	}

} // END CLASS
