<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.*,nordaZa.Chat.*" %>
<jsp:useBean id="userlogin" class="nordaZa.Service.UserLogin" scope="request"/>
<jsp:useBean id="userprocessor" class="nordaZa.Service.UserProcessor" scope="application"/>
<%
  String target = userlogin.doLogin(request, session);
  if (target != null) { response.sendRedirect(target); return; }
%>
<html>
<head><title>nordaZa chat</title></head>
<body>
<h1>nordaZa chat</h1>
<p><%= userlogin.getSysMessage() %> <%= userprocessor.getSysMessage(session) %></p>
<form method="post" action="login.jsp">
Name <input name="name"> Email <input name="email">
Chatroom <select name="chatrooms">
<% Vector rooms = ChatroomManager.getInstance().getChatrooms();
   for (int i = 0; i < rooms.size(); i++) { ChatroomParams p = ((Chatroom) rooms.elementAt(i)).getParams(); %>
<option value="<%= p.getID() %>"><%= p.getName() %> - <%= p.getSubject() %></option>
<% } %>
</select>
<input type="submit" value="Enter">
</form>
</body>
</html>
