/*
 * Logs a regular chat user into a chosen chatroom. doLogin checks the name and the numeric
 * chatroom id from the request. boundUser then creates a type 0 ChatroomUser, adds it to the room
 * and links it to the HTTP session through the Monitor's table. Success returns room.jsp. Every
 * failure returns null with the reason kept in the inherited system message, except a missing
 * name, which sets none.
 */
package nordaZa.Service;

import nordaZa.Chat.ChatException;
import nordaZa.Chat.Chatroom;
import nordaZa.Chat.ChatroomManager;
import nordaZa.Chat.ChatroomUser;
import nordaZa.Chat.Monitor;
import nordaZa.Chat.UserParams;
import nordaZa.Util.Conf;
import nordaZa.Util.Debug;
import nordaZa.Util.XMLConfig;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class UserLogin extends Login
{
  public String doLogin(HttpServletRequest request, HttpSession session)
  {
    setSysMessage("");
    
    // VERIFY PARAMETERS
    String name = request.getParameter("name");
    if (name == null || name.equals("")) return null;
    
    String id = request.getParameter("chatrooms");
    if (id == null || id.equals("")) 
    {
      // ID not provided
      setSysMessage(Conf.CHATROOMIDMISSING);
      return null;
    }
    
    int chatroomid = -1;
    try
    {
      // The chatrooms value must parse as an int: "12" selects room 12, while "abc" ends with
      // CHATROOMNOTFOUND.
      chatroomid = Integer.parseInt(id);
    }
    catch (NumberFormatException e)
    {
      // Invalid ID
      setSysMessage(Conf.CHATROOMNOTFOUND);
      return null;
    }
    
    // CREATE USER
    UserParams params = new UserParams();
    params.setEmail(request.getParameter("email"));
    
    try
    {
      boundUser(request, session, chatroomid, params, name);
      return "room.jsp";
    }
    catch (ChatException e)
    {
      // Any ChatException from boundUser becomes the message, including SYSTEMERROR for a missing
      // manager or monitor.
      setSysMessage(e.getMessage());
      return null;
    }
  }
  
  
  
  /**
   * The chatroom id, the room's refresh limit and the agent go into params before the user is
   * built from them. The session is entered in the monitor's table, keyed by the user, only after
   * the user has been added to the room.
   */
  protected void boundUser(HttpServletRequest request, HttpSession session, int chatroomid, UserParams params, String name) throws ChatException
  {
    Chatroom room = null;
    ChatroomUser user = null;
    
    ChatroomManager manager = ChatroomManager.getInstance();
    if (manager == null) throw new ChatException(Conf.SYSTEMERROR);
    
    room = manager.getChatroom(chatroomid);
    params.setChatroom(chatroomid);
    params.setRefresh(room.getParams().getRefreshLimit());
    
    params.setAgent(request.getHeader("User-Agent"));
    
    // type 0 = regular chat user
    user = new ChatroomUser(name, request.getRemoteAddr(), 0, params, room);
    room.addUser(user);
    
    Monitor monitor = Monitor.getInstance();
    if (monitor == null) throw new ChatException(Conf.SYSTEMERROR);
    
    // LOCK SESSION
    session.putValue(XMLConfig.USERSESSIONID, user);
    monitor.getTable().put(user, session);
    // The session timeout comes from the room's maximum-inactivity setting, so each room decides
    // how long an idle user's session lasts.
    session.setMaxInactiveInterval(room.getParams().getMaxInactive());
    
    user.updateMonitorLogListener(monitor);
  }
  
  protected void trace(int level, String message)
  {
    Debug.log(level, getClass().getName(), message);
  }
}
