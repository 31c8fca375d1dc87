package nordaZa;

import nordaZa.Chat.Chatroom;
import nordaZa.Chat.ChatroomManager;
import nordaZa.Service.ModeratorProcessor;
import nordaZa.Service.SystemLogin;
import nordaZa.Service.XMLConnector;
import nordaZa.Util.XMLConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

/** The shipped settings, with the log folder in a temporary folder, and the calls that the pages make. */
public class Fixture {
  public static final XMLConnector XML = new XMLConnector();
  public static final ModeratorProcessor ADMIN = new ModeratorProcessor();
  /**
   * Also serves as the guard for init: it stays null until the first call.
   */
  private static File logs;

  public static synchronized void init() throws Exception {
    // Loading runs once per run, and later calls keep the rooms and settings that earlier tests
    // left.
    if (logs != null) return;
    XMLConfig.init("src/main/webapp/WEB-INF/conf/nordaza.xml");
    logs = Files.createTempDirectory("nordaza").toFile();
    // Log and backup files go to the temporary folder, so transcripts and backups never touch the
    // project's files.
    XMLConfig.LOGFOLDER = logs.getPath();
    XMLConfig.BACKUPFILE = new File(logs, "backup.xml").getPath();
  }

  /** A request from ip with the params given as name, value, name, value... */
  public static MockHttpServletRequest request(String ip, String... params) {
    MockHttpServletRequest request = new MockHttpServletRequest("GET", "/xml.jsp");
    request.setRemoteAddr(ip);
    // Params are taken in pairs, so an odd count throws ArrayIndexOutOfBoundsException. A name
    // given twice gets two values.
    for (int i = 0; i < params.length; i += 2) request.addParameter(params[i], params[i + 1]);
    return request;
  }

  public static String xml(MockHttpSession session, String... params) {
    return XML.execute(request("127.0.0.1", params), session);
  }

  /** A session logged in through SystemLogin (admin/admin is the system user of the shipped settings). */
  public static MockHttpSession admin(String name, String password) {
    MockHttpSession session = new MockHttpSession();
    new SystemLogin().doLogin(request("127.0.0.1", "name", name, "password", password), session);
    return session;
  }

  /** Runs a todo of the administration pages and answers the message that they show. */
  public static String admin(MockHttpSession session, String... params) {
    ADMIN.execute(request("127.0.0.1", params), session, null);
    // The answer is read back from the session, not from execute.
    return ADMIN.getSysMessage(session);
  }

  /** Opens a room as the system user; the extra params are added to the OPENCHATROOM form. */
  public static Chatroom open(String... params) throws Exception {
    init();
    // The fixed six strings come first, so every room is named room with subject tests, and the
    // extra pairs follow them.
    String[] all = new String[params.length + 6];
    System.arraycopy(new String[] {"todo", "OPENCHATROOM", "name", "room", "subject", "tests"}, 0, all, 0, 6);
    System.arraycopy(params, 0, all, 6, params.length);
    // Each call logs in a fresh system session.
    admin(admin("admin", "admin"), all);
    Vector rooms = ChatroomManager.getInstance().getChatrooms();
    // Relies on the new room being the last one in the manager's list.
    return (Chatroom) rooms.lastElement();
  }

  /** Logs name into room from ip through the XML API; answers the session. */
  public static MockHttpSession login(Chatroom room, String name, String ip) {
    MockHttpSession session = new MockHttpSession();
    XML.execute(request(ip, "todo", "LOGIN", "name", name, "chatrooms", "" + room.getParams().getID()), session);
    return session;
  }
}
