<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.*,java.text.SimpleDateFormat,nordaZa.Chat.*,nordaZa.Util.*" %>
<jsp:useBean id="userprocessor" class="nordaZa.Service.UserProcessor" scope="application"/>
<%
  String target = userprocessor.execute(request, response, session, application);
  if (target != null) { response.sendRedirect(target); return; }
  ChatroomUser user = (ChatroomUser) session.getAttribute(XMLConfig.USERSESSIONID);
  Chatroom room = user.getChatroom();
  SimpleDateFormat format = new SimpleDateFormat(((XMLPropertyResourceBundle) XMLConfig.RESOURCES.get(room.getParams().getLanguage())).getString("chatroom.date.format"));
  Vector chat = room.getChat(user.getName());
%>
<html>
<head><title>nordaZa <%= room.getParams().getName() %></title>
<meta http-equiv="refresh" content="<%= user.getParams().getRefresh() %>;url=room.jsp"></head>
<body>
<h1><%= room.getParams().getName() %> - <%= room.getParams().getSubject() %></h1>
<p><%= userprocessor.getSysMessage(session) %></p>
<% for (int i = Math.max(0, chat.size() - room.getParams().getHistory()); i < chat.size(); i++) { Msg m = (Msg) chat.elementAt(i); %>
<%= format.format(m.getDate()) %> <b><%= m.getFrom() %></b><%= m.getType() == Msg.PRIVATE ? " to " + m.getTo() : "" %> : <%= m.getMsg() %><br>
<% } %>
<p>Users :
<% for (Enumeration e = room.getUsers().keys(); e.hasMoreElements();) { %> <%= e.nextElement() %><% } %></p>
<form method="post" action="room.jsp"><input type="hidden" name="todo" value="CHAT">
<input name="msg" size="60">
<% if (room.getParams().getPrivateStatus()) { %>To <select name="to"><option value="">everybody</option>
<% for (Enumeration e = room.getUsers().keys(); e.hasMoreElements();) { String name = (String) e.nextElement(); %><option><%= name %></option><% } %>
</select><% } %>
<input type="submit" value="Send">
</form>
<p><a href="room.jsp?todo=QUIT">Quit</a> - <a href="room.jsp?todo=LOGOUT">Logout</a></p>
</body>
</html>
