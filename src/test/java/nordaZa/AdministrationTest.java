package nordaZa;

import static nordaZa.Fixture.*;
import static org.junit.Assert.*;

import nordaZa.Chat.Chatroom;
import nordaZa.Chat.ChatroomManager;
import nordaZa.Chat.Msg;
import nordaZa.Service.SystemLogin;
import nordaZa.Util.Conf;
import nordaZa.Util.InternalUser;
import nordaZa.Util.XMLConfig;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

public class AdministrationTest {
  private MockHttpSession system;

  @Before
  public void setUp() throws Exception {
    init();
    system = admin("admin", "admin");
  }

  @Test
  public void loginAndLogout() {
    assertEquals(Conf.JSPMENU, new SystemLogin().doLogin(request("1.2.3.4", "name", "admin", "password", "admin"), new MockHttpSession()));
    SystemLogin login = new SystemLogin();
    assertNull(login.doLogin(request("1.2.3.4", "name", "admin", "password", "wrong"), new MockHttpSession()));
    assertEquals(Conf.ACCESSDENIED, login.getSysMessage());
    assertEquals(Conf.JSPSYSTEMLOGIN, ADMIN.execute(request("1.2.3.4", "todo", "MANAGE"), new MockHttpSession(), null));
    // LOGOUT also goes through doLogin, and it invalidates the given session.
    new SystemLogin().doLogin(request("1.2.3.4", "todo", "LOGOUT"), system);
    assertTrue(system.isInvalid());
  }

  @Test
  public void moderators() {
    assertEquals(Conf.MODERATORADDED, admin(system, "todo", "ADDMODERATOR", "login", "mod1", "password", "pw", "email", "m@x"));
    // The second add of mod1 is refused by name alone, whatever the other fields hold.
    assertEquals(Conf.NAMENOTAVAILABLE, admin(system, "todo", "ADDMODERATOR", "login", "mod1", "password", "pw"));
    MockHttpSession mod = admin("mod1", "pw");
    // The test expects null for a moderator session, yet the moderator is still refused
    // ADDMODERATOR, which only the system user may run.
    assertNull(ADMIN.checkSystemLogin(mod));
    assertEquals(Conf.COMMANDNOTALLOWED, admin(mod, "todo", "ADDMODERATOR", "login", "mod2", "password", "pw"));
    // The moderatorlist value is the selected entry, with the login and then the email after the
    // bar. With update on, mod1 is renamed mod2 with password pw2 and keeps m@x, so the old login
    // fails and the new one works.
    assertEquals(Conf.MODERATORUPDATED, admin(system, "todo", "UPDATEMODERATOR", "moderatorlist", "mod1|m@x", "login", "mod2", "update", "on", "password", "pw2"));
    assertEquals("m@x", ((InternalUser) XMLConfig.MODERATORS.get("mod2")).getEmail());
    assertNotNull(admin("mod2", "pw2").getAttribute(XMLConfig.USERSESSIONID));
    assertNull(admin("mod1", "pw").getAttribute(XMLConfig.USERSESSIONID));
    // After the rename, mod1 no longer exists.
    assertEquals(Conf.NAMENOTFOUND, admin(system, "todo", "UPDATEMODERATOR", "moderatorlist", "mod1", "login", "x"));
    assertEquals(Conf.MODERATORREMOVED, admin(system, "todo", "REMOVEMODERATOR", "moderatorlist", "mod2"));
    // Once removed, the moderator can no longer log in.
    assertNull(admin("mod2", "pw2").getAttribute(XMLConfig.USERSESSIONID));
  }

