/*
 * Authenticates the system user and configured moderators from the name and password request
 * fields, comparing an MD5 digest of the password with the stored value. A successful login puts a
 * new ChatroomUser in the session and returns menu.jsp. The user is type 2 for the system user and
 * type 1 for a moderator. Every other outcome returns null, with ACCESSDENIED as the message after
 * a failed attempt.
 */
package nordaZa.Service;

import nordaZa.Chat.ChatroomUser;
import nordaZa.Chat.UserParams;
import nordaZa.Util.Conf;
import nordaZa.Util.Debug;
import nordaZa.Util.InternalUser;
import nordaZa.Util.MD5;
import nordaZa.Util.XMLConfig;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SystemLogin extends Login
{
  public String doLogin(HttpServletRequest request, HttpSession session)
  {
   setSysMessage("");
   ChatroomUser user = null;
    
   String login = request.getParameter("name");
   String password = request.getParameter("password");
   String todo = request.getParameter("todo");
   if (login == null || login.equals("") || password == null || password.equals(""))
   {
     if (todo != null && todo.equals("LOGOUT"))
     {
      session.invalidate();
      return null;
     }
    
     // no credentials
     return null;
   }
   // SYSTEM LOGIN
   if (login.equals(XMLConfig.SYSTEMLOGIN) && ((new MD5()).doDigest(password).equals(XMLConfig.SYSTEMPASSWORD)))
   {
     UserParams params = new UserParams();
     params.setEmail(XMLConfig.SYSTEMEMAIL);
     
     params.setAgent(request.getHeader("User-Agent"));
     
     user = new ChatroomUser(login, request.getRemoteAddr(), 2, params, null);
     session.putValue(XMLConfig.USERSESSIONID, user);
     return "menu.jsp";
   }
   // MODERATOR LOGIN
   else
   {
     String key = null;
     InternalUser target = null;
     String targetLogin = null;
     String targetPassword = null;
    
     Enumeration e = XMLConfig.MODERATORS.keys();
     while (e.hasMoreElements())
     {
      key = (String)e.nextElement();
      target = (InternalUser)XMLConfig.MODERATORS.get(key);
      targetLogin = target.getName();
      targetPassword = target.getPassword();
      // Entries with an empty name or password can never match. The first entry, in the map's key
      // order, whose name and password digest both match wins.
      if (targetLogin != null && (!targetLogin.equals("")) &&
          targetPassword != null && (!targetPassword.equals("")) &&
          login.equals(targetLogin) && ((new MD5()).doDigest(password).equals(targetPassword)))
      {
       UserParams params = new UserParams();
       if (target.getEmail() != null) params.setEmail(target.getEmail());
       
       params.setAgent(request.getHeader("User-Agent"));
       
       user = new ChatroomUser(login, request.getRemoteAddr(), 1, params, null);
       session.putValue(XMLConfig.USERSESSIONID, user);
       return "menu.jsp";
      }
     } 
     // Reached only when no entry matched; the failure is logged at level 0 with the name and
     // remote address.
     setSysMessage(Conf.ACCESSDENIED);
     logMessage(0, "Access Denied : "+login+" ("+request.getRemoteAddr()+")");
    }
          
    return null;
  }  
  
  private void logMessage(int level, String message)
  {
    Debug.log(level, getClass().getName(), message);
  }
}
