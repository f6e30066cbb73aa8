/*
 * Tree node pairing a code with a parsed schema document, linked to a parent and a list of
 * children, and iterable over its direct children. getExtensionCode reads from the schema the base
 * type extended by the complex type named by the code.
 */
package it.selvalia.mydictionary.controller;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class SchemaNode implements Iterable<SchemaNode> {
	private String code;
	private Document schema = null;	
	private SchemaNode parent;
	private List<SchemaNode> children;
	
	private SchemaNode(String code) {
		this.code = code;
		this.parent = null;
		this.children = new ArrayList<SchemaNode>();
	}
	public SchemaNode(Document schema, String code) {
		this(code);
		this.schema = schema;
	}
	/**
	 * If parsing fails the schema stays null; getExtensionCode dereferences it, so callers must
	 * check getSchema() before calling it.
	 */
	public SchemaNode(String schema, String code) {
		this(code);
		try {
			//parser senza risoluzione delle entità esterne
			SAXReader reader = new SAXReader();
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document doc = reader.read(new StringReader(schema));
			this.schema = doc;
		} catch (DocumentException | SAXException e) {
			this.schema = null;
		}
	}
	public String getCode() {
		return code;
	}
	public Document getSchema() {
		return schema;
	}
	public SchemaNode getParent() {
		return parent;
	}
	public void setParent(SchemaNode parent) {
		this.parent = parent;
	}
	public List<SchemaNode> getChildren() {
		return children;
	}
	/**
	 * This replaces the list only; the parent links of the new children are left unchanged.
	 */
	public void setChildren(List<SchemaNode> children) {
		this.children = children;
	}
	public void addChild(SchemaNode node) {
		this.children.add(node);
	}
	public String getExtensionCode() {
		// For example, base="myp:Persona" gives "Persona". Only a leading myp: prefix is stripped,
		// and "" is returned when there is no extension.
		Node node = schema.selectSingleNode("//xs:complexType[@name='" + code + "']//xs:extension/@base");
		return node != null ? node.getText().replaceAll("^myp:", "") : "";
	}
	@Override
	public Iterator<SchemaNode> iterator() {
		return children.iterator();
	}
	
}
