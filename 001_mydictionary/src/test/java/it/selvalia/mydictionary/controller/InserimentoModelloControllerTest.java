/*
 * Drives the upload form end to end through MockMvc with hand-built multipart bodies, then checks
 * what the service stored or which field error came back. Successful posts must redirect to the
 * search page with a flash message; rejected ones must return the inserimento view with the
 * expected error code.
 */
package it.selvalia.mydictionary.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;
import it.selvalia.mydictionary.WebApplicationTest;
import it.selvalia.mydictionary.domain.po.MyDictionaryModello;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.validation.BindingResult;

public class InserimentoModelloControllerTest extends WebApplicationTest {

	/**
	 * Posts the form as a browser does, as multipart/form-data that the application's multipart
	 * resolver parses; name and value pairs, the file part last.
	 */
	private ResultActions inserisci(String filename, byte[] data, String... campi) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// campi holds name and value pairs, so its length must be even; an odd length reads past
		// the end of the array.
		for (int i = 0; i < campi.length; i += 2) {
			body.write(("--B\r\nContent-Disposition: form-data; name=\"" + campi[i] + "\"\r\n\r\n" + campi[i + 1] + "\r\n").getBytes("UTF-8"));
		}
		// The file part is always sent; a test that means no file passes an empty filename and no
		// bytes.
		body.write(("--B\r\nContent-Disposition: form-data; name=\"fileData\"; filename=\"" + filename + "\"\r\n\r\n").getBytes("UTF-8"));
		body.write(data);
		// The closing boundary ends in -- so the parser knows no part follows.
		body.write("\r\n--B--\r\n".getBytes("UTF-8"));
		return mockMvc.perform(post("/inserimento.html").contentType(MediaType.parseMediaType("multipart/form-data; boundary=B")).content(body.toByteArray()));
	}

	private void salvato(ResultActions result) throws Exception {
		result.andExpect(redirectedUrl("/ricerca.html")).andExpect(flash().attributeExists("messagesDto"));
	}

	@Test
	public void unFileXsdEInseritoPoiSostituito() throws Exception {
		// Codice is blank, so the name comes from the file: BASE.xsd is stored under BASE.
		salvato(inserisci("BASE.xsd", xsd("BASE"), "codice", " ", "descrizione", "Tipi di base"));
		MyDictionaryModello modello = modelloService.getByCodice("BASE");
		assertEquals("Tipi di base", modello.getDescrizione());
		assertArrayEquals(xsd("BASE"), modello.getModello());

		// Codice BASE wins over the file name altro.xsd, so BASE's XSD is replaced by ANAG's
		// bytes.
		salvato(inserisci("altro.xsd", xsd("ANAG"), "codice", "BASE", "descrizione", "Tipi comuni"));
		// With no file only the description changes, and the XSD stays ANAG's.
		salvato(inserisci("", new byte[0], "codice", "BASE", "descrizione", "Tipi condivisi"));
		modello = modelloService.getByCodice("BASE");
		assertEquals("Tipi condivisi", modello.getDescrizione());
		assertArrayEquals(xsd("ANAG"), modello.getModello());
	}

	@Test
	public void unArchivioEsportatoSiRicaricaComEra() throws Exception {
		modelloService.insert("BASE", "Tipi di base", xsd("BASE"));
		modelloService.insert("ANAG", "Anagrafica", xsd("ANAG"));
		// Takes every model as exported; the database is then changed, so the upload has to
		// restore both rows.
		Map<String, String> esportati = esporta("");
		modelloService.deleteByCodice("BASE");
		// BASE now exists only in the zip, and ANAG differs in both description and XSD.
		modelloService.update("ANAG", "Altro", xsd("BASE"));
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream zout = new ZipOutputStream(zip);
		for (Map.Entry<String, String> esportato : esportati.entrySet()) {
			zout.putNextEntry(new ZipEntry(esportato.getKey()));
			zout.write(esportato.getValue().getBytes("UTF-8"));
		}
		// An empty entry that is not an .xsd, which the import must skip.
		zout.putNextEntry(new ZipEntry("LEGGIMI.txt"));
		zout.close();

		// The form's description is empty, so ANAG can get Anagrafica back only from the
		// annotation the export wrote into its XSD.
		salvato(inserisci("modelli.zip", zip.toByteArray(), "isArchive", "true", "descrizione", ""));
		// Round trip: exporting again gives the same entry names and texts.
		assertEquals(esportati, esporta(""));
		assertEquals("Anagrafica", modelloService.getByCodice("ANAG").getDescrizione());
		assertNull(modelloService.getByCodice("LEGGIMI"));
	}

	private String errore(ResultActions result, String campo) throws Exception {
		// The BindingResult sits in the model under the prefix plus the command name;
		// getFieldError returns null when the field has no error, and the test then fails with a
		// NullPointerException.
		BindingResult errors = (BindingResult) result.andExpect(view().name("inserimento")).andReturn().getModelAndView().getModel()
				.get(BindingResult.MODEL_KEY_PREFIX + "inserimentoModelloCommand");
		return errors.getFieldError(campo).getCode();
	}

	@Test
	public void ilFormSbagliatoTornaConIMessaggi() throws Exception {
		assertEquals("myDict.messages.mandatoryCodice", errore(inserisci("", new byte[0], "codice", ""), "codice"));
		// NUOVO has no stored model and comes with no file, which is the controller's own
		// rejection.
		assertEquals("myDict.messages.mandatoryCodice", errore(inserisci("", new byte[0], "codice", "NUOVO"), "codice"));
		// The upper-case .XSD extension is expected to be refused.
		assertEquals("myDict.messages.wrongFormatXsd", errore(inserisci("BASE.XSD", xsd("BASE")), "fileData"));
		// A plain XSD sent as an archive is expected to be refused.
		assertEquals("myDict.messages.wrongFormatZip", errore(inserisci("BASE.xsd", xsd("BASE"), "isArchive", "true"), "fileData"));
		// None of the rejected posts stored anything.
		assertNull(modelloService.getByCodice("BASE"));
	}
}
