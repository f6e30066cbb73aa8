<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<form:form action="inserimento.html" method="post" modelAttribute="inserimentoModelloCommand" enctype="multipart/form-data">
	<form:errors path="*" element="p" cssClass="error" />
	<p><label>Codice <form:input path="codice" /></label></p>
	<p><label>Descrizione <form:input path="descrizione" /></label></p>
	<p><label>File <input type="file" name="fileData" /></label></p>
	<p><label><form:checkbox path="isArchive" /> Archivio .zip di file .xsd</label></p>
	<button type="submit">Salva</button>
</form:form>
