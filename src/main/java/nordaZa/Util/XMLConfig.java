/*
 * Holds the chat server's settings as public statics that the rest of the code reads and
 * UserCommand changes at run time. init parses the settings file with the Xerces DOM parser and
 * takes each simple setting from its element, keeping the current value where one is missing. It
 * then builds the language, filter and moderator tables into fresh collections and swaps them in
 * at the end. save writes the same elements back, so init can read a saved file. Both are
 * synchronized on the class.
 */
package nordaZa.Util;

import nordaZa.Chat.Filter.Filter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.ServletContext;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The settings of the chat server, read from and saved to the settings file (WEB-INF/conf/nordaza.xml).
 */
public class XMLConfig {

  public static ServletContext CONTEXT=null;
  public final static String AUTOCONFIG="AUTOCONFIG";
  public static String SEPARATOR=File.separator;

  public static String LOGFOLDER="logs";
  public static String BACKUPFILE="logs"+File.separator+"nordaza-backup.xml";
  public static String SYSTEMLOGIN="admin";
  // An empty password digest matches no password, so the system user cannot log in until it is set.
  public static String SYSTEMPASSWORD="";
  public static String SYSTEMEMAIL="";
  /**
   * Seconds; each ChatroomParams copies it when created.
   */
  public static int TIMEOUT=1800;
  public static String COOKIEID="nordaza";
  public static String LICENSE="";
  /**
   * Session attribute names under which UserProcessor and UserCommand.kick read and write the user
   * and the message.
   */
  public static String USERSESSIONID="nordaza.user";
  public static String MESSAGESESSIONID="nordaza.message";
  public static String TRANSCRIPTIMPL="nordaZa.Chat.Transcript.TextDump";
  public static String DEFAULTLANGUAGE="en";

  /**
   * LANGUAGES maps a language name to its Locale and RESOURCES to its loaded bundle; UserCommand's
   * TIME looks RESOURCES up by a room's language.
   */
  public static Hashtable LANGUAGES=new Hashtable();
  public static Hashtable RESOURCES=new Hashtable();
  /**
   * Login to InternalUser with its stored digest; changed by the moderator system commands.
   */
  public static Hashtable MODERATORS=new Hashtable();
  /**
   * Filter instances shared by every room that enables them.
   */
  public static Vector FILTERS=new Vector();

  // language name -> bundle base name, kept for save
  private static Hashtable BUNDLES=new Hashtable();

  /**
   * Reads the settings file. A null or unreadable file is logged, and the settings keep their values.
   */
  public static synchronized void init(String file) {
    // root stays null when there is no file or parsing fails; the log folder is still set up, and
    // then init stops, keeping every table.
    Element root=null;
    if (file==null) {
      log("No settings file, defaults kept");
    }
    else {
      try {
        DOMParser parser=new DOMParser();
        // External DTDs are not loaded, so a referenced DTD is not fetched while parsing.
        parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
        parser.parse(new File(file).toURI().toString());
        root=parser.getDocument().getDocumentElement();
        // Each setting falls back to its current value when its element is missing, so a partial
        // file changes only what it names.
        LOGFOLDER=text(root,"logfolder",LOGFOLDER);
        BACKUPFILE=text(root,"backupfile",BACKUPFILE);
        SYSTEMLOGIN=text(root,"systemlogin",SYSTEMLOGIN);
        SYSTEMPASSWORD=text(root,"systempassword",SYSTEMPASSWORD);
        SYSTEMEMAIL=text(root,"systememail",SYSTEMEMAIL);
        // A timeout that is not a number throws here. The catch then logs it and sets root to
        // null, so the tables are not reloaded, while the settings read before timeout keep their
        // new values.
        TIMEOUT=Integer.parseInt(text(root,"timeout",""+TIMEOUT));
        COOKIEID=text(root,"cookieid",COOKIEID);
        LICENSE=text(root,"license",LICENSE);
        USERSESSIONID=text(root,"usersessionid",USERSESSIONID);
        TRANSCRIPTIMPL=text(root,"transcriptimpl",TRANSCRIPTIMPL);
        DEFAULTLANGUAGE=text(root,"defaultlanguage",DEFAULTLANGUAGE);
      }
      catch (Exception ex) {
        root=null;
        log("Cannot read settings file "+file+" : "+ex.getMessage());
      }
    }
    // The log folder is made before Debug.init whether or not the file was read; mkdirs does
    // nothing when the folder exists.
    new File(LOGFOLDER).mkdirs();
    Debug.init();
    if (root==null) return;

    // New tables are filled separately and assigned only after all loading, so readers keep seeing
    // each old table whole until it is replaced.
    Hashtable languages=new Hashtable(), resources=new Hashtable(), bundles=new Hashtable(), moderators=new Hashtable();
    NodeList nodes=root.getElementsByTagName("language");
    for (int i=0;i<nodes.getLength();i++) {
      Element e=(Element)nodes.item(i);
      String name=e.getAttribute("name");
      // A language whose bundle fails to load is logged, and loading goes on with the next
      // language.
      try {
        languages.put(name,new Locale(name));
        bundles.put(name,e.getAttribute("bundle"));
        resources.put(name,XMLPropertyResourceBundle.getBundle(e.getAttribute("bundle"),new Locale(name)));
      }
      catch (Exception ex) {
        log("Cannot load language "+name+" : "+ex.getMessage());
      }
    }
    Vector filters=new Vector();
    nodes=root.getElementsByTagName("filter");
    for (int i=0;i<nodes.getLength();i++) {
      String name=((Element)nodes.item(i)).getAttribute("class");
      try {
        // Each filter class needs a public no-argument constructor; one that cannot be loaded or
        // built is logged and left out, and the rest still load.
        Filter filter=(Filter)Class.forName(name).getDeclaredConstructor().newInstance();
        filter.init();
        filters.addElement(filter);
      }
      catch (Exception ex) {
        log("Cannot load filter "+name+" : "+ex.getMessage());
      }
    }
    nodes=root.getElementsByTagName("moderator");
    for (int i=0;i<nodes.getLength();i++) {
      Element e=(Element)nodes.item(i);
      // The password attribute is stored as given, so the file must hold the digest that save
      // writes; a repeated login keeps the last element.
      moderators.put(e.getAttribute("login"),new InternalUser(e.getAttribute("login"),e.getAttribute("password"),e.getAttribute("email")));
    }
    LANGUAGES=languages;
    RESOURCES=resources;
    BUNDLES=bundles;
    FILTERS=filters;
    MODERATORS=moderators;
  }

