/*
 * Tests the DAO's paged search on a cleared database: case-insensitive filters on codice and
 * descrizione, sort direction, pages counted from 1, and a getByCodice that expects at most one
 * row per codice.
 */
package it.selvalia.mydictionary.dao.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import it.selvalia.mydictionary.WebApplicationTest;
import it.selvalia.mydictionary.dao.ModelloDao;
import it.selvalia.mydictionary.domain.po.MyDictionaryModello;
import it.selvalia.mydictionary.pagination.Page;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.IncorrectResultSizeDataAccessException;

public class HibernateModelloDaoTest extends WebApplicationTest {
	@Autowired
	private ModelloDao modelloDao;

	private static String codici(Page<MyDictionaryModello> page) {
		String codici = "";
		for (MyDictionaryModello modello : page.getList()) {
			codici += modello.getCodice() + " ";
		}
		return codici.trim();
	}

	@Test
	public void iFiltriCercanoIgnorandoMaiuscoleEOrdinano() {
		// Null XSD bytes are accepted, since only the codes matter here.
		modelloDao.insert("xAbCy", "Prima", null);
		modelloDao.insert("ABC", "Seconda", null);
		modelloDao.insert("ZZZ", "terza aBc", null);
		assertEquals("ABC xAbCy", codici(modelloDao.getModelloPage("abc", "", 1, 10, "asc", "codice")));
		// A blank description filter excludes nothing, and desc reverses the order.
		assertEquals("xAbCy ABC", codici(modelloDao.getModelloPage("abc", " ", 1, 10, "desc", "codice")));
		// With a null code filter, ABC matches only the descrizione terza aBc.
		assertEquals("ZZZ", codici(modelloDao.getModelloPage(null, "ABC", 1, 10, "asc", "codice")));
		assertEquals("ABC xAbCy ZZZ", codici(modelloDao.getModelloPage(null, null, 1, 10, "asc", "codice")));
	}

	@Test
	public void lePagineContanoDaUno() {
		for (int i = 1; i <= 5; i++) {
			modelloDao.insert("M" + i, "", null);
		}
		Page<MyDictionaryModello> page = modelloDao.getModelloPage("m", "", 1, 2, "asc", "codice");
		assertEquals("M1 M2", codici(page));
		assertEquals(5, page.getTotalRecords());
		// Five rows at two per page give three pages, and the last holds M5 alone.
		assertEquals(3, page.getTotalPages());
		assertTrue(page.isNextPage());
		assertFalse(page.isPreviousPage());

		page = modelloDao.getModelloPage("m", "", 3, 2, "asc", "codice");
		assertEquals("M5", codici(page));
		assertFalse(page.isNextPage());
		assertTrue(page.isPreviousPage());

		// A pageSize of 0 puts every row on one page.
		assertEquals("M1 M2 M3 M4 M5", codici(modelloDao.getModelloPage("m", "", 1, 0, "asc", "codice")));
		try {
			// A negative page is refused with IllegalArgumentException.
			modelloDao.getModelloPage("m", "", -1, 2, "asc", "codice");
			fail();
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void getByCodiceVuoleUnCodiceUnico() {
		assertNull(modelloDao.getByCodice("M"));
		modelloDao.insert("M", "Uno", null);
		assertEquals("Uno", modelloDao.getByCodice("M").getDescrizione());
		// insert does not refuse a second M; getByCodice then throws and reports both rows.
		modelloDao.insert("M", "Due", null);
		try {
			modelloDao.getByCodice("M");
			fail();
		} catch (IncorrectResultSizeDataAccessException e) {
			assertEquals(2, e.getActualSize());
		}
	}
}
