/*
 * Reads an XOM XML schema document that describes one content type and exposes two kinds of data.
 * The first kind is type-level settings taken from the myp annotations under the sys_type element.
 * The second is lists of FieldBean objects built from the schema's xs:element nodes. Field lists
 * go through getFieldsByQuery, which filters elements by name prefix and/or a render flag, then
 * through computeBeanList and computeRenderBean, which turn each element into a bean and recurse
 * into complex types looked up in cTypes. Entries in renderOverride replace a field's own
 * myp:render element, both when filtering and when building beans. Nothing is cached, so every
 * call re-runs its XPath queries against the stored document.
 */
package it.selvalia.mydictionary.schema;

import it.selvalia.mydictionary.schema.render.FieldBean;
import it.selvalia.mydictionary.schema.render.RenderType;
import it.selvalia.mydictionary.schema.render.comparator.InsertableOrderComparator;
import it.selvalia.mydictionary.schema.render.comparator.ListableOrderComparator;
import it.selvalia.mydictionary.schema.render.comparator.RenderableOrderComparator;
import it.selvalia.mydictionary.schema.render.comparator.SearchableOrderComparator;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Node;
import nu.xom.Nodes;
import nu.xom.XPathContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MypSchemaImpl implements MypSchema {

  private static final Log LOGGER = LogFactory.getFactory().getInstance(MypSchemaImpl.class);

  /**
   * Parsed schema that every query runs against; the constructor rejects null, so every method can
   * dereference it.
   */
  private final Document schema;
  
  private final String id;
  
  /**
   * Maps a complex type name, without its "myp:" prefix, to the xs:element nodes of that type;
   * computeRenderBean uses it to build subfields for typed elements.
   */
  private final Map<String, Nodes> cTypes;
  /**
   * Keyed by field name; when an entry exists it stands in for that field's myp:render element,
   * both in getFieldsByQuery's flag test and in computeRenderBean.
   */
  private final Map<String, Element> renderOverride;
  
  /**
   * Only the schema is null-checked; the id and both map references are stored as given and read
   * on later calls.
   */
  public MypSchemaImpl(Document schema, String id, Map<String, Nodes> complexTypes, Map<String, Element> renderOverrides) {
    if (schema == null) {
      throw new NullPointerException("Provided schema cannot be null.");
    }
    this.schema = schema;
    this.id = id;
    this.cTypes = complexTypes;
    this.renderOverride = renderOverrides;
  }

  @Override
  public String getId() {
    return this.id;
  }

  @Override
  public String getLabel() {
    // The namespace context comes from the root element's in-scope declarations, so the xs and myp
    // prefixes in the query resolve to whatever URIs the document binds them to.
    XPathContext nsContext = XPathContext.makeNamespaceContext(schema.getRootElement());
    Nodes labelNodes = schema.query("//xs:element[@name='sys_type']//myp:label/@value", nsContext);
    String value = "";
    // When nothing matches, Nodes.get(0) throws, and the catch turns that into the NO_LABEL
    // fallback; if several match, only the first is used.
    try {
      Attribute labelValue = (Attribute)labelNodes.get(0);
      value = labelValue.getValue();
    } catch (Exception e) {
      value = "NO_LABEL";
      LOGGER.warn("No Label specified for type: "+ this.id);
    }
    return value;
  }

  @Override
  public String getCmsType() {
    XPathContext nsContext = XPathContext.makeNamespaceContext(schema.getRootElement());
    Nodes cmsTypeNodes = schema.query("//xs:element[@name='sys_type']//myp:cmsType/@value", nsContext);
    String value = "";
    // Same pattern as getLabel: first match wins, and an empty result falls back to NO_CMSTYPE
    // with a warning.
    try {
      Attribute cmsTypeValue = (Attribute)cmsTypeNodes.get(0);
      value = cmsTypeValue.getValue();
    } catch (Exception e) {
      value = "NO_CMSTYPE";
      LOGGER.warn("No cmsType specified for type: "+ this.id);
    }
    return value;
  }
  
  @Override
  public String getCmsFtl() {
    XPathContext nsContext = XPathContext.makeNamespaceContext(schema.getRootElement());
    Nodes cmsFtlNodes = schema.query("//xs:element[@name='sys_type']//myp:cmsFtl/@value", nsContext);
    String value = "";
    // Same pattern; a missing cmsFtl annotation yields NO_CMSFTL.
    try {
      Attribute cmsFtlValue = (Attribute)cmsFtlNodes.get(0);
      value = cmsFtlValue.getValue();
    } catch (Exception e) {
      value = "NO_CMSFTL";
      LOGGER.warn("No cmsFtl specified for type: "+ this.id);
    }
    return value;
  }

  @Override
  public boolean getUseSolr() {
    XPathContext nsContext = XPathContext.makeNamespaceContext(schema.getRootElement());
    Nodes indexSolrNodes = schema.query("//xs:element[@name='sys_type']//myp:indexSolr/@value", nsContext);
    // Defaults to true, so a type without indexSolr stays indexed; any present value other than
    // "true" (case-insensitive) turns it off, and the empty catch covers the missing case
    // silently.
    boolean value = true;
    try {
      Attribute indexSolrValue = (Attribute)indexSolrNodes.get(0);
      value = "true".equalsIgnoreCase(indexSolrValue.getValue());
    } catch (Exception e) {
    }
    return value;
  }

  @Override
  public List<String> getFieldNames() {
    XPathContext nsContext = XPathContext.makeNamespaceContext(this.schema.getRootElement());
    // Returns the name of every xs:element in document order, sys_type included, not just the
    // fields that have render data.
    return extractAttributeValues(this.schema, "//xs:element/@name", nsContext);
  }

  @Override
  public List<FieldBean> getFields(String prefix) {
    // A null attribute filters on prefix only; with a null prefix too, no element matches, and the
    // list holds only the meta field added by computeBeanList.
    List<FieldBean> dynamicListableBeans = getFieldsByQuery(prefix, null);
    Collections.sort(dynamicListableBeans, new ListableOrderComparator());
    return dynamicListableBeans;
  }

  @Override
  public List<FieldBean> getFields(String prefix, String attributeToSearch) {
    List<FieldBean> dynamicListableBeans = getFieldsByQuery(prefix, attributeToSearch);
    Collections.sort(dynamicListableBeans, new ListableOrderComparator());
    return dynamicListableBeans;
  }
  
  @Override
  public List<FieldBean> getRequiredFields() {
    XPathContext nsContext = XPathContext.makeNamespaceContext(this.schema.getRootElement());
    // An element counts as required when minOccurs is absent (XSD default 1) or has any value
    // other than '0'; no prefix or flag filter is applied.
    Nodes requiredNodes = this.schema.query("//xs:element[not(@minOccurs='0')]", nsContext);
    return computeBeanList(requiredNodes, nsContext);
  }
  
  @Override
  public List<FieldBean> getRenderableFields() {
    // Each flag list keeps only elements whose render data has that flag set to true, then sorts
    // with the comparator named for that flag.
    List<FieldBean> renderableBeans = getFieldsByQuery(null, "renderable");
    Collections.sort(renderableBeans, new RenderableOrderComparator());
    return renderableBeans;
  }
  
  @Override
  public List<FieldBean> getInsertableFields() {
    List<FieldBean> insertableBeans = getFieldsByQuery(null, "insertable");
    Collections.sort(insertableBeans, new InsertableOrderComparator());
    return insertableBeans;
  }
  
  @Override
  public List<FieldBean> getListableFields() {
    List<FieldBean> listableBeans = getFieldsByQuery(null, "listable");
    Collections.sort(listableBeans, new ListableOrderComparator());
    return listableBeans;
  }
  
  @Override
  public List<FieldBean> getSearchableFields() {
    List<FieldBean> searchableBeans = getFieldsByQuery(null, "searchable");
    Collections.sort(searchableBeans, new SearchableOrderComparator());
    return searchableBeans;
  }

  @Override
  public String getInsertableFieldsJsonArray() {
    return getInsertableFieldsJsonArray(null);
  }

  @Override
  public String getInsertableFieldsJsonArray(Class<? extends Annotation> ann) {
    List<FieldBean> fieldList = getInsertableFields();
    // Each bean's JSON is concatenated with no separator, and the replace then inserts commas
    // between adjacent objects, e.g. "{a}{b}" becomes "[{a},{b}]"; the list also contains the
    // sys_send_mysearch meta field.
    String result = "[";
    for (FieldBean fbean : fieldList) {
      result += fbean.toJson(ann);
    }
    result = result.replace("}{", "},{");
    result += "]";
    return result;
  }

  @Override
  public String getOrderClauses() {
    XPathContext nsContext = XPathContext.makeNamespaceContext(schema.getRootElement());
    Nodes orderClausesNodes = schema.query("//xs:element[@name='sys_type']//myp:default_order/@value", nsContext);
    // An absent default_order yields an empty string, unlike the other getters, which return a
    // marker value.
    String value = "";
    try {
      Attribute orderClausesValue = (Attribute)orderClausesNodes.get(0);
      value = orderClausesValue.getValue();
    } catch (Exception e) {
      value = "";
      LOGGER.warn("No order clauses specified for type: "+ this.id);
    }
    return value;
  }
  
  /**
   * Walks every xs:element and keeps those matching the requested filters; a null prefix or null
   * attribute means that filter is not applied.
   */
  private List<FieldBean> getFieldsByQuery(String prefix, String attribute) {
    XPathContext nsContext = XPathContext.makeNamespaceContext(this.schema.getRootElement());
    Nodes nodes = new Nodes();
    Nodes allNodes = this.schema.query("//xs:element", nsContext);
    boolean hasPrefix = (prefix != null);
    boolean hasAttribute = (attribute != null);
    for (int i = 0; i < allNodes.size(); i++) {
      boolean prefixMatch = false;
      boolean attributeMatch = false;
      Element elem = (Element)allNodes.get(i);
      String name = getAttributeValue(elem.getAttribute("name"));
      if (hasPrefix) {
        prefixMatch = name.startsWith(prefix);
      }
      if (hasAttribute) {
        // An override, when present, decides the flag on its own, compared case-insensitively; the
        // element's own render data is not consulted.
        if (renderOverride.get(name) != null) {
          attributeMatch = "true".equalsIgnoreCase(renderOverride.get(name).getAttributeValue(attribute));
        } else {
          // Builds an XPath from the field name and flag name that matches any same-named element
          // with a descendant render whose flag equals exactly 'true', a case-sensitive test
          // unlike the override branch.
          attributeMatch = this.schema.query("//xs:element[@name='" + name + "'][.//myp:render[@" + attribute + "='true']]", nsContext).size() > 0;
        }
      }
      // With both filters, both must match; with one, that one decides; with neither, nothing is
      // appended.
      if ((hasPrefix && hasAttribute && prefixMatch && attributeMatch) || ((hasPrefix && !hasAttribute) && prefixMatch) || ((!hasPrefix && hasAttribute) && attributeMatch)) {
        nodes.append(elem);
      }
    }
    return computeBeanList(nodes, nsContext);
  }
  
  private List<FieldBean> computeBeanList(Nodes nodes, XPathContext nsContext) {
    return computeBeanList(nodes, nsContext, false);
  }
  
  private List<FieldBean> computeBeanList(Nodes nodes, XPathContext nsContext, boolean nested) {
    List<FieldBean> beansList = new ArrayList<FieldBean>();
    FieldBean fieldBean = null;
    if (!nested) {
      // top-level lists carry a hidden meta field telling whether the type is indexed in Solr
      FieldBean metaFieldBean = new FieldBean();
      metaFieldBean.setName("sys_send_mysearch");
      metaFieldBean.setRequired(false);
      metaFieldBean.setHtmlRender(RenderType.NONE);
      metaFieldBean.setInsertable(false);
      metaFieldBean.setSearchable(false);
      metaFieldBean.setIndexable(false);
      metaFieldBean.setListable(false);
      metaFieldBean.setRenderable(false);
      // Stored as the string "true" or "false"; getUseSolr queries the document again on every
      // top-level list build.
      metaFieldBean.setDefaultValue(""+getUseSolr());
      beansList.add(metaFieldBean);
    }
    for (int i = 0; i < nodes.size(); i++) {
      Element elem = (Element)nodes.get(i);
      // The render bean is built first, then extra attributes and enumerations, both read from the
      // element itself and never from an override.
      fieldBean = computeRenderBean(elem, nsContext);
      fieldBean.setExtraAttr(getExtraAttributes(elem, nsContext));
      fieldBean.setEnumerationList(getEnumerationList(elem, nsContext));
      beansList.add(fieldBean);
    }
    return beansList;
  }

  private FieldBean computeRenderBean(Element elem, XPathContext nsContext) {
    FieldBean fieldBean = new FieldBean();
    //render
    Element render = this.renderOverride.get(elem.getAttributeValue("name"));
    if (render == null) {
      Nodes renderNodes = elem.query(".//myp:render", nsContext);
      render = renderNodes.size() > 0 ? (Element)renderNodes.get(0) : null;
    }
    fieldBean.setName(elem.getAttributeValue("name"));
    // render_mode must be the name of a RenderType constant, since valueOf is used on it directly.
    fieldBean.setHtmlRender(RenderType.valueOf(getAttributeValue(render.getAttribute("render_mode"))));
    fieldBean.setHtmlClass(getAttributeValue(render.getAttribute("html_class")));
    fieldBean.setHtmlLabel(getAttributeValue(render.getAttribute("html_label")));
    fieldBean.setInsertableOrder(getAttributeValueInt(render.getAttribute("insertable_order")));
    fieldBean.setSearchableOrder(getAttributeValueInt(render.getAttribute("searchable_order")));
    fieldBean.setListableOrder(getAttributeValueInt(render.getAttribute("listable_order")));
    fieldBean.setRenderableOrder(getAttributeValueInt(render.getAttribute("renderable_order")));
    fieldBean.setInsertable("true".equals(getAttributeValue(render.getAttribute("insertable"))));
    fieldBean.setSearchable("true".equals(getAttributeValue(render.getAttribute("searchable"))));
    // indexable is the only flag that defaults to true when absent; the other boolean flags
    // default to false.
    fieldBean.setIndexable((render.getAttribute("indexable") == null) ? true : "true".equals(getAttributeValue(render.getAttribute("indexable"))));
    fieldBean.setListable("true".equals(getAttributeValue(render.getAttribute("listable"))));
    fieldBean.setRenderable("true".equals(getAttributeValue(render.getAttribute("renderable"))));
    fieldBean.setBindCms(getAttributeValue(render.getAttribute("bind_cms")));
    Attribute minOccour = elem.getAttribute("minOccurs");
    Attribute maxOccour = elem.getAttribute("maxOccurs");
    // Example: no minOccurs gives required=true and min=1, while minOccurs="0" gives
    // required=false and min=0.
    fieldBean.setRequired(minOccour == null || !minOccour.getValue().equals("0"));
    fieldBean.setMinOccurences(minOccour == null ? 1 : getAttributeValueInt(elem.getAttribute("minOccurs")));
    // Zero stands for no upper limit: maxOccurs="unbounded" or a missing maxOccurs both give 0,
    // and maxOccurs="3" gives 3.
    fieldBean.setMaxOccurences(maxOccour == null || maxOccour.getValue().equals("unbounded") ? 0 : getAttributeValueInt(elem.getAttribute("maxOccurs")));
    fieldBean.setValidDependsOn(getAttributeValue(render.getAttribute("valid_depends_on")));
    fieldBean.setValidDependsOnUids(getAttributeValue(render.getAttribute("valid_depends_on_uids")));
    fieldBean.setValueDependsOn(getAttributeValue(render.getAttribute("value_depends_on")));
    fieldBean.setValueDependsOnUids(getAttributeValue(render.getAttribute("value_depends_on_uids")));
    fieldBean.setHiddenDependsOn(getAttributeValue(render.getAttribute("hidden_depends_on")));
    fieldBean.setHiddenDependsOnUids(getAttributeValue(render.getAttribute("hidden_depends_on_uids")));
    fieldBean.setMandatoryDependsOn(getAttributeValue(render.getAttribute("mandatory_depends_on")));
    fieldBean.setMandatoryDependsOnUids(getAttributeValue(render.getAttribute("mandatory_depends_on_uids")));
    fieldBean.setEnabledDependsOn(getAttributeValue(render.getAttribute("enabled_depends_on")));
    fieldBean.setEnabledDependsOnUids(getAttributeValue(render.getAttribute("enabled_depends_on_uids")));
    fieldBean.setErrorMessage(getAttributeValue(render.getAttribute("error_message")));
    fieldBean.setHelpMessage(getAttributeValue(render.getAttribute("help_message")));
    // Elements with a type attribute are treated as references to complex types; untyped elements
    // get the simple-value settings in the else branch.
    if (elem.getAttributeValue("type") != null) {
      // The field counts as an association exactly when the association attribute is non-empty;
      // its value is stored as the associated field.
      fieldBean.setAssociation(getAttributeValue(render.getAttribute("association")).length() > 0);
      fieldBean.setAssociationField(getAttributeValue(render.getAttribute("association")));
      // Only a leading "myp:" is stripped, e.g. "myp:address" becomes "address"; a type with
      // another prefix is looked up unchanged.
      Nodes nodes = cTypes.get(elem.getAttributeValue("type").replaceAll("^myp:(.*)$", "$1"));
      if (nodes != null) {
        // nested=true keeps the meta field out of subfield lists; recursion goes as deep as the
        // complex types nest.
        fieldBean.setSubfields(computeBeanList(nodes, nsContext, true));
      } else {
        LOGGER.error("Missing inclusion for type: "+elem.getAttributeValue("type"));
      }
    } else {
      // Only the first xs:pattern under the element is used; without one the regex is ".*", which
      // accepts anything.
      Nodes regexNodes = elem.query(".//xs:pattern", nsContext);
      Element regex = regexNodes.size() > 0 ? (Element)regexNodes.get(0) : null;
      Attribute regexAttr = regex == null ? null : regex.getAttribute("value");
      fieldBean.setRegex(regexAttr != null ? regexAttr.getValue() : ".*");
      fieldBean.setDetailLink("true".equals(getAttributeValue(render.getAttribute("detail_link"))));
      fieldBean.setDefaultValue(getAttributeValue(render.getAttribute("default_value")));
      fieldBean.setHtmlPlaceholder(getAttributeValue(render.getAttribute("html_placeholder")));
      fieldBean.setGroupBy(getAttributeValue(render.getAttribute("group_by")));
    }
    return fieldBean;
  }

  private Map<String, String> getExtraAttributes(Element elem, XPathContext nsContext) {
    Nodes extraAttrib = elem.query(".//myp:render_ex/@*", nsContext);
    // Returns null rather than an empty map when there is no render_ex attribute; keys are local
    // names, so a later attribute with the same local name overwrites an earlier one.
    Map<String, String> map = (extraAttrib.size() > 0) ? new HashMap<String, String>() : null;
    for (int i = 0; i < extraAttrib.size(); i++) {
      Attribute attr = (Attribute)extraAttrib.get(i);
      map.put(attr.getLocalName(), attr.getValue());
    }
    return map;
  }
  
  private List<String> getEnumerationList(Element elem, XPathContext nsContext) {
    // Collects the values of every attribute on each xs:enumeration descendant, not only value, in
    // document order; this list is empty, never null, when there are none.
    Nodes enumerationNodes = elem.query(".//xs:enumeration/@*", nsContext);
    List<String> enumerationList = new ArrayList<String>();
    for (int i = 0; i < enumerationNodes.size(); i++) {
      Attribute attr = (Attribute)enumerationNodes.get(i);
      enumerationList.add(attr.getValue());
    }
    return enumerationList;
  }
  
  private List<String> extractAttributeValues(Node node, String pattern, XPathContext nsContext) {
    List<String> list = new ArrayList<String>();
    Nodes nodes = node.query(pattern, nsContext);
    for (int i = 0; i < nodes.size(); i++) {
      // Each node contributes its XPath string value, which for an attribute node is the
      // attribute's text.
      list.add(nodes.get(i).getValue());
    }
    return list;
  }
  
  private String getAttributeValue(Attribute attr) {
    // Both a missing attribute and a null value yield an empty string, so callers can test length
    // or equals without null checks.
    return attr == null ? "" : (attr.getValue() != null) ? attr.getValue() : "";
  }
  
  private int getAttributeValueInt(Attribute attr) {
    try {
      // A missing attribute gives 0; a non-numeric value such as "abc" is logged as a warning and
      // also gives 0, so 0 cannot be told apart from an unset order.
      return attr == null ? 0 : Integer.parseInt(attr.getValue());
    } catch (NumberFormatException e) {
      LOGGER.warn("Failed to parse int value for attribute: " + attr.getLocalName() + "=" + attr.getValue() + ". Returning 0 ", e);
      return 0;
    }
  }

}
