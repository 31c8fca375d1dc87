<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.*,nordaZa.Chat.*,nordaZa.Util.*" %>
<jsp:useBean id="moderatorprocessor" class="nordaZa.Service.ModeratorProcessor" scope="application"/>
<%
  String target = moderatorprocessor.execute(request, session, application);
  if (target != null) { response.sendRedirect(target); return; }
  ChatroomUser user = (ChatroomUser) session.getAttribute(XMLConfig.USERSESSIONID);
  if (user == null) { response.sendRedirect("index.jsp"); return; }
%>
<html>
<head><title>nordaZa menu</title></head>
<body>
<h1>nordaZa menu (<%= user.getName() %>)</h1>
<p><%= moderatorprocessor.getSysMessage(session) %></p>
<% if (user.getChatroom() != null) { %><p><a href="room.jsp">Chat in <%= user.getChatroom().getParams().getName() %></a></p><% } %>
<h2>Chatrooms</h2>
<table border="1">
<tr><th>ID</th><th>Name</th><th>Subject</th><th>Users</th><th></th></tr>
<%
  Vector rooms = ChatroomManager.getInstance().getChatrooms();
  for (int i = 0; i < rooms.size(); i++) {
    ChatroomParams p = ((Chatroom) rooms.elementAt(i)).getParams();
    String q = "&id=" + p.getID();
%>
<tr><td><%= p.getID() %></td><td><%= p.getName() %></td><td><%= p.getSubject() %></td>
<td><%= ((Chatroom) rooms.elementAt(i)).getTotalUsers() %>/<%= p.getMaxUsers() %></td>
<td><a href="chatroom.jsp?todo=MANAGE<%= q %>">manage</a> <a href="menu.jsp?todo=JOIN<%= q %>">join</a>
<a href="menu.jsp?todo=CLEARCHATROOM<%= q %>">clear</a> <a href="menu.jsp?todo=CLOSECHATROOM<%= q %>">close</a>
<a href="menu.jsp?todo=GENERATETRANSCRIPT<%= q %>">transcript</a></td></tr>
<% } %>
</table>
<p><a href="open.jsp">Open a chatroom</a> - <a href="index.jsp?todo=LOGOUT">Logout</a></p>
<% if (user.getType() == 2) { %>
<h2>System</h2>
<form method="post" action="menu.jsp"><input type="hidden" name="todo" value="UPDATESYSTEM">
System login <input name="systemlogin" value="<%= XMLConfig.SYSTEMLOGIN %>"><br>
System password <input type="password" name="systempassword"> <input type="checkbox" name="update"> change it<br>
System email <input name="systememail" value="<%= XMLConfig.SYSTEMEMAIL %>"><br>
Log folder <input name="logfolder" value="<%= XMLConfig.LOGFOLDER %>"><br>
Backup file <input name="backupfile" value="<%= XMLConfig.BACKUPFILE %>"><br>
Timeout (seconds) <input name="timeout" value="<%= XMLConfig.TIMEOUT %>"><br>
Cookie id <input name="cookieid" value="<%= XMLConfig.COOKIEID %>"><br>
License <input name="license" value="<%= XMLConfig.LICENSE %>"><br>
User session id <input name="usersessionid" value="<%= XMLConfig.USERSESSIONID %>"><br>
Transcript class <input name="transcriptimpl" value="<%= XMLConfig.TRANSCRIPTIMPL %>"><br>
Default language <input name="defaultlanguage" value="<%= XMLConfig.DEFAULTLANGUAGE %>"><br>
<input type="submit" value="Update system">
</form>
<p><a href="menu.jsp?todo=BACKUP">Backup the settings</a></p>
<h2>Moderators</h2>
<form method="post" action="menu.jsp"><input type="hidden" name="todo" value="ADDMODERATOR">
Login <input name="login"> Password <input type="password" name="password"> Email <input name="email">
<input type="submit" value="Add moderator">
</form>
<%
  StringBuffer options = new StringBuffer();
  for (Enumeration e = XMLConfig.MODERATORS.keys(); e.hasMoreElements();) {
    String login = (String) e.nextElement();
    options.append("<option value=\"" + login + "\">" + login + "</option>");
  }
%>
<form method="post" action="menu.jsp"><input type="hidden" name="todo" value="UPDATEMODERATOR">
<select name="moderatorlist"><%= options %></select> New login <input name="login">
Password <input type="password" name="password"> <input type="checkbox" name="update"> change it
Email <input name="email"> <input type="submit" value="Update moderator">
</form>
<form method="post" action="menu.jsp"><input type="hidden" name="todo" value="REMOVEMODERATOR">
<select name="moderatorlist" multiple><%= options %></select> <input type="submit" value="Remove moderators">
</form>
<% } %>
</body>
</html>
