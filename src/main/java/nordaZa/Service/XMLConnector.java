package nordaZa.Service;

import nordaZa.Chat.ChatException;
import nordaZa.Chat.Chatroom;
import nordaZa.Chat.ChatroomManager;
import nordaZa.Chat.ChatroomUser;
import nordaZa.Chat.Msg;
import nordaZa.Util.Conf;
import nordaZa.Util.Debug;
import nordaZa.Util.XMLConfig;
import nordaZa.Util.XMLPropertyResourceBundle;

import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.xerces.dom.DOMImplementationImpl;
import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

public class XMLConnector
{
  /**
   * Class name loaded by reflection through getLoginInstance on every LOGIN request, so changing
   * it takes effect on the next login without rebuilding this object.
   */
  private String loginModule = "nordaZa.Service.UserLogin";
  /**
   * Passed to OutputFormat in serialize, so it sets both the encoding declared in the XML header
   * and the characters the serializer must escape.
   */
  private String xmlEncoding = "UTF-8";
  /**
   * When non-null, the matching builder puts an xml-stylesheet instruction with this href before
   * the root element; null means no instruction. The languages and resources builders never add
   * one.
   */
  private String xslGetManager = null;
  /**
   * Shared by both xmlGetChat variants, so the full and the "newonly" chat responses use the same
   * stylesheet.
   */
  private String xslGetChat = null;
  private String xslGetChatroom = null;
  private String xslError = null;

  /**
   * Created in init; the REFRESH, CHAT, LOGOUT and QUIT actions all go through it, and on
   * REFRESH/CHAT a null result from its execute means success.
   */
  private UserProcessor userProcessor = null;
  /**
   * When true, each document is built with a DOCTYPE whose root name matches the root element and
   * whose system id is a fixed file such as "chat.dtd"; when false the output has no DOCTYPE.
   */
  private boolean dtdEnabled = false;

  public XMLConnector() {
    init();
  }

  /**
   * Replaces userProcessor, so calling it again after construction discards the previous processor
   * and any state it held.
   */
  public void init() {
    userProcessor = new UserProcessor();
    trace(0, this.getClass().getName() + " Initialized");
  }

  public void setXMLEncoding(String xml) {
    xmlEncoding = xml;
  }

  public void setLoginModule(String module) {
    loginModule = module;
  }

  public void setXSLGetManager(String xsl) {
    xslGetManager = xsl;
  }

  public void setXSLGetChat(String xsl) {
    xslGetChat = xsl;
  }

  public void setXSLError(String xsl) {
    xslError = xsl;
  }

  public void setXSLGetChatroom(String xsl) {
    xslGetChatroom = xsl;
  }

  public void setDTDEnabled(boolean dtdEnabled) {
    this.dtdEnabled = dtdEnabled;
  }

