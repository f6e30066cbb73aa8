/*
 * Base for the web tests: it loads the application's servlet XML context through the Spring
 * runner, then empties the MyDictionaryModello table and builds a fresh MockMvc before each test.
 * Subclasses store models through modelloService, read test XSDs with xsd and unzip an export with
 * esporta.
 */
package it.selvalia.mydictionary;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import it.selvalia.mydictionary.service.ModelloService;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.util.StreamUtils;
import org.springframework.web.context.WebApplicationContext;

/**
 * The application's own Spring configuration on an in-memory H2, emptied before each test.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration("file:src/main/webapp/WEB-INF/mydictionary-servlet.xml")
public abstract class WebApplicationTest {
	@Autowired
	protected WebApplicationContext context;
	@Autowired
	protected ModelloService modelloService;
	@Autowired
	private DataSource dataSource;
	protected MockMvc mockMvc;

	@Before
	public void setUpMockMvc() {
		// Spring's test context, and with it the database, can be reused across tests and classes,
		// so rows left by earlier tests are deleted first.
		new JdbcTemplate(dataSource).update("delete from MyDictionaryModello");
		mockMvc = MockMvcBuilders.webAppContextSetup(context).build();
	}

	protected Map<String, String> esporta(String codice) throws Exception {
		// An empty codice filter, as in esporta(""), exports every stored model.
		ResultActions result = mockMvc.perform(post("/ricerca.html").param("action", "esporta").param("code_fullTextSearch", codice).param("desc_fullTextSearch", ""));
		// Fails the test unless the response is a zip.
		ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(result.andExpect(content().contentType("application/zip")).andReturn().getResponse().getContentAsByteArray()));
		Map<String, String> entries = new HashMap<String, String>();
		for (ZipEntry entry = zin.getNextEntry(); entry != null; entry = zin.getNextEntry()) {
			// copyToByteArray stops at the end of the current entry and leaves the stream open for
			// the next one; entries are keyed by name, e.g. BASE.xsd.
			entries.put(entry.getName(), new String(StreamUtils.copyToByteArray(zin), "UTF-8"));
		}
		return entries;
	}

	public static byte[] xsd(String codice) throws Exception {
		// Loads /<codice>.xsd from the test classpath root, e.g. xsd("BASE") reads /BASE.xsd, so
		// that resource must exist.
		return StreamUtils.copyToByteArray(WebApplicationTest.class.getResourceAsStream("/" + codice + ".xsd"));
	}
}