  @Test
  public void updateSystemAndBackup() throws Exception {
    // Without update on, the systempassword field is not applied, so admin/admin still logs in
    // just after.
    assertEquals(Conf.XMLCONFIGUPDATED, admin(system, "todo", "UPDATESYSTEM", "systememail", "root@x", "timeout", "600", "systempassword", "ignored"));
    assertNotNull(admin("admin", "admin").getAttribute(XMLConfig.USERSESSIONID));
    // A timeout that is not a number makes the whole update fail.
    assertEquals(Conf.INVALIDCOMMAND, admin(system, "todo", "UPDATESYSTEM", "timeout", "soon"));
    admin(system, "todo", "ADDMODERATOR", "login", "keeper", "password", "pw", "email", "k@x");
    assertEquals(Conf.BACKUPDONE, admin(system, "todo", "BACKUP"));
    // Clearing the moderators and setting TIMEOUT to 1 first proves that the values checked below
    // come from the backup file and not from memory.
    XMLConfig.MODERATORS.clear();
    XMLConfig.TIMEOUT = 1;
    XMLConfig.init(XMLConfig.BACKUPFILE);
    assertEquals(600, XMLConfig.TIMEOUT);
    assertEquals("root@x", XMLConfig.SYSTEMEMAIL);
    assertEquals(2, XMLConfig.FILTERS.size());
    assertNotNull(XMLConfig.RESOURCES.get("fr"));
    assertNotNull(admin("keeper", "pw").getAttribute(XMLConfig.USERSESSIONID));
    // With update on, the password does change. It is set back to admin at the end because the
    // other tests log in with admin/admin.
    admin(system, "todo", "UPDATESYSTEM", "update", "on", "systempassword", "secret");
    assertNotNull(admin("admin", "secret").getAttribute(XMLConfig.USERSESSIONID));
    admin(system, "todo", "UPDATESYSTEM", "update", "on", "systempassword", "admin");
  }

  @Test
  public void roomAdministration() throws Exception {
    assertEquals(Conf.CHATROOMNAMEMISSING, admin(system, "todo", "OPENCHATROOM", "subject", "s"));
    // history must be a number.
    assertEquals(Conf.INVALIDCOMMAND, admin(system, "todo", "OPENCHATROOM", "name", "n", "subject", "s", "history", "ten"));
    Chatroom room = open("private", "YES");
    String id = "" + room.getParams().getID();
    // Only filters whose box is sent as on are kept, so filter_html alone gives one filter. The
    // room id is also left in the session under ID.
    assertEquals(Conf.CHATROOMUPDATED, admin(system, "todo", "UPDATECHATROOM", "id", id, "subject", "new", "private", "NO", "filter_html", "on"));
    assertEquals("new", room.getParams().getSubject());
    assertFalse(room.getParams().getPrivateStatus());
    assertEquals(1, room.getParams().getFilters().size());
    assertEquals(id, system.getAttribute("ID"));
    // An unknown id and a missing id get different messages.
    assertEquals(Conf.CHATROOMNOTFOUND, admin(system, "todo", "CLEARCHATROOM", "id", "999"));
    assertEquals(Conf.CHATROOMIDMISSING, admin(system, "todo", "CLEARCHATROOM"));

    MockHttpSession bob = login(room, "bob", "6.0.0.1");
    MockHttpSession eve = login(room, "eve", "6.0.0.2");
    xml(bob, "todo", "CHAT", "msg", "hello");
    assertEquals(Conf.CHATROOMCLEARED, admin(system, "todo", "CLEARCHATROOM", "id", id));
    assertEquals(0, room.getChat().size());

    // After JOIN the system session takes part in the room as admin, so its CHAT goes through the
    // XML connector like any user's. The system user cannot kick itself.
    assertEquals(Conf.SYSTEMUSERJOINED, admin(system, "todo", "JOIN", "id", id));
    assertTrue(xml(system, "todo", "CHAT", "msg", "from the system").contains("USER NAME=\"admin\""));
    assertEquals("admin", ((Msg) room.getChat().lastElement()).getFrom());
    assertEquals(Conf.CANNOTKICKOFFORBAN, admin(system, "todo", "KICKOFF", "id", id, "username", "admin"));
    assertEquals(Conf.USERNAMEMISSING, admin(system, "todo", "KICKOFF", "id", id));

    assertEquals(Conf.KICKEDOFF, admin(system, "todo", "KICKOFF", "id", id, "username", "bob", "reason", "rude"));
    // The kicked user learns of it on its next refresh, as a code 3 error that carries the reason.
    assertTrue(xml(bob, "todo", "REFRESH").contains("CODE=\"3\">KICKED OFF : rude<"));
    // Typed by the joined system user, /ban removes eve and also blacklists her IP, so a new login
    // from that IP under another name is refused.
    xml(system, "todo", "CHAT", "msg", "/ban eve spam");
    assertTrue(xml(eve, "todo", "REFRESH").contains("CODE=\"3\">BANNED : spam<"));
    assertTrue(XML.execute(request("6.0.0.2", "todo", "LOGIN", "name", "eve3", "chatrooms", id), new MockHttpSession()).contains(">BANNED<"));
    // The blacklist then holds eve's IP and this one. Removing one leaves one, and CLEAR empties
    // it.
    room.addBlacklist("6.0.0.9");
    assertEquals(Conf.IPREMOVED, admin(system, "todo", "REMOVE", "id", id, "ip", "6.0.0.2"));
    assertEquals(1, room.getBlacklist().size());
    assertEquals(Conf.CHATROOMBLACKLISTCLEARED, admin(system, "todo", "CLEAR", "id", id));
    assertEquals(0, room.getBlacklist().size());

    MockHttpSession carl = login(room, "carl", "6.0.0.3");
    // A user still inside sees the close on its next refresh, while the system user stays logged
    // in.
    assertEquals(Conf.CHATROOMCLOSED, admin(system, "todo", "CLOSECHATROOM", "id", id));
    assertFalse(ChatroomManager.getInstance().getChatrooms().contains(room));
    assertTrue(xml(carl, "todo", "REFRESH").contains(">CHATROOM CLOSED<"));
    assertNotNull(system.getAttribute(XMLConfig.USERSESSIONID));
  }