  public String execute(HttpServletRequest req, HttpSession session) {
    try {
      String todo = req.getParameter("todo");
      if((todo != null) && !todo.equals("")) {
        todo = todo.toUpperCase();
        if(todo.equals("MANAGER")) {
          return xmlGetManager();
        }
        else if(todo.equals("CHATROOM")) {
          // The id must parse as an int: "abc" returns an error carrying the NumberFormatException
          // message, with the same XMLPARAMETERMISSING code as a missing id.
          String boardparam = req.getParameter("id");
          if((boardparam != null) && !boardparam.equals("")) {
            int boardid = -1;
            try {
              boardid = Integer.parseInt(boardparam);
            }
            catch (NumberFormatException e) {
              return xmlError(e.getMessage(), Conf.XMLPARAMETERMISSING);
            }
            return xmlGetChatroom(boardid);
          }
          else {
            return xmlError("id parameter missing", Conf.XMLPARAMETERMISSING);
          }
        }
        else if(todo.equals("LANGUAGES")) {
          return xmlGetLanguages();
        }
        else if(todo.equals("RESOURCE")) {
          String language = req.getParameter("language");
          if((language != null) && !language.equals("")) {
            return xmlGetResource(language);
          }
          else {
            return xmlError("language parameter missing", Conf.XMLPARAMETERMISSING);
          }
        }
        else if(todo.equals("LOGIN")) {
          // A new Login instance is built for every LOGIN request; null means the class could not
          // be loaded or built, or is not a Login subclass.
          Login login = getLoginInstance(loginModule);
          if(login != null) {
            // A non-null doLogin result counts as success; only then is the user read back from
            // the session for the chat response.
            if(login.doLogin(req, session) != null) {
              ChatroomUser user = (ChatroomUser) session.getValue(XMLConfig.USERSESSIONID);
              // newonly=true, in any letter case, picks the session-tracked variant that returns
              // only messages after the last delivered index; any other value returns the full
              // history window.
              String newonly = req.getParameter("newonly");
              if((newonly != null) && newonly.equalsIgnoreCase("true")) {
                return xmlGetChat(user, session);
              }
              else {
                return xmlGetChat(user);
              }
            }
            else {
              return xmlError(login.getSysMessage(), Conf.XMLLOGINFAILED);
            }
          }
          else {
            return xmlError(loginModule + " invalid or not found", Conf.XMLLOGINMODULEMISSING);
          }
        }
        else if(todo.equals("REFRESH") || todo.equals("CHAT")) {
          // A null result means the processor accepted the request; anything else makes the
          // response an error carrying the processor's session message.
          if(userProcessor.execute(req, null, session, null) == null) {
            ChatroomUser user = (ChatroomUser) session.getValue(XMLConfig.USERSESSIONID);
            String newonly = req.getParameter("newonly");
            if((newonly != null) && newonly.equalsIgnoreCase("true")) {
              return xmlGetChat(user, session);
            }
            else {
              return xmlGetChat(user);
            }
          }
          else {
            return xmlError(userProcessor.getSysMessage(session), Conf.XMLCANNOTCHAT);
          }
        }
        else if(todo.equals("LOGOUT") || todo.equals("QUIT")) {
          // The processor's result is ignored here, so the chatroom list is returned whether or
          // not the logout succeeded.
          userProcessor.execute(req, null, session, null);
          return xmlGetManager();
        }
        else {
          return xmlError("Unknown action", Conf.XMLUNKNOWNACTION);
        }
      }
      else {
        return xmlError("todo parameter missing", Conf.XMLPARAMETERMISSING);
      }
    }
    catch (Exception e) {
      // Any exception thrown by the processors or builders ends here: only its message is logged,
      // and the caller receives a generic server-error document.
      trace(0, this.getClass().getName() + " " + e.getMessage());
      return xmlError("Server Error", Conf.XMLSERVERERROR);
    }
  }

  // -- PRIVATE : ------------------------------------------
  private String serialize(Document doc) {
    // The third argument turns indenting on; with an indent of 1, line width 0 (no wrapping) and
    // "\n" separators, the output layout is the same on every platform.
    OutputFormat format = new OutputFormat("XML", xmlEncoding, true);
    format.setStandalone(false);
    format.setPreserveSpace(true);
    format.setIndent(1);
    format.setIndenting(true);
    format.setLineWidth(0);
    format.setLineSeparator("\n");
    StringWriter sw = new StringWriter();
    XMLSerializer ser = new XMLSerializer(sw, format);
    // An IOException is only logged, and the method still returns whatever the StringWriter holds
    // at that point.
    try {
      ser.asDOMSerializer();
      ser.serialize(doc);
      sw.close();
    }
    catch (IOException ioe) {
      trace(0, this.getClass().getName() + " " + ioe.getMessage());
    }
    return sw.toString();
  }

  // -- PROTECTED : ----------------------------------------
  protected String xmlError(String msgerror, int code) {
    // Every builder repeats this pattern: the DOCTYPE is created up front and attached only when
    // dtdEnabled is true.
    DocumentType doctype = new DOMImplementationImpl().createDocumentType("ERROR", null, "error.dtd");
    Document doc = null;
    if(dtdEnabled) {
      doc = new DocumentImpl(doctype);
    }
    else {
      doc = new DocumentImpl();
    }
    Element err = doc.createElement("ERROR");
    // The instruction is appended to the document before the root element, so it comes first in
    // document order, where xml-stylesheet must appear.
    if(xslError != null) {
      String piContent = "type=\"text/xsl\" href=\"" + xslError + "\"";
      ProcessingInstruction pi = doc.createProcessingInstruction("xml-stylesheet", piContent);
      doc.appendChild(pi);
    }
    // The code goes out as a CODE attribute and the message as the element's text, so the
    // serializer escapes characters such as '<' in the message.
    err.setAttribute("CODE", code + "");
    Text msg = doc.createTextNode(msgerror);
    err.appendChild(msg);
    doc.appendChild(err);
    return serialize(doc);
  }

