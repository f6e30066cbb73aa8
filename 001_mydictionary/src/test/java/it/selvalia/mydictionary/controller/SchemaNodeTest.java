/*
 * Checks SchemaNode on the BASE test XSD, built from text or from a dom4j Document, and on text
 * that cannot be parsed.
 */
package it.selvalia.mydictionary.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import it.selvalia.mydictionary.WebApplicationTest;

import java.io.StringReader;

import org.dom4j.io.SAXReader;
import org.junit.Test;

public class SchemaNodeTest {

	@Test
	public void getExtensionCodeDaLaBaseSenzaPrefisso() throws Exception {
		String xsd = new String(WebApplicationTest.xsd("BASE"), "UTF-8");
		// The base type comes back without its prefix.
		assertEquals("luogo", new SchemaNode(xsd, "indirizzo").getExtensionCode());
		// luogo extends nothing, which gives an empty string rather than null.
		assertEquals("", new SchemaNode(xsd, "luogo").getExtensionCode());
		assertEquals("luogo", new SchemaNode(new SAXReader().read(new StringReader(xsd)), "indirizzo").getExtensionCode());
	}

	@Test
	public void unoSchemaIllegibileLasciaLoSchemaNull() {
		// Unclosed text leaves getSchema null instead of throwing.
		assertNull(new SchemaNode("<xs:schema", "x").getSchema());
	}
}
