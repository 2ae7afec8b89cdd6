<%-- The SSO portal calls this page with the login parameters; SecurityFilter logs the user in. --%>
<% response.sendRedirect(request.getContextPath() + "/faces/mainpage.jspx"); %>
