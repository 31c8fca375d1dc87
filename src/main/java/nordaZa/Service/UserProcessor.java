package nordaZa.Service;

import nordaZa.Chat.ChatroomUser;
import nordaZa.Command.CommandException;
import nordaZa.Command.CommandParams;
import nordaZa.Command.CommandParser;
import nordaZa.Command.UserCommand;
import nordaZa.Util.Conf;
import nordaZa.Util.XMLConfig;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class UserProcessor
{
  protected UserCommand _commands = null;
  
  public UserProcessor()
  {
   // COMMANDS
   _commands = new UserCommand();
  }
  
  
  
  public String execute(HttpServletRequest request, HttpServletResponse response, HttpSession session, ServletContext context)
  {
   ChatroomUser user = (ChatroomUser)session.getValue(XMLConfig.USERSESSIONID);
   // A user that was kicked or whose room was closed has no room any more, so it is sent back to
   // login.
   if (user == null || user.getChatroom() == null)
   {
     // a kicked user keeps the reason
     if (getSysMessage(session).equals("")) setSysMessage(session, Conf.ACCESSDENIED);
     return "login.jsp";
   }
   
   String todo = request.getParameter("todo");
   if (todo == null || todo.equals("")) return null;
   
   // Cleared so that a command which fails or returns nothing leaves no stale message.
   setSysMessage(session, "");
   todo = todo.toUpperCase();
   CommandParams params = new CommandParams();
   
   try
   {
     // CHAT : a message starting with / is a typed command
     String msg = request.getParameter("msg");
     if (todo.equals("CHAT") && msg != null && msg.startsWith("/"))
     {
       CommandParser parser = new CommandParser();
       // The leading slash is cut off, and the room id kept in the user's params is passed to the
       // parser.
       parser.setCommand(msg.substring(1));
       parser.setRoomID(user.getParams().getChatroom());
       parser.parse();
       todo = parser.getAction();
       params = parser.getParams();
     }
     else if (todo.equals("CHAT"))
     {
       // A plain chat message takes its recipient straight from the to param, and an empty one
       // makes it public in UserCommand.chat.
       params.setParameter("to", request.getParameter("to"));
       params.setParameter("msg", msg);
     }
     // A null result is stored too, and getSysMessage reads it back as empty.
     setSysMessage(session, getCommand().execute(todo, params, user));
   }
   catch (CommandException e)
   {
     setSysMessage(session, e.getMessage());
     // After a refused command the user gets the room page with the reason, and the LOGOUT and
     // room checks below are skipped.
     return "room.jsp";
   }
   
   // QUIT, LOGOUT or a CLOSECHATROOM of its own room leave the user in no room
   if (todo.equals("LOGOUT")) session.removeValue(XMLConfig.USERSESSIONID);
   if (user.getChatroom() == null) return "login.jsp";
   return null;
  }
  
  
  public void setSysMessage(HttpSession session, String message)
  { 
   session.putValue(XMLConfig.MESSAGESESSIONID, message); 
  }
  
  
  public String getSysMessage(HttpSession session)
  {
    String sysmessage = (String)session.getValue(XMLConfig.MESSAGESESSIONID);
    // A missing message reads as empty, which the login redirect above relies on.
    if (sysmessage == null) sysmessage = "";
    return sysmessage;
  }
  
  public UserCommand getCommand() 
  { 
    return _commands; 
  }
}