  /**
   * Emits one CHATROOM element per room, in the order ChatroomManager's vector holds them.
   */
  protected String xmlGetManager() {
    DocumentType doctype = new DOMImplementationImpl().createDocumentType("MANAGER", null, "manager.dtd");
    Document doc = null;
    if(dtdEnabled) {
      doc = new DocumentImpl(doctype);
    }
    else {
      doc = new DocumentImpl();
    }
    Element mgr = doc.createElement("MANAGER");
    if(xslGetManager != null) {
      String piContent = "type=\"text/xsl\" href=\"" + xslGetManager + "\"";
      ProcessingInstruction pi = doc.createProcessingInstruction("xml-stylesheet", piContent);
      doc.appendChild(pi);
    }
    ChatroomManager boardman = ChatroomManager.getInstance();
    Vector chatrooms = boardman.getChatrooms();
    Element board = null;
    for(int i = 0; i < chatrooms.size(); i++) {
      Chatroom b = (Chatroom) chatrooms.elementAt(i);
      // The date pattern comes from each room's own language bundle, so rooms in different
      // languages can show DATE in different formats.
      XMLPropertyResourceBundle resboard = (XMLPropertyResourceBundle) XMLConfig.RESOURCES.get(b.getParams().getLanguage());
      board = doc.createElement("CHATROOM");
      board.setAttribute("NAME", b.getParams().getName());
      board.setAttribute("ID", b.getParams().getID() + "");
      board.setAttribute("SUBJECT", b.getParams().getSubject());
      board.setAttribute("MAXUSERS", b.getParams().getMaxUsers() + "");
      board.setAttribute("TOTALUSERS", b.getTotalUsers() + "");
      board.setAttribute("LANGUAGE", b.getParams().getLanguage() + "");
      // The formatter is built per room because the pattern can change with each room's language;
      // the key here is "login.date.format", unlike the single-room view.
      SimpleDateFormat sdf = new SimpleDateFormat(resboard.getString("login.date.format"));
      board.setAttribute("DATE", sdf.format(b.getDate()));
      mgr.appendChild(board);
    }
    doc.appendChild(mgr);
    return serialize(doc);
  }

  protected String xmlGetLanguages() throws ChatException {
    DocumentType doctype = new DOMImplementationImpl().createDocumentType("LANGUAGES", null, "languages.dtd");
    Document doc = null;
    if(dtdEnabled) {
      doc = new DocumentImpl(doctype);
    }
    else {
      doc = new DocumentImpl();
    }
    // DEFAULT carries the configured default language. One LANGUAGE element follows for each key
    // of XMLConfig.LANGUAGES, in whatever order keys() enumerates them.
    Element mgr = doc.createElement("LANGUAGES");
    mgr.setAttribute("DEFAULT", XMLConfig.DEFAULTLANGUAGE + "");
    Element lang = null;
    Enumeration langkeys = XMLConfig.LANGUAGES.keys();
    while(langkeys.hasMoreElements()) {
      String key = (String) langkeys.nextElement();
      lang = doc.createElement("LANGUAGE");
      lang.setAttribute("NAME", key);
      mgr.appendChild(lang);
    }
    doc.appendChild(mgr);
    return serialize(doc);
  }

