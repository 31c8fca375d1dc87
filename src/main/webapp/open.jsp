<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.*,nordaZa.Chat.Filter.Filter,nordaZa.Util.*" %>
<jsp:useBean id="moderatorprocessor" class="nordaZa.Service.ModeratorProcessor" scope="application"/>
<%
  String target = moderatorprocessor.execute(request, session, application);
  if (target != null) { response.sendRedirect(target); return; }
%>
<html>
<head><title>nordaZa open a chatroom</title></head>
<body>
<h1>Open a chatroom</h1>
<p><%= moderatorprocessor.getSysMessage(session) %></p>
<form method="post" action="menu.jsp"><input type="hidden" name="todo" value="OPENCHATROOM">
Name <input name="name"><br>
Subject <input name="subject"><br>
Max users <input name="maxusers" value="20"><br>
History <input name="history" value="20"><br>
Mode <select name="mode"><option>NONFRAMED</option><option>FRAMED</option><option>BUFFEREDFRAMED</option><option>APPLET</option><option>FLASH</option></select><br>
Refresh (seconds) <input name="refreshlimit" value="5"><br>
Refresh model <select name="refreshmodel"><option value="1">CONSTANT</option><option value="2">TRACK</option><option value="3">LOAD</option></select><br>
Private messages <select name="private"><option>NO</option><option>YES</option></select><br>
Language <select name="language">
<% for (Enumeration e = XMLConfig.LANGUAGES.keys(); e.hasMoreElements();) { String l = (String) e.nextElement(); %>
<option<%= l.equals(XMLConfig.DEFAULTLANGUAGE) ? " selected" : "" %>><%= l %></option>
<% } %>
</select><br>
Moderators <select name="moderatorlist" multiple>
<% for (Enumeration e = XMLConfig.MODERATORS.keys(); e.hasMoreElements();) { String m = (String) e.nextElement(); %>
<option><%= m %></option>
<% } %>
</select><br>
<% for (int i = 0; i < XMLConfig.FILTERS.size(); i++) { Filter f = (Filter) XMLConfig.FILTERS.elementAt(i); %>
<input type="checkbox" name="<%= f.getID() %>"> <%= f.getName() %><br>
<% } %>
<input type="submit" value="Open">
</form>
<p><a href="menu.jsp">Menu</a></p>
</body>
</html>
