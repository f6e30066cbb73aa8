/*
 * Holds one field's render settings and turns them into JSON with Gson, which reads the private
 * fields directly, so most fields have only a setter. Nested fields go in subfields and are
 * written recursively, each as a JSON object of the same shape and under the same exclusion
 * strategy. The JSON keys are the Java field names, e.g. name, htmlRender and subfields, so
 * renaming a field renames its key for every reader of that JSON.
 */
package it.selvalia.mydictionary.schema.render;

import it.selvalia.mydictionary.schema.render.gson.GsonInclusionStrategy;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Map;

import com.google.gson.GsonBuilder;

/**
 * One field of a schema as MypSchemaImpl reads it from the element and its render settings.
 */
public class FieldBean {
	/**
	 * Written under the key name, which readers of the field list use to identify the field.
	 */
	private String name;
	private boolean required;
	/**
	 * An enum is written by its constant name, e.g. SELECT.
	 */
	private RenderType htmlRender;
	private String htmlClass;
	private String htmlLabel;
	private String htmlPlaceholder;
	private String defaultValue;
	private String regex;
	private boolean insertable;
	private boolean searchable;
	private boolean indexable;
	private boolean listable;
	private boolean renderable;
	/**
	 * The order fields are primitives: when never set they stay 0 and Gson still writes them,
	 * whereas Gson's default leaves a null String, map or list out of the JSON.
	 */
	private int insertableOrder;
	private int searchableOrder;
	private int listableOrder;
	private int renderableOrder;
	private String bindCms;
	/**
	 * Both counts are 0 when their setters are never called.
	 */
	private int minOccurences;
	private int maxOccurences;
	private String validDependsOn;
	private String validDependsOnUids;
	private String valueDependsOn;
	private String valueDependsOnUids;
	private String hiddenDependsOn;
	private String hiddenDependsOnUids;
	private String mandatoryDependsOn;
	private String mandatoryDependsOnUids;
	private String enabledDependsOn;
	private String enabledDependsOnUids;
	private String errorMessage;
	private String helpMessage;
	private boolean association;
	private String associationField;
	private boolean detailLink;
	private String groupBy;
	/**
	 * Written as a nested JSON object with string values.
	 */
	private Map<String, String> extraAttr;
	private List<String> enumerationList;
	/**
	 * Gson walks this list recursively, so a bean must not appear inside its own subfields tree.
	 */
	private List<FieldBean> subfields;

	/**
	 * Fields that have only a setter, like this one, are read nowhere except through toJson.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setHtmlRender(RenderType htmlRender) {
		this.htmlRender = htmlRender;
	}

	public void setHtmlClass(String htmlClass) {
		this.htmlClass = htmlClass;
	}

	public void setHtmlLabel(String htmlLabel) {
		this.htmlLabel = htmlLabel;
	}

	public void setHtmlPlaceholder(String htmlPlaceholder) {
		this.htmlPlaceholder = htmlPlaceholder;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setRegex(String regex) {
		this.regex = regex;
	}

	public void setInsertable(boolean insertable) {
		this.insertable = insertable;
	}

	public void setSearchable(boolean searchable) {
		this.searchable = searchable;
	}

	public void setIndexable(boolean indexable) {
		this.indexable = indexable;
	}

	public void setListable(boolean listable) {
		this.listable = listable;
	}

	public void setRenderable(boolean renderable) {
		this.renderable = renderable;
	}

	/**
	 * Unlike most fields, the four orders also have getters, so Java code can read them without
	 * going through the JSON.
	 */
	public int getInsertableOrder() {
		return insertableOrder;
	}

	public void setInsertableOrder(int insertableOrder) {
		this.insertableOrder = insertableOrder;
	}

	public int getSearchableOrder() {
		return searchableOrder;
	}

	public void setSearchableOrder(int searchableOrder) {
		this.searchableOrder = searchableOrder;
	}

	public int getListableOrder() {
		return listableOrder;
	}

	public void setListableOrder(int listableOrder) {
		this.listableOrder = listableOrder;
	}

	public int getRenderableOrder() {
		return renderableOrder;
	}

	public void setRenderableOrder(int renderableOrder) {
		this.renderableOrder = renderableOrder;
	}

	public void setBindCms(String bindCms) {
		this.bindCms = bindCms;
	}

	public void setMinOccurences(int minOccurences) {
		this.minOccurences = minOccurences;
	}

	public void setMaxOccurences(int maxOccurences) {
		this.maxOccurences = maxOccurences;
	}

	public void setValidDependsOn(String validDependsOn) {
		this.validDependsOn = validDependsOn;
	}

	public void setValidDependsOnUids(String validDependsOnUids) {
		this.validDependsOnUids = validDependsOnUids;
	}

	public void setValueDependsOn(String valueDependsOn) {
		this.valueDependsOn = valueDependsOn;
	}

	public void setValueDependsOnUids(String valueDependsOnUids) {
		this.valueDependsOnUids = valueDependsOnUids;
	}

	public void setHiddenDependsOn(String hiddenDependsOn) {
		this.hiddenDependsOn = hiddenDependsOn;
	}

	public void setHiddenDependsOnUids(String hiddenDependsOnUids) {
		this.hiddenDependsOnUids = hiddenDependsOnUids;
	}

	public void setMandatoryDependsOn(String mandatoryDependsOn) {
		this.mandatoryDependsOn = mandatoryDependsOn;
	}

	public void setMandatoryDependsOnUids(String mandatoryDependsOnUids) {
		this.mandatoryDependsOnUids = mandatoryDependsOnUids;
	}

	public void setEnabledDependsOn(String enabledDependsOn) {
		this.enabledDependsOn = enabledDependsOn;
	}

	public void setEnabledDependsOnUids(String enabledDependsOnUids) {
		this.enabledDependsOnUids = enabledDependsOnUids;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setHelpMessage(String helpMessage) {
		this.helpMessage = helpMessage;
	}

	public void setAssociation(boolean association) {
		this.association = association;
	}

	public void setAssociationField(String associationField) {
		this.associationField = associationField;
	}

	public void setDetailLink(boolean detailLink) {
		this.detailLink = detailLink;
	}

	public void setGroupBy(String groupBy) {
		this.groupBy = groupBy;
	}

	public void setExtraAttr(Map<String, String> extraAttr) {
		this.extraAttr = extraAttr;
	}

	public void setEnumerationList(List<String> enumerationList) {
		this.enumerationList = enumerationList;
	}

	public void setSubfields(List<FieldBean> subfields) {
		this.subfields = subfields;
	}

	/**
	 * The bean as a JSON object: every field when annotationClass is null, else only the fields
	 * that carry that annotation.
	 */
	public String toJson(Class<? extends Annotation> annotationClass) {
		// A fresh builder on each call keeps one call's exclusion strategy from carrying over to
		// the next.
		GsonBuilder builder = new GsonBuilder();
		if (annotationClass != null) {
			builder.setExclusionStrategies(new GsonInclusionStrategy(annotationClass));
		}
		// The same Gson instance also serializes the nested subfields, so the filter applies at
		// every depth.
		return builder.create().toJson(this);
	}
}
