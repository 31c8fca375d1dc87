<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.*,nordaZa.Chat.*,nordaZa.Chat.Filter.Filter,nordaZa.Util.*" %>
<jsp:useBean id="moderatorprocessor" class="nordaZa.Service.ModeratorProcessor" scope="application"/>
<%
  String target = moderatorprocessor.execute(request, session, application);
  if (target != null) { response.sendRedirect(target); return; }
  String id = request.getParameter("id");
  if (id == null) id = (String) session.getAttribute("ID");
  Chatroom room = null;
  try { room = ChatroomManager.getInstance().getChatroom(Integer.parseInt(id)); } catch (Exception e) { }
%>
<html>
<head><title>nordaZa chatroom</title></head>
<body>
<p><%= moderatorprocessor.getSysMessage(session) %></p>
<% if (room == null) { %><p><%= Conf.CHATROOMNOTFOUND %></p><% } else { ChatroomParams p = room.getParams(); %>
<h1>Chatroom <%= p.getName() %> (<%= p.getID() %>)</h1>
<form method="post" action="chatroom.jsp"><input type="hidden" name="todo" value="UPDATECHATROOM"><input type="hidden" name="id" value="<%= id %>">
Subject <input name="subject" value="<%= p.getSubject() %>"><br>
History <input name="history" value="<%= p.getHistory() %>"><br>
Refresh (seconds) <input name="refreshlimit" value="<%= p.getRefreshLimit() %>"><br>
Refresh model <input name="refreshmodel" value="<%= p.getRefreshModel() %>"><br>
Private messages <select name="private"><option>NO</option><option<%= p.getPrivateStatus() ? " selected" : "" %>>YES</option></select><br>
Language <select name="language">
<% for (Enumeration e = XMLConfig.LANGUAGES.keys(); e.hasMoreElements();) { String l = (String) e.nextElement(); %>
<option<%= l.equals(p.getLanguage()) ? " selected" : "" %>><%= l %></option>
<% } %>
</select><br>
Moderators <select name="moderatorlist" multiple>
<% for (Enumeration e = XMLConfig.MODERATORS.keys(); e.hasMoreElements();) { String m = (String) e.nextElement(); %>
<option<%= p.getModerators().contains(m) ? " selected" : "" %>><%= m %></option>
<% } %>
</select><br>
<% for (int i = 0; i < XMLConfig.FILTERS.size(); i++) { Filter f = (Filter) XMLConfig.FILTERS.elementAt(i); %>
<input type="checkbox" name="<%= f.getID() %>"<%= p.getFilters().contains(f) ? " checked" : "" %>> <%= f.getName() %><br>
<% } %>
<input type="submit" value="Update">
</form>
<h2>Users</h2>
<% for (Enumeration e = room.getUsers().keys(); e.hasMoreElements();) { String name = (String) e.nextElement(); %>
<form method="post" action="chatroom.jsp"><input type="hidden" name="id" value="<%= id %>"><input type="hidden" name="username" value="<%= name %>">
<%= name %> Reason <input name="reason"> <input type="submit" name="todo" value="KICKOFF"> <input type="submit" name="todo" value="BAN">
</form>
<% } %>
<h2>Blacklist</h2>
<% for (int i = 0; i < room.getBlacklist().size(); i++) { String ip = (String) room.getBlacklist().elementAt(i); %>
<%= ip %> <a href="chatroom.jsp?todo=REMOVE&id=<%= id %>&ip=<%= ip %>">remove</a><br>
<% } %>
<p><a href="chatroom.jsp?todo=CLEAR&id=<%= id %>">Clear the blacklist</a></p>
<form method="post" action="chatroom.jsp"><input type="hidden" name="todo" value="GENERATETRANSCRIPT"><input type="hidden" name="id" value="<%= id %>">
Transcript file <input name="filename"> <input type="submit" value="Transcript">
</form>
<% } %>
<p><a href="menu.jsp">Menu</a></p>
</body>
</html>
