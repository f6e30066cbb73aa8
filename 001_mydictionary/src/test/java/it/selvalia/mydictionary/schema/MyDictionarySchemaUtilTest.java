/*
 * Exercises MyDictionarySchemaUtil on small XOM-parsed schemas built from string helpers:
 * following includes through stored models, chaining complexType extensions, merging documents and
 * collecting render overrides. Type references use the myp prefix, which the helpers bind to
 * urn:myp.
 */
package it.selvalia.mydictionary.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import it.selvalia.mydictionary.WebApplicationTest;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Nodes;

import org.junit.Test;

public class MyDictionarySchemaUtilTest extends WebApplicationTest {

	/**
	 * Wraps content in an xs:schema root that declares both prefixes, so each fragment below
	 * parses on its own.
	 */
	private static String schema(String contenuto) {
		return "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:myp=\"urn:myp\">" + contenuto + "</xs:schema>";
	}

	private static Document doc(String contenuto) throws Exception {
		return new Builder().build(schema(contenuto), null);
	}

	private static String elemento(String nome) {
		return "<xs:element name=\"" + nome + "\"/>";
	}

	private static String include(String codice) {
		// The include points at get.html?codice=X, and extractIncludes looks X up through the
		// stored models.
		return "<xs:include schemaLocation=\"get.html?codice=" + codice + "\"/>";
	}

	private static String tipo(String nome, String base, String elemento) {
		String sequenza = "<xs:sequence>" + elemento(elemento) + "</xs:sequence>";
		// With a base, the sequence goes inside a complexContent extension of myp:base; e.g.
		// tipo(a, b, a1) makes a extend b and declare a1.
		return "<xs:complexType name=\"" + nome + "\">" + (base == null ? sequenza
				: "<xs:complexContent><xs:extension base=\"myp:" + base + "\">" + sequenza + "</xs:extension></xs:complexContent>") + "</xs:complexType>";
	}

	private static String override(String nome, String render) {
		return "<xs:annotation id=\"render_override\"><xs:appinfo><myp:render_override override=\"" + nome + "\">" + render
				+ "</myp:render_override></xs:appinfo></xs:annotation>";
	}

	private static String nomi(Nodes elementi) {
		String nomi = "";
		for (int i = 0; i < elementi.size(); i++) {
			// A child without a name attribute would appear as null, so the expected strings also
			// show which children the merge kept.
			nomi += ((Element) elementi.get(i)).getAttributeValue("name") + " ";
		}
		return nomi.trim();
	}

	private static String nomi(Document doc) {
		// Only the root's direct children, not nested elements.
		return nomi(doc.query("/*/*"));
	}

	@Test
	public void leInclusioniVengonoInProfondita() throws Exception {
		modelloService.insert("B", "", schema(include("D") + elemento("b")).getBytes("UTF-8"));
		modelloService.insert("C", "", schema(elemento("c")).getBytes("UTF-8"));
		modelloService.insert("D", "", schema(elemento("d")).getBytes("UTF-8"));
		List<Document> docs = MyDictionarySchemaUtil.extractIncludes(doc(include("B") + include("C") + elemento("a")), modelloService);
		// Depth first: the root's a, then B's b, then D, which B includes, then C; no include
		// element or null shows up among the merged children.
		assertEquals("a b d c", nomi(MyDictionarySchemaUtil.mergeDocuments(docs, null)));
	}

	@Test
	public void leEstensioniSiConcatenanoInOgniOrdineEIlMergeLeEspande() throws Exception {
		List<Document> docs = Arrays.asList(doc(tipo("a", "b", "a1") + tipo("b", "c", "b1") + elemento("x") + "<xs:element name=\"y\" type=\"myp:a\"/>"),
				doc(tipo("c", null, "c1")));
		Map<String, Nodes> cTypes = MyDictionarySchemaUtil.getComplextTypes(docs);
		// Each chain lists a type's own element before its bases' elements: a extends b, which
		// extends c, and c comes from the second document.
		assertEquals("a1 b1 c1", nomi(cTypes.get("a")));
		assertEquals("b1 c1", nomi(cTypes.get("b")));
		// x stays, and y, typed myp:a, is replaced by a's whole chain; the complexType definitions
		// are not among the merged root's children.
		assertEquals("x a1 b1 c1", nomi(MyDictionarySchemaUtil.mergeDocuments(docs, cTypes)));

		// Declaring c, b and a in that order gives the same chain, so the result does not depend
		// on declaration order.
		cTypes = MyDictionarySchemaUtil.getComplextTypes(Arrays.asList(doc(tipo("c", null, "c1") + tipo("b", "c", "b1") + tipo("a", "b", "a1"))));
		assertEquals("a1 b1 c1", nomi(cTypes.get("a")));
	}

	@Test
	public void unaBaseXsEUnTipoAnonimoNonInterromponoLeCatene() throws Exception {
		String prezzo = "<xs:complexType name=\"prezzo\"><xs:simpleContent><xs:extension base=\"xs:decimal\"/></xs:simpleContent></xs:complexType>";
		String anonimo = "<xs:element name=\"z\"><xs:complexType><xs:complexContent><xs:extension base=\"myp:c\"/></xs:complexContent></xs:complexType></xs:element>";
		Map<String, Nodes> cTypes = MyDictionarySchemaUtil.getComplextTypes(Arrays.asList(doc(tipo("b", "c", "b1") + tipo("c", null, "c1") + anonimo + prezzo)));
		// The anonymous type in z that extends c leaves b's chain as it was.
		assertEquals("b1 c1", nomi(cTypes.get("b")));
		// An extension of xs:decimal ends the chain, giving an empty, non-null Nodes.
		assertEquals("", nomi(cTypes.get("prezzo")));
	}

	@Test
	public void ilRenderOverrideDelDocumentoPiuTardoVince() throws Exception {
		Map<String, Element> overrides = MyDictionarySchemaUtil.getRenderOverrides(Arrays.asList(
				doc(override("x", "<myp:render render_mode=\"TEXT\"/>")),
				doc(override("x", "<myp:render render_mode=\"DATE\"/>") + override("y", ""))));
		// For the same override name, the later document wins.
		assertEquals("DATE", overrides.get("x").getAttributeValue("render_mode"));
		assertTrue(overrides.containsKey("y"));
		// An override with no render child keeps its key, mapped to null.
		assertNull(overrides.get("y"));
	}
}
