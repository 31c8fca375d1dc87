package nordaZa.Util;

import nordaZa.Chat.ChatroomManager;

import java.io.File;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class InitServlet extends HttpServlet {
  
  public void init() throws ServletException {
    // Cherche le fichier de config
    String initParam=getInitParameter("configfile");
    // If the parameter is blank or AUTOCONFIG, fall back to WEB-INF/conf/nordaza.xml.
    if (initParam==null || (initParam!=null && initParam.trim().equals(""))  || (initParam!=null && initParam.trim().equals(XMLConfig.AUTOCONFIG)) ) {
      initParam=getServletContext().getRealPath("/WEB-INF/conf/nordaza.xml");
    }
    // getRealPath returns null when the webapp is not on disk. XMLConfig.init is then still called
    // with null.
    if (initParam==null) {
      System.err.println("nordaZa.Util.InitServlet : Setup configfile parameter in web.xml !");
      System.err.flush();
    }
    else {
      // Turn all separators into '/' first, then into the platform separator.
      initParam=initParam.replace('\\','/').replace('/',File.separatorChar);
    }
    // Init XMLConfig
    XMLConfig.CONTEXT=getServletContext();
    XMLConfig.init(initParam);
  }

  public void destroy() {
    Debug.log(0,"nordaZa destroy() ...","");
		// On quitte les salons de chat
    ChatroomManager.getInstance().destroy();
    // Debug is closed last, so anything logged while the chatrooms shut down can still reach the
    // file.
    Debug.destroy();
  }
  
}
