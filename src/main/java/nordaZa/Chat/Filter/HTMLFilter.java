/*
 * Filter that makes HTML typed into messages show as plain characters by replacing the markup
 * characters with entities; it needs no setup, so init is empty.
 */
package nordaZa.Chat.Filter;

/**
 * The Filter showing typed HTML as text.
 */
public class HTMLFilter extends Filter { /////////////////////START CLASS

	////////////////////CONSTRUCTORS
	public HTMLFilter () {
		_id = "filter_html";
		_name = "HTML Filter";
		_description = "Replaces & < > \" by their entities.";
	}
	//////////////////////////////METHODS

	/**
	 * Initializes the field variables and context specific information.
	 */
	public void init () {
	}

	/**
	 * Escapes & < > and " in the input text.
	 */
	public String process (String text) {
		if (text == null) return text;
		// & is replaced first so that the & of the entities added next is not escaped again; for
		// example a<b becomes a&lt;b, not a&amp;lt;b.
		return text.replace ("&", "&amp;").replace ("<", "&lt;").replace (">", "&gt;").replace ("\"", "&quot;");
	}

} // END CLASS
