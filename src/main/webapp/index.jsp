<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<jsp:useBean id="systemlogin" class="nordaZa.Service.SystemLogin" scope="request"/>
<%
  String target = systemlogin.doLogin(request, session);
  if (target != null) { response.sendRedirect(target); return; }
%>
<html>
<head><title>nordaZa administration</title></head>
<body>
<h1>nordaZa administration</h1>
<p><%= systemlogin.getSysMessage() %></p>
<form method="post" action="index.jsp">
Login <input name="name"> Password <input type="password" name="password"> <input type="submit" value="Login">
</form>
</body>
</html>