  protected String xmlGetResource(String language) throws ChatException {
    // The bundle is looked up directly by the requested language string, with no fallback to the
    // default language.
    XMLPropertyResourceBundle bundle = (XMLPropertyResourceBundle) XMLConfig.RESOURCES.get(language);
    DocumentType doctype = new DOMImplementationImpl().createDocumentType("RESOURCES", null, "resources.dtd");
    Document doc = null;
    if(dtdEnabled) {
      doc = new DocumentImpl(doctype);
    }
    else {
      doc = new DocumentImpl();
    }
    Element mgr = doc.createElement("RESOURCES");
    Element element = null;
    Element elemName = null;
    Element elemValue = null;
    // Each key/value pair becomes an ELEMENT holding NAME and VALUE child elements as text nodes,
    // so values containing markup are escaped rather than parsed.
    Iterator keys = bundle.getKeys();
    while(keys.hasNext()) {
      String key = (String) keys.next();
      String value = bundle.getString(key);
      element = doc.createElement("ELEMENT");
      elemName = doc.createElement("NAME");
      elemName.appendChild(doc.createTextNode(key));
      elemValue = doc.createElement("VALUE");
      elemValue.appendChild(doc.createTextNode(value));
      element.appendChild(elemName);
      element.appendChild(elemValue);
      mgr.appendChild(element);
    }
    doc.appendChild(mgr);
    return serialize(doc);
  }

  /**
   * Same attributes as a room entry in xmlGetManager, but DATE uses the "board.date.format"
   * pattern from the room's language bundle.
   */
  protected String xmlGetChatroom(int idboard) throws ChatException {
    DocumentType doctype = new DOMImplementationImpl().createDocumentType("CHATROOM", null, "chatroom.dtd");
    Document doc = null;
    if(dtdEnabled) {
      doc = new DocumentImpl(doctype);
    }
    else {
      doc = new DocumentImpl();
    }
    Element board = doc.createElement("CHATROOM");
    if(xslGetChatroom != null) {
      String piContent = "type=\"text/xsl\" href=\"" + xslGetChatroom + "\"";
      ProcessingInstruction pi = doc.createProcessingInstruction("xml-stylesheet", piContent);
      doc.appendChild(pi);
    }
    ChatroomManager boardman = ChatroomManager.getInstance();
    Chatroom b = boardman.getChatroom(idboard);
    XMLPropertyResourceBundle resboard = (XMLPropertyResourceBundle) XMLConfig.RESOURCES.get(b.getParams().getLanguage());
    board.setAttribute("NAME", b.getParams().getName());
    board.setAttribute("ID", b.getParams().getID() + "");
    board.setAttribute("SUBJECT", b.getParams().getSubject());
    board.setAttribute("MAXUSERS", b.getParams().getMaxUsers() + "");
    board.setAttribute("TOTALUSERS", b.getTotalUsers() + "");
    board.setAttribute("LANGUAGE", b.getParams().getLanguage() + "");
    SimpleDateFormat sdf = new SimpleDateFormat(resboard.getString("board.date.format"));
    board.setAttribute("DATE", sdf.format(b.getDate()));
    doc.appendChild(board);
    return serialize(doc);
  }

