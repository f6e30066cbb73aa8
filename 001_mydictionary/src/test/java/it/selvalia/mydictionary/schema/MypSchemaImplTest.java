/*
 * Builds schemas from the XSD of one or more models and checks what MypSchemaImpl reports: the
 * model's metadata with its defaults, the field views with their filters and order, the render
 * properties each field carries once serialized by Gson, and the insertable fields as a JSON
 * string. Every test goes through schema, which parses each model's bytes with XOM, gathers
 * complex types and render overrides across all documents and merges them; field lists are then
 * compared by name through nomi.
 */
package it.selvalia.mydictionary.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import it.selvalia.mydictionary.WebApplicationTest;
import it.selvalia.mydictionary.schema.render.FieldBean;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Nodes;

import org.junit.Test;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class MypSchemaImplTest {

	/**
	 * The schema as RicercaController builds it, from the model and the models it includes.
	 */
	private static MypSchemaImpl schema(String... codici) throws Exception {
		// Needs at least one codice: the first names the schema, the others are the models it
		// includes, and all are parsed before anything is merged.
		List<Document> docs = new ArrayList<Document>();
		for (String codice : codici) {
			docs.add(new Builder().build(new ByteArrayInputStream(WebApplicationTest.xsd(codice))));
		}
		// Complex types are gathered from every document first, since the merge takes them as
		// input and the schema keeps them too.
		Map<String, Nodes> cTypes = MyDictionarySchemaUtil.getComplextTypes(docs);
		return new MypSchemaImpl(MyDictionarySchemaUtil.mergeDocuments(docs, cTypes), codici[0], cTypes, MyDictionarySchemaUtil.getRenderOverrides(docs));
	}

	/**
	 * Joins the name of each element with one space and trim drops the trailing one, so [nome,
	 * email] gives "nome email" and an empty array gives an empty string.
	 */
	private static String nomi(JsonArray fields) {
		String nomi = "";
		for (JsonElement field : fields) {
			nomi += field.getAsJsonObject().get("name").getAsString() + " ";
		}
		return nomi.trim();
	}

	/**
	 * Goes through Gson so that bean lists and JSON arrays are compared by the same name property.
	 */
	private static String nomi(List<FieldBean> fields) {
		return nomi(new Gson().toJsonTree(fields).getAsJsonArray());
	}

	@Test
	public void iMetadatiDiSysTypeConILoroDefault() throws Exception {
		MypSchemaImpl anag = schema("ANAG", "BASE");
		assertEquals("Anagrafica", anag.getLabel());
		assertEquals("scheda", anag.getCmsType());
		assertEquals("scheda.ftl", anag.getCmsFtl());
		assertFalse(anag.getUseSolr());
		assertEquals("nome asc", anag.getOrderClauses());
		// sys_send_mysearch, which leads every field view below, is not among the field names.
		assertEquals("[sys_type, nome, email, sede]", anag.getFieldNames().toString());

		MypSchemaImpl base = schema("BASE");
		// BASE alone yields the defaults: placeholder texts, Solr on and an empty order clause.
		assertEquals("NO_LABEL", base.getLabel());
		assertEquals("NO_CMSTYPE", base.getCmsType());
		assertEquals("NO_CMSFTL", base.getCmsFtl());
		assertTrue(base.getUseSolr());
		assertEquals("", base.getOrderClauses());
	}

	@Test
	public void leVisteFiltranoEOrdinanoDopoIlMetaCampo() throws Exception {
		MypSchemaImpl anag = schema("ANAG", "BASE");
		assertEquals("sys_send_mysearch sys_type nome email sede", nomi(anag.getFields("")));
		assertEquals("sys_send_mysearch sys_type sede", nomi(anag.getFields("s")));
		assertEquals("sys_send_mysearch nome email", nomi(anag.getFields("", "insertable")));
		// getInsertableFields lists email before nome, while the insertable filter on getFields
		// keeps the order of getFields("").
		assertEquals("sys_send_mysearch email nome", nomi(anag.getInsertableFields()));
		assertEquals("sys_send_mysearch nome", nomi(anag.getSearchableFields()));
		// email is listable in its own render, but its override, which wins, is not
		assertEquals("sys_send_mysearch", nomi(anag.getListableFields()));
		assertEquals("sys_send_mysearch email", nomi(anag.getRenderableFields()));
		assertEquals("sys_send_mysearch sys_type nome sede", nomi(anag.getRequiredFields()));
	}

	@Test
	public void ogniCampoLeggeIlSuoRender() throws Exception {
		// Indexes follow getFields(""): 0 is sys_send_mysearch, then sys_type, nome, email and
		// sede.
		JsonArray fields = new Gson().toJsonTree(schema("ANAG", "BASE").getFields("")).getAsJsonArray();
		assertEquals("false", fields.get(0).getAsJsonObject().get("defaultValue").getAsString());
		JsonObject sysType = fields.get(1).getAsJsonObject();
		assertTrue(sysType.get("required").getAsBoolean());
		assertTrue(sysType.get("indexable").getAsBoolean());
		assertEquals(".*", sysType.get("regex").getAsString());
		assertEquals(1, sysType.get("minOccurences").getAsInt());
		assertEquals(0, sysType.get("maxOccurences").getAsInt());
		// An empty enumeration list is still serialized, as [].
		assertEquals("[]", sysType.get("enumerationList").toString());
		assertFalse(sysType.has("extraAttr"));
		JsonObject nome = fields.get(2).getAsJsonObject();
		assertEquals("SELECT", nome.get("htmlRender").getAsString());
		assertFalse(nome.get("indexable").getAsBoolean());
		assertEquals("[A-Z]+", nome.get("regex").getAsString());
		assertEquals(3, nome.get("maxOccurences").getAsInt());
		assertEquals("[\"ANNA\",\"LUCA\"]", nome.get("enumerationList").toString());
		assertEquals("{\"size\":\"10\"}", nome.get("extraAttr").toString());
		// email takes its render from the override
		JsonObject email = fields.get(3).getAsJsonObject();
		assertEquals("TEXTAREA", email.get("htmlRender").getAsString());
		assertFalse(email.get("required").getAsBoolean());
		assertEquals(0, email.get("minOccurences").getAsInt());
		JsonObject sede = fields.get(4).getAsJsonObject();
		assertTrue(sede.get("association").getAsBoolean());
		assertEquals("via", sede.get("associationField").getAsString());
		assertEquals("via citta", nomi(sede.getAsJsonArray("subfields")));
	}

	@Test
	public void iCampiInseribiliInUnArrayJson() throws Exception {
		MypSchemaImpl anag = schema("ANAG", "BASE");
		assertEquals("sys_send_mysearch email nome", nomi(JsonParser.parseString(anag.getInsertableFieldsJsonArray()).getAsJsonArray()));
		// Passing Deprecated.class keeps one element per insertable field but serializes none of
		// their properties.
		assertEquals("[{},{},{}]", anag.getInsertableFieldsJsonArray(Deprecated.class));
	}
}
