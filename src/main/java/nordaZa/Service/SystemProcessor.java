package nordaZa.Service;

import nordaZa.Chat.ChatroomManager;
import nordaZa.Chat.ChatroomUser;
import nordaZa.Command.CommandException;
import nordaZa.Command.CommandParams;
import nordaZa.Command.UserCommand;
import nordaZa.Util.Conf;
import nordaZa.Util.Debug;
import nordaZa.Util.XMLConfig;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SystemProcessor
{
  protected UserCommand _commands = null;
  
  public SystemProcessor()
  {
   // COMMANDS
   _commands = new UserCommand();
  }
  
  
  
  public String execute(HttpServletRequest request, HttpSession session, ServletContext context)
  {
   String target = null;
   target = checkSystemLogin(session);
   
   if (target != null) return target;
   
   String todo = request.getParameter("todo");
   if (todo == null || todo.equals("")) return null;
   
   setSysMessage(session, "");
   // Removes the ID attribute, which ModeratorProcessor's UPDATECHATROOM branch sets, before any
   // command runs.
   session.removeValue("ID");
   todo = todo.toUpperCase();
   ChatroomUser user = (ChatroomUser)session.getValue(XMLConfig.USERSESSIONID);
   
   ChatroomManager manager = ChatroomManager.getInstance();
   if (manager == null)
   {
      setSysMessage(session, Conf.SYSTEMERROR);
      return "menu.jsp";
   }
   
   // UPDATESYSTEM
   if (todo.equals("UPDATESYSTEM"))
   {
     CommandParams params = null;
    
     try
     {
        params = new CommandParams();
        // Every field is passed exactly as read, including null for fields the form did not send;
        // no checking happens here.
        params.setParameter("backupfile", request.getParameter("backupfile"));
        params.setParameter("logfolder", request.getParameter("logfolder"));
        params.setParameter("systemlogin", request.getParameter("systemlogin"));
        params.setParameter("systememail", request.getParameter("systememail"));
        params.setParameter("timeout", request.getParameter("timeout"));
        params.setParameter("cookieid", request.getParameter("cookieid"));
        params.setParameter("license", request.getParameter("license"));
        params.setParameter("usersessionid", request.getParameter("usersessionid"));
        params.setParameter("transcriptimpl", request.getParameter("transcriptimpl"));
        params.setParameter("defaultlanguage", request.getParameter("defaultlanguage"));
        params.setParameter("update", request.getParameter("update"));
        params.setParameter("systempassword", request.getParameter("systempassword"));
        setSysMessage(session, getCommand().execute(todo, params, user));
      }
      catch (CommandException e)
      {
        setSysMessage(session, e.getMessage());
        return "menu.jsp";
      }
      
      return null;
   }
   
   // BACKUP
   if (todo.equals("BACKUP"))
   {
     CommandParams params = null;
    
     try
     {
        params = new CommandParams();
        // BACKUP takes no fields, so an empty CommandParams is sent.
        setSysMessage(session, getCommand().execute(todo, params, user));
      }
      catch (CommandException e)
      {
        setSysMessage(session, e.getMessage());
      }
      
      return null;
   }
   
   // ADDMODERATOR
   if (todo.equals("ADDMODERATOR"))
   {
     CommandParams params = null;
    
     try
     {
        params = new CommandParams();
        // The form fields login, password and email are passed under moderator-prefixed keys.
        params.setParameter("moderatorlogin", request.getParameter("login"));
        params.setParameter("moderatorpassword", request.getParameter("password"));
        params.setParameter("moderatoremail", request.getParameter("email"));
        setSysMessage(session, getCommand().execute(todo, params, user));
      }
      catch (CommandException e)
      {
        setSysMessage(session, e.getMessage());
      }
      
      return null;
   }
   
   // UPDATEMODERATOR
   if (todo.equals("UPDATEMODERATOR"))
   {
     CommandParams params = null;
    
     try
     {
        params = new CommandParams();
        
        // Only the part of the selected value before the first "|" is kept as the current login,
        // so "mod1|x" becomes "mod1". A value without "|" passes unchanged, and a missing one
        // passes null.
        String tmp = request.getParameter("moderatorlist");
        int i = -1;
        if (tmp != null)
        {
         i = tmp.indexOf("|");
         if (i != -1) tmp = tmp.substring(0, i);
        }
        
        params.setParameter("moderatorlogin", tmp);
        
        params.setParameter("moderatornewlogin", request.getParameter("login"));
        // The password key is set only when an update field was submitted; without it the command
        // receives no moderatorpassword entry at all.
        if (request.getParameter("update") != null) params.setParameter("moderatorpassword", request.getParameter("password"));
        params.setParameter("moderatoremail", request.getParameter("email"));
        setSysMessage(session, getCommand().execute(todo, params, user));
      }
      catch (CommandException e)
      {
        setSysMessage(session, e.getMessage());
      }
      
      return null;
   }
   
   // REMOVEMODERATOR
   if (todo.equals("REMOVEMODERATOR"))
   {
     CommandParams params = null;
     String message = null;
     String error = null;
     int i;
    
     // With no selections neither message nor error is set, so null is stored as the message,
     // which getSysMessage later reads as "".
     String[] mods = request.getParameterValues("moderatorlist");
     if (mods != null)
     {
      // Each non-empty selection is removed by its own command call. One failure does not stop the
      // loop; message keeps the last success and error the last failure.
      for (i = 0; i < mods.length; i++)
      {
        if (mods[i] == null || mods[i].equals("")) continue;
        
        try
        {
         params = new CommandParams();
         params.setParameter("moderatorlogin", mods[i]);
         message = getCommand().execute(todo, params, user);
        }
        catch (CommandException e)
        {
         error = e.getMessage();
        }
      }
     }
     
     // a failed removal is shown rather than a later success
     setSysMessage(session, (error != null) ? error : message);
     return null;
   }
   return null;
  }
  
  
  
  /**
   * Only type 2 passes. A missing session, a missing user or any other type yields index.jsp, the
   * latter two after a level 2 log entry.
   */
  public String checkSystemLogin(HttpSession session)
  {
   if (session == null) return "index.jsp";
   ChatroomUser user = (ChatroomUser)session.getValue(XMLConfig.USERSESSIONID);
   if (user != null)
   {
     // 2 = system user
     if (user.getType() == 2) return null;
     logMessage(2, "Not SYSTEM user : "+user.getName()+" ("+user.getIP()+")");
     return "index.jsp";
   }
   
   logMessage(2, "User not logged");
   return "index.jsp";
  }
  
  
  /**
   * A null message is allowed here and is read back as "" by getSysMessage.
   */
  public void setSysMessage(HttpSession session, String message)
  { 
   session.putValue(XMLConfig.MESSAGESESSIONID, message); 
  }
  
  
  public String getSysMessage(HttpSession session)
  {
    String sysmessage = (String)session.getValue(XMLConfig.MESSAGESESSIONID);
    if (sysmessage == null) sysmessage = "";
    return sysmessage;
  }
  
  public UserCommand getCommand() 
  { 
    return _commands; 
  }
  
  private void logMessage(int level, String message)
  {
    Debug.log(level, getClass().getName(), message);
  }
}