  protected String xmlGetChat(ChatroomUser cuser) throws ChatException {
    DocumentType doctype = new DOMImplementationImpl().createDocumentType("CHAT", null, "chat.dtd");
    Document doc = null;
    if(dtdEnabled) {
      doc = new DocumentImpl(doctype);
    }
    else {
      doc = new DocumentImpl();
    }
    if(xslGetChat != null) {
      String piContent = "type=\"text/xsl\" href=\"" + xslGetChat + "\"";
      ProcessingInstruction pi = doc.createProcessingInstruction("xml-stylesheet", piContent);
      doc.appendChild(pi);
    }
    Element elchat = doc.createElement("CHAT");
    Element msg = null;
    Text txt = null;
    // The room is found through the user's own parameters, so the response always describes the
    // room the session user is in.
    int idboard = cuser.getParams().getChatroom();
    String user = cuser.getName();
    ChatroomManager boardman = ChatroomManager.getInstance();
    Chatroom b = boardman.getChatroom(idboard);
    XMLPropertyResourceBundle resboard = (XMLPropertyResourceBundle) XMLConfig.RESOURCES.get(b.getParams().getLanguage());
    elchat.setAttribute("ID", idboard + "");
    elchat.setAttribute("PRIVATEMSG", b.getParams().getPrivateStatus() + "");
    elchat.setAttribute("REFRESH", cuser.getParams().getRefresh() + "");
    // The message list is requested for this user name, so the room decides which messages that
    // user may see.
    Vector chat = b.getChat(user);
    // The window starts at size minus history, clamped to 0. For example, with 30 messages and
    // history 20, indices 10..29 are sent; with 5 messages, the start is -5, clamped to 0, and
    // indices 0..4 are sent.
    int maxchat = chat.size() - b.getParams().getHistory();
    if(maxchat < 0) {
      maxchat = 0;
    }
    int nbchat = 0;
    Element elmsgs = doc.createElement("MSGS");
    for(int j = maxchat; (j < chat.size()) && (nbchat < b.getParams().getHistory()); j++, nbchat++) {
      Msg chatmsg = (Msg) chat.elementAt(j);
      msg = doc.createElement("MSG");
      msg.setAttribute("FROM", chatmsg.getFrom());
      msg.setAttribute("TYPE", chatmsg.getType() + "");
      // The formatter is rebuilt for each message from the room's "chatroom.date.format" pattern.
      SimpleDateFormat sdf = new SimpleDateFormat(resboard.getString("chatroom.date.format"));
      msg.setAttribute("DATE", sdf.format(chatmsg.getDate()));
      txt = doc.createTextNode(chatmsg.getMsg());
      msg.appendChild(txt);
      elmsgs.appendChild(msg);
    }
    elchat.appendChild(elmsgs);
    // CURRENT comes from getTotalUsers and MAX from the room parameters. Each USER element takes
    // its NAME from the stored user object, not from the table key.
    Hashtable users = b.getUsers();
    ChatroomUser roomUser = null;
    Enumeration keys = users.keys();
    String key = null;
    Element userlist = doc.createElement("USERLIST");
    userlist.setAttribute("CURRENT", b.getTotalUsers() + "");
    userlist.setAttribute("MAX", b.getParams().getMaxUsers() + "");
    while(keys.hasMoreElements()) {
      key = (String) keys.nextElement();
      roomUser = (ChatroomUser) users.get(key);
      Element elem = doc.createElement("USER");
      elem.setAttribute("NAME", roomUser.getName());
      userlist.appendChild(elem);
    }
    elchat.appendChild(userlist);
    doc.appendChild(elchat);
    return serialize(doc);
  }

