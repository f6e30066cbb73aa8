<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="tiles" uri="http://tiles.apache.org/tags-tiles" %>
<!DOCTYPE html>
<html>
<head>
	<meta charset="UTF-8">
	<title>MyDictionary</title>
</head>
<body>
	<h1><a href="ricerca.html">MyDictionary</a></h1>
	<c:forEach var="m" items="${messagesDto.errorMessages}"><p class="error"><spring:message code="${m.key}" arguments="${m.args}" /></p></c:forEach>
	<c:forEach var="m" items="${messagesDto.warningMessages}"><p class="warning"><spring:message code="${m.key}" arguments="${m.args}" /></p></c:forEach>
	<c:forEach var="m" items="${messagesDto.informationMessages}"><p class="information"><spring:message code="${m.key}" arguments="${m.args}" /></p></c:forEach>
	<c:forEach var="m" items="${messagesDto.successMessages}"><p class="success"><spring:message code="${m.key}" arguments="${m.args}" /></p></c:forEach>
	<tiles:insertAttribute name="body" />
</body>
</html>
