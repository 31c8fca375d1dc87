/*
 * Tests Chatroom both directly and through the XML connector: who may join, how private and public
 * messages are filtered and delivered, the commands users type after a slash, and what ending a
 * session does. Rooms come from Fixture.open and users from Fixture.login, each user with its own
 * IP. The last test checks CustomURLEncoder and CommandParser.main on their own.
 */
package nordaZa;

import static nordaZa.Fixture.*;
import static org.junit.Assert.*;

import nordaZa.Chat.ChatException;
import nordaZa.Chat.Chatroom;
import nordaZa.Chat.ChatroomUser;
import nordaZa.Chat.Msg;
import nordaZa.Chat.UserParams;
import nordaZa.Command.CommandParser;
import nordaZa.Util.Conf;
import nordaZa.Util.CustomURLEncoder;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Vector;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

public class ChatroomTest {

  /**
   * Calls addUser directly and answers null when the user is let in, or the ChatException message
   * when the user is refused.
   */
  private static String refusal(Chatroom room, String name, String ip) {
    try {
      room.addUser(new ChatroomUser(name, ip, 0, new UserParams(), room));
      return null;
    }
    catch (ChatException e) {
      return e.getMessage();
    }
  }

  @Test
  public void addUserRefusals() throws Exception {
    Chatroom room = open("maxusers", "1");
    assertEquals(Conf.INVALIDNAME, refusal(room, "", "1.1.1.1"));
    assertEquals(Conf.INVALIDNAME, refusal(room, "a b", "1.1.1.1"));
    assertNull(refusal(room, "ann", "1.1.1.1"));
    // With the room already full, a taken name is reported as such rather than as no vacancies. A
    // blacklisted IP and a closed room are likewise reported ahead of the full room.
    assertEquals(Conf.NAMENOTAVAILABLE, refusal(room, "ann", "1.1.1.2"));
    assertEquals(Conf.NOVACANCIES, refusal(room, "ben", "1.1.1.2"));
    room.addBlacklist("1.1.1.3");
    assertEquals(Conf.BANNED, refusal(room, "cid", "1.1.1.3"));
    room.close();
    assertEquals(Conf.CLOSED, refusal(room, "cid", "1.1.1.4"));
  }

  @Test
  public void privateMessagesAndFilters() throws Exception {
    Chatroom room = open("private", "YES", "filter_html", "on", "filter_url", "on");
    MockHttpSession bob = login(room, "bob", "2.0.0.1");
    MockHttpSession eve = login(room, "eve", "2.0.0.2");
    xml(bob, "todo", "CHAT", "to", "eve", "msg", "secret");
    // With both filters on, the expected text shows the tags escaped and the link taken up to the
    // end of the message, escaped closing tag included. A message without a to goes to Msg.ALL.
    xml(bob, "todo", "CHAT", "msg", "<b>see http://x.org</b>");
    assertTrue(xml(eve, "todo", "REFRESH").contains(">secret<"));
    // A user who joins later does not get the earlier private message.
    String mallory = xml(login(room, "mallory", "2.0.0.3"), "todo", "REFRESH");
    assertFalse(mallory.contains("secret"));
    Msg last = (Msg) room.getChat().lastElement();
    assertEquals("&lt;b&gt;see <a class=\"urlfilter\" href =\"http://x.org&lt;/b&gt;\" target=\"_blank\">http://x.org&lt;/b&gt;</a>", last.getMsg());
    assertEquals(Msg.ALL, last.getTo());
    // An unknown recipient and a blank message are both refused in the reply.
    assertTrue(xml(bob, "todo", "CHAT", "to", "nobody", "msg", "hi").contains(Conf.NAMENOTFOUND));
    assertTrue(xml(bob, "todo", "CHAT", "msg", " ").contains(Conf.INVALIDCOMMAND));
  }

  @Test
  public void privateMessagesNeedAPrivateRoom() throws Exception {
    Chatroom room = open();
    MockHttpSession bob = login(room, "bob", "3.0.0.1");
    login(room, "eve", "3.0.0.2");
    // In a room that is not private, a private message is refused with a code 3 error.
    assertTrue(xml(bob, "todo", "CHAT", "to", "eve", "msg", "hi").contains("CODE=\"3\">" + Conf.COMMANDNOTALLOWED));
  }

  @Test
  public void typedCommands() throws Exception {
    Chatroom room = open("private", "YES");
    MockHttpSession bob = login(room, "bob", "4.0.0.1");
    MockHttpSession eve = login(room, "eve", "4.0.0.2");
    // The help and time answers are seen by eve only, in the order asked, with the time sent from
    // chatbot. Bob's /c adds the private message, and bob's own view holds just that one message.
    xml(eve, "todo", "CHAT", "msg", "/help");
    xml(eve, "todo", "CHAT", "msg", "/h time");
    xml(eve, "todo", "CHAT", "msg", "/time");
    xml(bob, "todo", "CHAT", "msg", "/c eve hi there");
    Vector seen = room.getChat("eve");
    assertEquals(Conf.HELPHELP, ((Msg) seen.elementAt(0)).getMsg());
    assertEquals(Conf.TIMEHELP, ((Msg) seen.elementAt(1)).getMsg());
    assertEquals("chatbot", ((Msg) seen.elementAt(2)).getFrom());
    Msg chat = (Msg) seen.elementAt(3);
    assertEquals("bob eve hi there " + Msg.PRIVATE, chat.getFrom() + " " + chat.getTo() + " " + chat.getMsg() + " " + chat.getType());
    assertEquals(1, room.getChat("bob").size());
    // An ordinary user may not kick, and an unknown command word is reported as such.
    assertTrue(xml(bob, "todo", "CHAT", "msg", "/kick eve").contains(Conf.COMMANDNOTALLOWED));
    assertTrue(xml(bob, "todo", "CHAT", "msg", "/dance").contains(Conf.UNKNOWNCOMMAND));
    assertEquals(2, room.getTotalUsers());
    // /q and /bye both leave the room; /bye answers COMMANDOK as code 3.
    xml(bob, "todo", "CHAT", "msg", "/q");
    assertEquals(1, room.getTotalUsers());
    assertTrue(xml(eve, "todo", "CHAT", "msg", "/bye").contains("CODE=\"3\">" + Conf.COMMANDOK));
    assertEquals(0, room.getTotalUsers());
  }

  @Test
  public void anEndedSessionFreesTheName() throws Exception {
    Chatroom room = open();
    MockHttpSession bob = login(room, "bob", "5.0.0.1");
    // Invalidating the session removes the user, so the same name and IP can log in again.
    bob.invalidate();
    assertEquals(0, room.getTotalUsers());
    assertTrue(xml(login(room, "bob", "5.0.0.1"), "todo", "REFRESH").contains("USER NAME=\"bob\""));
  }

  @Test
  public void encoderAndParserMain() {
    // Spaces become plus signs and the angle brackets are percent-encoded.
    assertEquals("%3Ca+b%3E", CustomURLEncoder.encode("<a b>"));
    // System.out is swapped to capture what main prints, and it is put back in finally even if
    // main throws.
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed));
    try {
      CommandParser.main(new String[] {"kick bob rude"});
    }
    finally {
      System.setOut(out);
    }
    // kick maps to the KICKOFF action, and the word after the name becomes the reason.
    assertTrue(printed.toString(), printed.toString().startsWith("Action:KICKOFF") && printed.toString().contains("reason=rude"));
  }
}
