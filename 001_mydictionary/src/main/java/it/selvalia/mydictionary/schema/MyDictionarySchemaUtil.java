/*
 * Resolves and flattens XSD models loaded through ModelloService. extractIncludes collects a
 * schema and, depth-first, every schema its xs:include codes name. getComplextTypes and
 * getRenderOverrides then index that list, and mergeDocuments uses the type index to build one
 * flat schema. The public methods take the xs and myp prefixes from the first document's root, so
 * the list must not be empty and that root must declare both prefixes.
 */
package it.selvalia.mydictionary.schema;

import it.selvalia.mydictionary.domain.po.MyDictionaryModello;
import it.selvalia.mydictionary.service.ModelloService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Node;
import nu.xom.Nodes;
import nu.xom.ParsingException;
import nu.xom.ValidityException;
import nu.xom.XPathContext;

public class MyDictionarySchemaUtil {

	private static final String SCHEMA_LOCATION_ATTR = "schemaLocation";
	private static final String ATTR_OVERRIDE = "override";

	/**
	 * Returns the schemaLocation of each xs:include in document order. An include without that
	 * attribute adds null.
	 */
	static List<String> analyzeIncludes(Document doc) {
		List<String> resultList = new ArrayList<String>();
		XPathContext namespaceContext = XPathContext.makeNamespaceContext(doc.getRootElement());
		Nodes docIncludes = doc.query("//xs:include", namespaceContext);
		for (int i = 0; i < docIncludes.size(); i++) {
			Element includeElem = (Element) docIncludes.get(i);
			resultList.add(includeElem.getAttributeValue(SCHEMA_LOCATION_ATTR));
		}
		return resultList;
	}

	private static String ricavaXsd(String include) {
		// Keeps the text after the "?codice=" marker, whose length is 8, so "m?codice=ABC" yields
		// "ABC".
		return include.substring(include.indexOf("?codice=") + 8, include.length());
	}

	/**
	 * The result starts with doc itself, followed by each included schema's own result in include
	 * order. For A including B, and B including C, the result is [A, B, C].
	 */
	public static List<Document> extractIncludes(Document doc, ModelloService modelloService)
			throws IOException, ValidityException, ParsingException {
		List<Document> docList = new ArrayList<Document>();
		List<String> includeList = analyzeIncludes(doc);

		docList.add(doc);

		Builder builder = new Builder();

		String xsdIncluso = null;
		for (String include : includeList) {
			xsdIncluso = ricavaXsd(include);
			MyDictionaryModello modello = modelloService.getByCodice(xsdIncluso);
			String xsd = new String(modello.getModello(), "UTF-8");
			Document includeDoc = builder.build(xsd, null);

			docList.addAll(extractIncludes(includeDoc, modelloService));
		}

		return docList;
	}

	static Nodes appendAll(Nodes nodesA, Nodes nodesB) {
		for (int i = 0; i < nodesB.size(); i++)
			nodesA.append(nodesB.get(i));
		return nodesA;
	}

