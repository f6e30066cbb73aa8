<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<form:form action="ricerca.html" method="post" modelAttribute="ricercaCommand">
	<label>Codice <form:input path="code_fullTextSearch" /></label>
	<label>Descrizione <form:input path="desc_fullTextSearch" /></label>
	<form:hidden path="pageSize" />
	<button type="submit" name="action" value="ricerca">Cerca</button>
	<button type="submit" name="action" value="esporta">Esporta</button>
	<a href="ricerca.html?forceClear=true">Azzera</a>
	<a href="inserimento.html">Inserisci modelli</a>
</form:form>

<table>
	<tr><th>Codice</th><th>Descrizione</th><th></th></tr>
	<c:forEach var="modello" items="${modelloDtoPage.list}">
		<c:url var="scaricaUrl" value="scarica.html"><c:param name="codice" value="${modello.codice}" /></c:url>
		<c:url var="getUrl" value="get.html"><c:param name="codice" value="${modello.codice}" /></c:url>
		<tr>
			<td><c:out value="${modello.codice}" /></td>
			<td><c:out value="${modello.descrizione}" /></td>
			<td>
				<a href="${scaricaUrl}">Scarica</a>
				<a href="${getUrl}">Campi (JSON)</a>
				<form action="cancella.html" method="post">
					<input type="hidden" name="codice" value="<c:out value="${modello.codice}" />" />
					<button type="submit">Cancella</button>
				</form>
			</td>
		</tr>
	</c:forEach>
</table>

<p>
	<c:if test="${modelloDtoPage.previousPage}"><a href="ricerca.html?pg=${modelloDtoPage.page - 1}">&laquo; Precedente</a></c:if>
	Pagina ${modelloDtoPage.page} di ${modelloDtoPage.totalPages} (${modelloDtoPage.totalRecords} modelli)
	<c:if test="${modelloDtoPage.nextPage}"><a href="ricerca.html?pg=${modelloDtoPage.page + 1}">Successiva &raquo;</a></c:if>
</p>