  @Test
  public void transcripts() throws Exception {
    // The moderator list of the room is written into the header of the text transcript.
    Chatroom room = open("moderatorlist", "mod1");
    xml(login(room, "bob", "7.0.0.1"), "todo", "CHAT", "msg", "for the record");
    String id = "" + room.getParams().getID();
    assertEquals(Conf.CHATROOMTRANSCRIPTED, admin(system, "todo", "GENERATETRANSCRIPT", "id", id, "filename", "t.txt"));
    String text = new String(Files.readAllBytes(new File(XMLConfig.LOGFOLDER, "t.txt").toPath()));
    assertTrue(text, text.contains("MODERATORS : mod1") && text.contains("bob TO ALL - for the record"));
    // A file name that leads out of the log folder is refused by both transcript classes.
    assertEquals(Conf.TRANSCRIPTFAILED, admin(system, "todo", "GENERATETRANSCRIPT", "id", id, "filename", "../out.txt"));
    // TRANSCRIPTIMPL is static, so the finally block puts TextDump back and later tests are not
    // affected.
    XMLConfig.TRANSCRIPTIMPL = "nordaZa.Chat.Transcript.XMLDump";
    try {
      assertEquals(Conf.CHATROOMTRANSCRIPTED, admin(system, "todo", "GENERATETRANSCRIPT", "id", id));
      assertEquals(Conf.TRANSCRIPTFAILED, admin(system, "todo", "GENERATETRANSCRIPT", "id", id, "filename", "../out.xml"));
    }
    finally {
      XMLConfig.TRANSCRIPTIMPL = "nordaZa.Chat.Transcript.TextDump";
    }
    // Without a filename, the XML transcript writes a file whose name starts with room_, which is
    // found here by that prefix. xml[0] assumes at least one such file exists.
    File[] xml = new File(XMLConfig.LOGFOLDER).listFiles((dir, name) -> name.startsWith("room_"));
    String dump = new String(Files.readAllBytes(xml[0].toPath()));
    assertTrue(dump, dump.contains("FROM=\"bob\"") && dump.contains(">for the record</MSG>"));
    // After clearing, a new transcript under the same name no longer holds the message.
    admin(system, "todo", "CLEARCHATROOM", "id", id);
    admin(system, "todo", "GENERATETRANSCRIPT", "id", id, "filename", "t.txt");
    assertFalse(new String(Files.readAllBytes(new File(XMLConfig.LOGFOLDER, "t.txt").toPath())).contains("for the record"));
    admin(system, "todo", "JOIN", "id", id);
    // A joined system user can close the room with /close, which answers a code 3 CHATROOM CLOSED.
    assertTrue(xml(system, "todo", "CHAT", "msg", "/close").contains("CODE=\"3\">CHATROOM CLOSED<"));
  }
}