  /**
   * This is the "newonly" variant. It keeps its read position for each chatroom in the session
   * under "internallastindex" and the chatroom id, so it needs the same session on every call.
   */
  protected String xmlGetChat(ChatroomUser cuser, HttpSession session) throws ChatException {
    DocumentType doctype = new DOMImplementationImpl().createDocumentType("CHAT", null, "chat.dtd");
    Document doc = null;
    if(dtdEnabled) {
      doc = new DocumentImpl(doctype);
    }
    else {
      doc = new DocumentImpl();
    }
    if(xslGetChat != null) {
      String piContent = "type=\"text/xsl\" href=\"" + xslGetChat + "\"";
      ProcessingInstruction pi = doc.createProcessingInstruction("xml-stylesheet", piContent);
      doc.appendChild(pi);
    }
    Element elchat = doc.createElement("CHAT");
    Element msg = null;
    Text txt = null;
    int idboard = cuser.getParams().getChatroom();
    String user = cuser.getName();
    ChatroomManager boardman = ChatroomManager.getInstance();
    Chatroom b = boardman.getChatroom(idboard);
    XMLPropertyResourceBundle resboard = (XMLPropertyResourceBundle) XMLConfig.RESOURCES.get(b.getParams().getLanguage());
    elchat.setAttribute("ID", idboard + "");
    elchat.setAttribute("PRIVATEMSG", b.getParams().getPrivateStatus() + "");
    elchat.setAttribute("REFRESH", cuser.getParams().getRefresh() + "");
    Vector chat = b.getChat(user);
    // Starts from the same history window as the full variant before the stored read position is
    // considered.
    int maxchat = chat.size() - b.getParams().getHistory();
    // Only send messages newer than the last index already delivered in this session
    Integer lastMsgID = (Integer) session.getValue("internallastindex" + idboard);
    // The stored index replaces the window start only when it is larger. With 30 messages, history
    // 20 and a stored 25, indices 25..29 are sent. With a stored 5, the window start of 10 wins,
    // so messages 5..9 are never sent to this session.
    if((lastMsgID != null) && (lastMsgID.intValue() > maxchat)) {
      maxchat = lastMsgID;
    }
    if(maxchat < 0) {
      maxchat = 0;
    }
    int nbchat = 0;
    Element elmsgs = doc.createElement("MSGS");
    // j is declared outside the loop so its final value, one past the last message sent, can be
    // written back to the session afterwards.
    int j = maxchat;
    for(; (j < chat.size()) && (nbchat < b.getParams().getHistory()); j++, nbchat++) {
      Msg chatmsg = (Msg) chat.elementAt(j);
      msg = doc.createElement("MSG");
      msg.setAttribute("FROM", chatmsg.getFrom());
      msg.setAttribute("TYPE", chatmsg.getType() + "");
      SimpleDateFormat sdf = new SimpleDateFormat(resboard.getString("chatroom.date.format"));
      msg.setAttribute("DATE", sdf.format(chatmsg.getDate()));
      txt = doc.createTextNode(chatmsg.getMsg());
      msg.appendChild(txt);
      elmsgs.appendChild(msg);
    }
    // Stores j, the index one past the last message sent. With 30 messages, history 20 and no
    // stored index, messages 10..29 are sent and 30 is stored. If the stored index is already at or
    // beyond chat.size(), nothing is sent and the same index is stored again.
    session.putValue("internallastindex" + idboard, new Integer(j));
    elchat.appendChild(elmsgs);
    Hashtable users = b.getUsers();
    ChatroomUser roomUser = null;
    Enumeration keys = users.keys();
    String key = null;
    // The user list is rebuilt in full on every call; only the messages are limited by the stored
    // index.
    Element userlist = doc.createElement("USERLIST");
    userlist.setAttribute("CURRENT", b.getTotalUsers() + "");
    userlist.setAttribute("MAX", b.getParams().getMaxUsers() + "");
    while(keys.hasMoreElements()) {
      key = (String) keys.nextElement();
      roomUser = (ChatroomUser) users.get(key);
      Element elem = doc.createElement("USER");
      elem.setAttribute("NAME", roomUser.getName());
      userlist.appendChild(elem);
    }
    elchat.appendChild(userlist);
    doc.appendChild(elchat);
    return serialize(doc);
  }

  /**
   * Returns null if the class cannot be loaded, cannot be built, or does not extend
   * nordaZa.Service.Login. The check walks only the superclass chain by name, not interfaces.
   * getConstructor() finds only a public no-argument constructor.
   */
  protected Login getLoginInstance(String className) {
    Login login = null;
    boolean isLogin = false;
    try {
      Class loginClass = Class.forName(className);
      Class superClass = loginClass;
      // The walk starts at the class itself, so naming nordaZa.Service.Login directly also passes
      // this check.
      while(superClass != null) {
        if(superClass.getName().equals("nordaZa.Service.Login")) {
          isLogin = true;
          break;
        }
        superClass = superClass.getSuperclass();
      }
      if(!isLogin) {
        trace(0, this.getClass().getName() + " Error : Login implementation not found in "
          + className + " hierarchy");
        return login;
      }
      // Failures from reflection, such as a missing class, no public no-argument constructor or a
      // constructor that throws, are caught below, and null is returned.
      login = (Login) loginClass.getConstructor().newInstance();
      trace(0, this.getClass().getName() + " " + className + " loaded");
    }
    catch (Exception ex) {
      trace(0, this.getClass().getName() + " Error : " + className + " : " + ex.getMessage());
    }
    return login;
  }

  /**
   * Every call in this class passes level 0 and prefixes the message with the runtime class name,
   * so subclasses log under their own name.
   */
  protected void trace(int level, String msg) {
    Debug.log(level, this.getClass().getName(), msg);
  }
}
