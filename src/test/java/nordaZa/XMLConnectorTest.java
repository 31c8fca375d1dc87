package nordaZa;

import static nordaZa.Fixture.*;
import static org.junit.Assert.*;

import nordaZa.Chat.Chatroom;
import nordaZa.Service.XMLConnector;
import nordaZa.Util.XMLPropertyResourceBundle;

import java.io.ByteArrayInputStream;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

public class XMLConnectorTest {
  private Chatroom room;
  private String id;

  @Before
  public void setUp() throws Exception {
    room = open("maxusers", "2", "private", "YES", "language", "fr");
    // Rooms opened by earlier tests stay in the manager, so this id is what tells this room apart.
    id = "" + room.getParams().getID();
  }

  @Test
  public void answersTheManagerARoomTheLanguagesAndABundle() throws Exception {
    MockHttpSession s = new MockHttpSession();
    assertTrue(xml(s, "todo", "manager").startsWith("<?xml"));
    assertTrue(xml(s, "todo", "MANAGER").contains("ID=\"" + id + "\""));
    String chatroom = xml(s, "todo", "CHATROOM", "id", id);
    assertTrue(chatroom, chatroom.contains("<CHATROOM") && chatroom.contains("LANGUAGE=\"fr\"") && chatroom.contains("MAXUSERS=\"2\""));
    String languages = xml(s, "todo", "LANGUAGES");
    assertTrue(languages, languages.contains("DEFAULT=\"en\"") && languages.contains("NAME=\"fr\""));
    assertTrue(xml(s, "todo", "RESOURCE", "language", "fr").contains("<NAME>chatroom.date.format</NAME>"));
    String bundle = "<resources><element><name>k</name><value>a &amp; b</value></element></resources>";
    // The bundle reader turns the &amp; entity back into a plain ampersand.
    assertEquals("a & b", new XMLPropertyResourceBundle(new ByteArrayInputStream(bundle.getBytes())).getString("k"));
  }

  @Test
  public void loginChatRefreshAndLogout() throws Exception {
    MockHttpSession alice = new MockHttpSession();
    String chat = xml(alice, "todo", "LOGIN", "name", "alice", "chatrooms", id, "email", "a@b", "newonly", "true");
    // The room's private setting shows as PRIVATEMSG in the chat answer.
    assertTrue(chat, chat.contains("<CHAT ID=\"" + id + "\"") && chat.contains("PRIVATEMSG=\"true\"") && chat.contains("USER NAME=\"alice\""));
    xml(alice, "todo", "CHAT", "msg", "first");
    // A newonly answer holds the messages not yet returned by an earlier newonly answer. The plain
    // CHAT before it did not count, so first is still here, and the refresh right after has
    // nothing.
    chat = xml(alice, "todo", "CHAT", "msg", "second", "newonly", "true");
    assertTrue(chat, chat.contains(">first<") && chat.contains(">second<"));
    chat = xml(alice, "todo", "REFRESH", "newonly", "true");
    assertFalse(chat, chat.contains("<MSG "));
    xml(alice, "todo", "CHAT", "msg", "third");
    chat = xml(alice, "todo", "REFRESH", "newonly", "true");
    // Only third is new now, while an answer without newonly gives the whole history.
    assertTrue(chat, chat.contains(">third<") && !chat.contains(">second<"));
    assertTrue(xml(alice, "todo", "REFRESH").contains(">second<"));
    // LOGOUT answers the room listing and frees the user's place.
    assertTrue(xml(alice, "todo", "LOGOUT").contains("<MANAGER"));
    assertEquals(0, room.getTotalUsers());
    Chatroom other = open();
    xml(login(other, "bob", "10.0.0.3"), "todo", "CHAT", "msg", "elsewhere");
    // The same session can log into another room, and its newonly answer there still holds bob's
    // message sent before it arrived.
    chat = xml(alice, "todo", "LOGIN", "name", "alice", "chatrooms", "" + other.getParams().getID(), "newonly", "true");
    assertTrue(chat, chat.contains(">elsewhere<"));
  }

  @Test
  public void loginRefusals() {
    login(room, "bob", "10.0.0.1");
    // With two places, a taken name and then a full room are refused with code 1, as is an id that
    // is not a number.
    assertTrue(xml(new MockHttpSession(), "todo", "LOGIN", "name", "bob", "chatrooms", id).contains("CODE=\"1\">NAME NOT AVAILABLE<"));
    login(room, "carol", "10.0.0.2");
    assertTrue(xml(new MockHttpSession(), "todo", "LOGIN", "name", "dave", "chatrooms", id).contains("CODE=\"1\">CHATROOM FULL<"));
    assertTrue(xml(new MockHttpSession(), "todo", "LOGIN", "name", "dave", "chatrooms", "x").contains("CODE=\"1\">CHATROOM NOT FOUND<"));
    // Naming java.lang.String as the login module makes LOGIN answer code 2. A separate connector
    // keeps the shared one untouched.
    XMLConnector connector = new XMLConnector();
    connector.setLoginModule("java.lang.String");
    assertTrue(connector.execute(request("127.0.0.1", "todo", "LOGIN", "name", "dave", "chatrooms", id), new MockHttpSession()).contains("CODE=\"2\""));
  }

  @Test
  public void errorCodes() {
    MockHttpSession s = new MockHttpSession();
    assertTrue(xml(s, "todo", "DANCE").contains("CODE=\"4\""));
    assertTrue(xml(s).contains("CODE=\"5\""));
    assertTrue(xml(s, "todo", "CHATROOM").contains("CODE=\"5\""));
    assertTrue(xml(s, "todo", "CHATROOM", "id", "one").contains("CODE=\"5\""));
    assertTrue(xml(s, "todo", "RESOURCE").contains("CODE=\"5\""));
    assertTrue(xml(s, "todo", "REFRESH").contains("CODE=\"3\">ACCESS DENIED<"));
  }
}
