/*
 * Keeps a message on the login object next to an abstract login step. getSysMessage turns a null
 * message from setSysMessage into an empty string.
 */
package nordaZa.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public abstract class Login
{
  private String sysMessage = "";

  /**
   * User logging.
   */
  public abstract String doLogin(HttpServletRequest request, HttpSession session);
  
  /**
   * Sets the system message.
   * @param message system message.
   */
  public void setSysMessage(String message) { sysMessage = message; }
  
  /**
   * Returns the system message.
   * @return system message.
   */
  public String getSysMessage()
  { 
    if (sysMessage == null) return "";
    return sysMessage;
  }
}