	/**
	 * Maps each complex type name to the xs:element nodes inside it. Base-type elements are
	 * appended in place to the list of each type that extends that base.
	 */
	public static Map<String, Nodes> getComplextTypes(List<Document> docs) {
		XPathContext namespaceContext = XPathContext.makeNamespaceContext(docs.get(0).getRootElement());
		Map<String, Nodes> map = new HashMap<String, Nodes>();
		List<String> extensions = new ArrayList<String>();
		String typeQuery = ".//xs:complexType";
		for (Document doc : docs) {
			Nodes complexTypes = doc.query(typeQuery, namespaceContext);
			for (int i = 0; i < complexTypes.size(); i++) {
				Element cType = (Element) complexTypes.get(i);
				// recupero l'estensione se c'è
				Nodes extNodes = cType.query(".//xs:extension", namespaceContext);
				// Only a type with exactly one xs:extension descendant is chained.
				if (extNodes.size() == 1) {
					String ext = ((Element) extNodes.get(0)).getAttributeValue("base");
					// An anonymous type has no name to chain.
					if (ext != null && cType.getAttributeValue("name") != null) {
						// A chain is a colon-joined path from a derived type down to its bases. If
						// an existing chain "B:A" ends with this type A, and A extends myp:Base,
						// the chain becomes "B:A:Base". If no chain ends with this type, a new
						// "A:Base" chain is started.
						int idx = -1;
						for (String extComp : extensions) {
							String[] extCompParts = extComp.split(":");
							if (cType.getAttributeValue("name").equals(extCompParts[extCompParts.length - 1])) {
								idx = extensions.indexOf(extComp);
								extensions.set(idx, extComp + ":" + ext.replaceAll("^myp:(.*)$", "$1"));

							}
						}
						if (idx == -1) {
							String extRelation = cType.getAttributeValue("name") + ":" + ext.replaceAll("^myp:(.*)$", "$1");
							extensions.add(extRelation);
						}
					}
				}
				map.put(cType.getAttributeValue("name"), cType.query(".//xs:element", namespaceContext));
			}
		}

		for (String ext : extensions) {
			String[] types = ext.split(":");
			// dalla fine prendo solo l'ultimo elemento e facendo i merge
			// verso l'inizio mi garantisco
			// l'esistenza dell'elemento
			for (int i = types.length - 1; i > 0; i--) {
				Nodes typeNodes = map.get(types[i - 1]);
				Nodes extNodes = map.get(types[i]);
				// A base that is no complex type here, such as xs:decimal, adds no elements.
				if (typeNodes != null && extNodes != null)
					appendAll(typeNodes, extNodes);
			}
		}
		return map;
	}

	/**
	 * Maps each render_override's override attribute to its first myp:render descendant, or to
	 * null if it has none. A later document wins on a duplicate key.
	 */
	public static Map<String, Element> getRenderOverrides(List<Document> docs) {
		XPathContext namespaceContext = XPathContext.makeNamespaceContext(docs.get(0).getRootElement());
		Map<String, Element> map = new HashMap<String, Element>();
		String overrideQuery = "//xs:annotation[@id='render_override']//xs:appinfo//myp:render_override[@override]";
		for (Document doc : docs) {
			Nodes overrides = doc.query(overrideQuery, namespaceContext);
			for (int i = 0; i < overrides.size(); i++) {
				Element override = (Element) overrides.get(i);
				String name = override.getAttributeValue(ATTR_OVERRIDE);

				Nodes renderNodes = override.query(".//myp:render", namespaceContext);
				Element render = (Element) (renderNodes.size() > 0 ? renderNodes.get(0) : null);
				map.put(name, render);
			}
		}
		return map;
	}
	
	/**
	 * True whenever the element carries a type attribute, whatever that type is.
	 */
	static boolean isComplexType(Node node) {
		return ((Element) node).getAttributeValue("type") != null;
	}

	/**
	 * Builds a new xs:schema root that declares the myp namespace. Each top-level element with a
	 * type is replaced by that type's element list, with the myp: prefix stripped before lookup.
	 * Other top-level elements are kept as they are.
	 */
	public static Document mergeDocuments(List<Document> docs, Map<String, Nodes> cTypeMap) {
		XPathContext namespaceContext = XPathContext.makeNamespaceContext(docs.get(0).getRootElement());
		// costruisco la root
		Element root = new Element("xs:schema", namespaceContext.lookup("xs"));
		root.addNamespaceDeclaration("myp", namespaceContext.lookup("myp"));
		Document resultDoc = new Document(root);

		Nodes resultNodes = new Nodes();

		for (Document doc : docs) {
			Nodes nodes = doc.getRootElement().query("//xs:schema/xs:element", namespaceContext);
			for (int i = 0; i < nodes.size(); i++) {
				Element elem = (Element) nodes.get(i);
				if (isComplexType(elem)) {
					appendAll(resultNodes, cTypeMap.get(elem.getAttributeValue("type").replaceAll("^myp:(.*)$", "$1")));
				} else {
					resultNodes.append(nodes.get(i));
				}
			}
		}

		// XOM allows only one parent per node, so each node is detached before appending. This
		// removes it from its source document.
		for (int i = 0; i < resultNodes.size(); i++) {
			resultNodes.get(i).detach();
			root.appendChild(resultNodes.get(i));
		}
		return resultDoc;
	}

}