  /**
   * Writes the settings, in the format init reads, to file.
   */
  public static synchronized void save(String file) throws IOException {
    Document doc=new DocumentImpl();
    Element root=doc.createElement("nordaza");
    // These are the element names init reads, and a null value is written as an empty element.
    String[][] settings={{"systemlogin",SYSTEMLOGIN},{"systempassword",SYSTEMPASSWORD},{"systememail",SYSTEMEMAIL},
                         {"logfolder",LOGFOLDER},{"backupfile",BACKUPFILE},{"timeout",""+TIMEOUT},{"cookieid",COOKIEID},
                         {"license",LICENSE},{"usersessionid",USERSESSIONID},{"transcriptimpl",TRANSCRIPTIMPL},
                         {"defaultlanguage",DEFAULTLANGUAGE}};
    for (int i=0;i<settings.length;i++) {
      Element e=doc.createElement(settings[i][0]);
      e.appendChild(doc.createTextNode(settings[i][1]==null ? "" : settings[i][1]));
      root.appendChild(e);
    }
    Element list=doc.createElement("languages");
    for (Enumeration e=LANGUAGES.keys();e.hasMoreElements();) {
      String name=(String)e.nextElement();
      Element language=doc.createElement("language");
      language.setAttribute("name",name);
      // The bundle base name comes from BUNDLES, which init fills alongside LANGUAGES.
      language.setAttribute("bundle",(String)BUNDLES.get(name));
      list.appendChild(language);
    }
    root.appendChild(list);
    list=doc.createElement("filters");
    for (int i=0;i<FILTERS.size();i++) {
      Element filter=doc.createElement("filter");
      // Only the class name is saved; init rebuilds each filter from it.
      filter.setAttribute("class",FILTERS.elementAt(i).getClass().getName());
      list.appendChild(filter);
    }
    root.appendChild(list);
    list=doc.createElement("moderators");
    for (Enumeration e=MODERATORS.elements();e.hasMoreElements();) {
      InternalUser user=(InternalUser)e.nextElement();
      Element moderator=doc.createElement("moderator");
      moderator.setAttribute("login",user.getName());
      // A null password or email is written as an empty attribute.
      moderator.setAttribute("password",user.getPassword()==null ? "" : user.getPassword());
      moderator.setAttribute("email",user.getEmail()==null ? "" : user.getEmail());
      list.appendChild(moderator);
    }
    root.appendChild(list);
    doc.appendChild(root);

    // UTF-8 output, indented one space per level, with \n line ends.
    OutputFormat format=new OutputFormat("XML","UTF-8",true);
    format.setIndent(1);
    format.setIndenting(true);
    format.setLineSeparator("\n");
    FileOutputStream out=new FileOutputStream(file);
    try {
      new XMLSerializer(out,format).serialize(doc);
    }
    finally {
      // The stream is closed even when serializing fails; the IOException still reaches the
      // caller, which BACKUP turns into SYSTEMERROR.
      out.close();
    }
    log("Settings saved to "+file);
  }

  // The trimmed text of the first element named tag, or def when there is none.
  private static String text(Element root,String tag,String def) {
    NodeList nodes=root.getElementsByTagName(tag);
    if (nodes.getLength()==0) return def;
    // Only the first match counts, searched anywhere below root; an element that is present but
    // empty gives an empty string, not def.
    return nodes.item(0).getTextContent().trim();
  }

  private static void log(String message) {
    Debug.log(0,"nordaZa.Util.XMLConfig",message);
  }
}
