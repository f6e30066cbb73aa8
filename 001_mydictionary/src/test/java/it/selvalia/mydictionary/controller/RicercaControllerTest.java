/*
 * Tests the search, export, download, JSON-fields and delete endpoints through MockMvc, against
 * models stored with modelloService. The delete test also runs a one-shot socket server on a free
 * local port as the cache, so it can check the BAN request that the delete sends.
 */
package it.selvalia.mydictionary.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;
import it.selvalia.mydictionary.WebApplicationTest;
import it.selvalia.mydictionary.domain.dto.MessagesDto;
import it.selvalia.mydictionary.domain.dto.ModelloDto;
import it.selvalia.mydictionary.pagination.Page;
import it.selvalia.portal.varnish.service.CacheOperationsService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.web.servlet.FlashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class RicercaControllerTest extends WebApplicationTest {

	@SuppressWarnings("unchecked")
	private static String codici(ResultActions result) throws Exception {
		String codici = "";
		for (ModelloDto modello : ((Page<ModelloDto>) result.andExpect(view().name("ricerca")).andReturn().getModelAndView().getModel().get("modelloDtoPage")).getList()) {
			codici += modello.getCodice() + " ";
		}
		return codici.trim();
	}

	@Test
	public void ricercaFiltraPaginaETieneIFiltriInSessione() throws Exception {
		// The descriptions become Modello x2, Modello c3 and Modello c1.
		for (String codice : new String[] {"X2", "C3", "C1"}) {
			modelloService.insert(codice, "Modello " + codice.toLowerCase(), xsd("BASE"));
		}
		MockHttpSession session = new MockHttpSession();
		// forceClear with pgSize 2 shows page 1 in codice order: C1 C3.
		assertEquals("C1 C3", codici(mockMvc.perform(get("/ricerca.html").session(session).param("forceClear", "true").param("pgSize", "2"))));
		// Only pg is sent; the page size of 2 is kept from the session, so page 2 holds X2.
		assertEquals("X2", codici(mockMvc.perform(get("/ricerca.html").session(session).param("pg", "2"))));
		// Both filters apply case-insensitively: c matches C1 and C3, and O C1 matches only
		// Modello c1.
		assertEquals("C1", codici(mockMvc.perform(get("/ricerca.html").session(session).param("pg", "1").param("code_fSearch", "c").param("desc_fSearch", "O C1"))));
		// No parameters are sent, so the filters come back from the session.
		assertEquals("C1", codici(mockMvc.perform(get("/ricerca.html").session(session))));
		// forceClear drops the filters and the size of 2, so all three models fit on one page.
		assertEquals("C1 C3 X2", codici(mockMvc.perform(get("/ricerca.html").session(session).param("forceClear", "true"))));
		// The POST binds RicercaCommand's names instead of the GET's pg, pgSize and *_fSearch; O
		// C3 leaves only C3.
		assertEquals("C3", codici(mockMvc.perform(post("/ricerca.html").session(session).param("action", "ricerca")
				.param("code_fullTextSearch", "").param("desc_fullTextSearch", "O C3").param("pageSize", "2"))));
	}

	@Test
	public void esportaUnXsdPerModelloConLaSuaDescrizione() throws Exception {
		modelloService.insert("BASE", "Tipi di base", xsd("BASE"));
		modelloService.insert("ANAG", "Anagrafica", xsd("ANAG"));
		// The code filter b matches BASE but not ANAG, so the zip holds one entry.
		Map<String, String> entries = esporta("b");
		assertEquals("[BASE.xsd]", entries.keySet().toString());
		// The export writes the stored description into the XSD as a CDATA appinfo.
		assertTrue(entries.get("BASE.xsd").contains("<xs:appinfo><![CDATA[Tipi di base]]></xs:appinfo>"));

		// Stores the exported XSD, which already carries a description, together with a new
		// description.
		modelloService.update("BASE", "Tipi comuni", entries.get("BASE.xsd").getBytes("UTF-8"));
		String xsd = esporta("BASE").get("BASE.xsd");
		assertTrue(xsd.contains("<xs:appinfo><![CDATA[Tipi comuni]]></xs:appinfo>"));
		// The description annotation appears once, so the second export replaced it rather than
		// adding another.
		assertEquals(xsd.indexOf("id=\"description\""), xsd.lastIndexOf("id=\"description\""));
	}

	@Test
	public void scaricaIlModelloSalvato() throws Exception {
		modelloService.insert("BASE", "Tipi di base", xsd("BASE"));
		// The download is named <codice>.xsd and returns the stored bytes unchanged.
		mockMvc.perform(get("/scarica.html").param("codice", "BASE"))
				.andExpect(header().string("Content-disposition", "attachment; filename=\"BASE.xsd\""))
				.andExpect(content().bytes(xsd("BASE")));
	}

	@Test
	public void getDaICampiConInclusioniEstensioniEOverride() throws Exception {
		modelloService.insert("BASE", "Tipi di base", xsd("BASE"));
		modelloService.insert("ANAG", "Anagrafica", xsd("ANAG"));
		String json = mockMvc.perform(get("/get.html").param("codice", "ANAG"))
				.andExpect(content().contentType("application/json;charset=UTF-8")).andReturn().getResponse().getContentAsString();
		JsonArray fields = JsonParser.parseString(json).getAsJsonArray();
		// ANAG's JSON is an array of five fields; the fifth, sede, carries its subfields in order,
		// with citta rendered as SELECT.
		assertEquals(5, fields.size());
		JsonObject sede = fields.get(4).getAsJsonObject();
		assertEquals("sede", sede.get("name").getAsString());
		JsonArray subfields = sede.getAsJsonArray("subfields");
		assertEquals("via", subfields.get(0).getAsJsonObject().get("name").getAsString());
		assertEquals("citta", subfields.get(1).getAsJsonObject().get("name").getAsString());
		assertEquals("SELECT", subfields.get(1).getAsJsonObject().get("htmlRender").getAsString());
	}

	@Test
	public void cancellaBandisceDallaCacheEMostraIlMessaggio() throws Exception {
		modelloService.insert("BASE", "Tipi di base", xsd("BASE"));
		// Port 0 asks the system for a free port, and the cache service is pointed at it.
		final ServerSocket cache = new ServerSocket(0);
		context.getBean(CacheOperationsService.class).setCacheUrl("http://localhost:" + cache.getLocalPort() + "/");
		// Accepts one connection, collects the request line and headers up to the blank line, then
		// answers 200 with no body so that the client's call returns.
		FutureTask<String> ban = new FutureTask<String>(() -> {
			try (Socket socket = cache.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				String request = "";
				for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
					request += line + "\n";
				}
				socket.getOutputStream().write("HTTP/1.1 200 Ban added\r\nContent-Length: 0\r\n\r\n".getBytes("UTF-8"));
				return request;
			}
		});
		new Thread(ban).start();

		FlashMap flash = mockMvc.perform(post("/cancella.html").param("codice", "BASE"))
				.andExpect(redirectedUrl("/ricerca.html")).andReturn().getFlashMap();
		// Waits up to ten seconds for the BAN; if none arrives, a TimeoutException fails the test.
		String request = ban.get(10, TimeUnit.SECONDS);
		cache.close();
		// readLine drops the line endings, so the request must be a BAN on / whose X-Ban-Url
		// pattern ends in the deleted codice.
		assertTrue(request, request.startsWith("BAN / HTTP/1.1\nX-Ban-Url: mydictionary(.*)BASE\n"));
		assertNull(modelloService.getByCodice("BASE"));

		// Replays the delete's flash map on the next search to see the message it left, which is
		// an information message rather than a success message.
		MessagesDto messages = (MessagesDto) mockMvc.perform(get("/ricerca.html").flashAttrs(flash))
				.andReturn().getModelAndView().getModel().get("messagesDto");
		assertEquals("myDict.messages.deleteModelloOk", messages.getInformationMessages().get(0).getKey());
	}
}
