package nordaZa.Service;

import nordaZa.Chat.ChatroomManager;
import nordaZa.Chat.ChatroomUser;
import nordaZa.Chat.Filter.Filter;
import nordaZa.Command.CommandException;
import nordaZa.Command.CommandParams;
import nordaZa.Command.UserCommand;
import nordaZa.Util.Conf;
import nordaZa.Util.Debug;
import nordaZa.Util.XMLConfig;

import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class ModeratorProcessor extends SystemProcessor
{
  public String execute(HttpServletRequest request, HttpSession session, ServletContext context)
  {
   String target = null;
   
   
   
   // This class overrides checkSystemLogin, so both type 1 and type 2 users pass; past this point
   // the session user read below is non-null.
   target = checkSystemLogin(session);
   if (target != null)return target;
   
   String todo = request.getParameter("todo");
   if (todo == null || todo.equals("")) return null;
   
   setSysMessage(session, "");
   // ID is dropped on every command and only UPDATECHATROOM puts it back, so otherwise no room id
   // carries over from one request to the next.
   session.removeValue("ID");
   todo = todo.toUpperCase();
   ChatroomUser user = (ChatroomUser)session.getValue(XMLConfig.USERSESSIONID);
   
   ChatroomManager manager = ChatroomManager.getInstance();
   // A null manager aborts the request with SYSTEMERROR before any command runs.
   if (manager == null)
   {
      setSysMessage(session, Conf.SYSTEMERROR);
      return "menu.jsp";
   }
   
   // OPENCHATROOM
   if (todo.equals("OPENCHATROOM"))
   {
     CommandParams params = null;
    
     try
     {
        params = new CommandParams();
        params.setParameter("name", request.getParameter("name"));
        params.setParameter("subject", request.getParameter("subject"));
        params.setParameter("maxusers", request.getParameter("maxusers"));
        params.setParameter("history", request.getParameter("history"));
        params.setParameter("mode", request.getParameter("mode"));
        params.setParameter("refreshmodel", request.getParameter("refreshmodel"));
        params.setParameter("refreshlimit", request.getParameter("refreshlimit"));
        params.setParameter("private", request.getParameter("private"));
        params.setParameter("language", request.getParameter("language"));
        
        int i;
        // Blank entries from the moderatorlist multi-value field are skipped, so a form that
        // submits only empty selections yields an empty Vector rather than one holding "" strings.
        Vector modList = new Vector();
        String[] mods = request.getParameterValues("moderatorlist");
        if (mods != null)
        {
          for (i = 0; i < mods.length; i++)
          {
            if (!mods[i].equals("")) modList.addElement(mods[i]);
          }
        }
        params.setParameter("moderatorlist", modList );
        
        // Only configured filters whose request value is present and non-empty get a parameter,
        // keyed by the filter's ID; a filter left blank in the form is absent from params
        // altogether.
        Vector filters = XMLConfig.FILTERS;
        String value = null;
        Filter filter = null;
        for (i = 0; i < filters.size(); i++)
        {
          filter = (Filter)filters.elementAt(i);
          value = request.getParameter(filter.getID());
          if (value != null && (!value.equals(""))) params.setParameter(filter.getID(), value);
        }
        
        setSysMessage(session, getCommand().execute(todo, params, user));
      }
      catch (CommandException e)
      {
        setSysMessage(session, e.getMessage());
        // A failed open goes back to open.jsp with the error as the system message, whereas
        // success returns null.
        return "open.jsp";
      } 
      
      return null;
   }
   
   // CLEARCHATROOM
   if (todo.equals("CLEARCHATROOM"))
   {
     CommandParams params = null;
    
     try
     {
        params = new CommandParams();
        params.setParameter("id", request.getParameter("id"));
        setSysMessage(session, getCommand().execute(todo, params, user));
      }
      catch (CommandException e)
      {
        setSysMessage(session, e.getMessage());
      }
      
      return null;
   }
   
   // CLOSECHATROOM
   if (todo.equals("CLOSECHATROOM"))
   {
     CommandParams params = null;
    
     try
     {
        params = new CommandParams();
        params.setParameter("id", request.getParameter("id"));
        setSysMessage(session, getCommand().execute(todo, params, user));
      }
      catch (CommandException e)
      {
        setSysMessage(session, e.getMessage());
      }
      
      return null;
   }
   
   // UPDATECHATROOM
   if (todo.equals("UPDATECHATROOM"))
   {
     CommandParams params = null;
    
     try
     {
        params = new CommandParams();
        params.setParameter("id", request.getParameter("id"));
        params.setParameter("subject", request.getParameter("subject"));
        params.setParameter("history", request.getParameter("history"));
        params.setParameter("refreshlimit", request.getParameter("refreshlimit"));
        params.setParameter("refreshmodel", request.getParameter("refreshmodel"));
        params.setParameter("private", request.getParameter("private"));
        params.setParameter("language", request.getParameter("language"));
        
        int i;
        Vector modList = new Vector();
        String[] mods = request.getParameterValues("moderatorlist");
        if (mods != null)
        {
          for (i = 0; i < mods.length; i++)
          {
            // Unlike OPENCHATROOM, empty strings from the form are kept in the list here.
            modList.addElement(mods[i]);
          }
        }
        params.setParameter("moderatorlist", modList );
        
        Vector filters = XMLConfig.FILTERS;
        String value = null;
        Filter filter = null;
        for (i = 0; i < filters.size(); i++)
        {
          filter = (Filter)filters.elementAt(i);
          value = request.getParameter(filter.getID());
          if (value != null && (!value.equals(""))) params.setParameter(filter.getID(), value);
        }
        
        setSysMessage(session, getCommand().execute(todo, params, user));
        // Stores the room id back under the ID attribute that was cleared at the start of execute.
        session.putValue("ID", request.getParameter("id")); 
      }
      catch (CommandException e)
      {
        setSysMessage(session, e.getMessage());
        // A missing room id sends the user to menu.jsp without restoring ID; any other failure
        // restores ID just as success does.
        if (e.getMessage().equals(Conf.CHATROOMIDMISSING))
        {
         return "menu.jsp";
        }
        session.putValue("ID", request.getParameter("id")); 
      }
      return null;
   }
   
   // GENERATETRANSCRIPT
   if (todo.equals("GENERATETRANSCRIPT"))
   {
     CommandParams params = null;
    
     try
     {
        params = new CommandParams();
        params.setParameter("id", request.getParameter("id"));
        params.setParameter("filename", request.getParameter("filename"));
        setSysMessage(session, getCommand().execute(todo, params, user));
     }
     catch (CommandException e)
     {
        setSysMessage(session, e.getMessage());
        // Any transcript failure leads back to menu.jsp.
        return "menu.jsp";
     }
     return null;
   }
   
   // MANAGE
   if (todo.equals("MANAGE")) return null;
   
   // KICKOFF, BAN
   if (todo.equals("KICKOFF") || todo.equals("BAN"))
   {
     CommandParams params = null;
    
     try
     {
        params = new CommandParams();
        params.setParameter("id", request.getParameter("id"));
        params.setParameter("username", request.getParameter("username"));
        params.setParameter("reason", request.getParameter("reason"));
        setSysMessage(session, getCommand().execute(todo, params, user));
      }
      catch (CommandException e)
      {
      
        setSysMessage(session, e.getMessage());
        // Only a SYSTEMERROR failure switches to menu.jsp; other kick or ban errors only set the
        // message.
        if (e.getMessage().equals(Conf.SYSTEMERROR)) return "menu.jsp";
      }
      
      return null;
   }
   
   // CLEAR
   if (todo.equals("CLEAR"))
   {
     CommandParams params = null;
    
     try
     {
        params = new CommandParams();
        params.setParameter("id", request.getParameter("id"));
        setSysMessage(session, getCommand().execute(todo, params, user));
      }
      catch (CommandException e)
      {
        setSysMessage(session, e.getMessage());
      }
      
      return null;
   }
   
   // REMOVE
   if (todo.equals("REMOVE"))
   {
     CommandParams params = null;
    
     try
     {
        params = new CommandParams();
        params.setParameter("id", request.getParameter("id"));
        params.setParameter("ip", request.getParameter("ip"));
        setSysMessage(session, getCommand().execute(todo, params, user));
      }
      catch (CommandException e)
      {
        setSysMessage(session, e.getMessage());
      }
      
      return null;
   }
   
   // JOIN
   if (todo.equals("JOIN"))
   {
     CommandParams params = null;
    
     try
     {
        params = new CommandParams();
        params.setParameter("id", request.getParameter("id"));
        // The HttpSession object itself is passed as a parameter, not a value read from it.
        params.setParameter("session", session);
        setSysMessage(session, getCommand().execute(todo, params, user));
      }
      catch (CommandException e)
      {
        setSysMessage(session, e.getMessage());
      }
      
      return null;
   }
   
   // COMMANDS FOR SYSTEM (type 2 = system user)
   if (user.getType() == 2) return super.execute(request, session, context);
   
   setSysMessage(session, Conf.COMMANDNOTALLOWED);
   return null;
  }
  
  
  
  /**
   * A null result means the caller may go on. A missing session, a missing user or any type other
   * than 1 or 2 yields index.jsp, the latter two after a level 2 log entry.
   */
  public String checkSystemLogin(HttpSession session)
  {
   if (session == null) return "index.jsp";
   ChatroomUser user = (ChatroomUser)session.getValue(XMLConfig.USERSESSIONID);
   if (user != null)
   {
     // 2 = system user, 1 = moderator
     if ((user.getType() == 2) || (user.getType() == 1)) return null;
     logMessage(2, "Not SYSTEM or MODERATOR user : "+user.getName()+" ("+user.getIP()+")");
     return "index.jsp";
   }
   
   logMessage(2, "User not logged");
   return "index.jsp";
  }
  
  
  /**
   * The message lives in the session under MESSAGESESSIONID rather than in a field, so it belongs
   * to that session and stays there after the request.
   */
  public void setSysMessage(HttpSession session, String message)
  { 
   session.putValue(XMLConfig.MESSAGESESSIONID, message); 
  }
  
  
  /**
   * Returns "" when no message has been stored or a null one was.
   */
  public String getSysMessage(HttpSession session)
  {
    String sysmessage = (String)session.getValue(XMLConfig.MESSAGESESSIONID);
    if (sysmessage == null) sysmessage = "";
    return sysmessage;
  }
  
  /**
   * _commands is the UserCommand created in the SystemProcessor constructor, one per processor
   * instance.
   */
  public UserCommand getCommand() 
  { 
    return _commands; 
  }
  
  private void logMessage(int level, String message)
  {
    Debug.log(level, getClass().getName(), message);
  }
}
