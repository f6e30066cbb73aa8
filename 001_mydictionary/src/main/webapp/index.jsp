<% response.sendRedirect("ricerca.html"); %>
