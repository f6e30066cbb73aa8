package it.selvalia.mydictionary.schema;

import it.selvalia.mydictionary.schema.render.FieldBean;

import java.lang.annotation.Annotation;
import java.util.List;

/**
 * Attribute names read from schema annotations, field-name prefixes, and the field views a schema
 * exposes.
 */
public interface MypSchema {

	public static final String ATTR_REQUIRED = "required"; // boolean
	public static final String ATTR_REGEX = "regex"; // string - es. ".{1, 20}"
	public static final String ATTR_EXTRA_MAP = "extra_map"; // id della mappa associata al campo se il campo e' un select - es. "mappa1_sex" presuppone l'esistenza di una mappa chiamata "mappa1_sex" che verrà mappata nella view col nome di "aMapMap"
	public static final String ATTR_NAME = "name"; // string - solo per campi di tipo AttrType.attribute - es "name"
	public static final String ATTR_VALUE = "value"; // string - solo per campi di tipo AttrType.attribute - es "Pippo"

	/**
	 * Named like the XSD attributes themselves, unlike the snake_case names above.
	 */
	public static final String ATTR_MINOCC_XSD = "minOccurs"; // integer
	public static final String ATTR_MAXOCC_XSD = "maxOccurs"; // integer or '*'

	public static final String ATTR_RENDER = "render_mode"; // RenderType
	public static final String ATTR_H_CLASS = "html_class"; // string
	public static final String ATTR_H_LABEL = "html_label"; // string
	public static final String ATTR_H_PLACEHOLDER = "html_placeholder"; // string
	public static final String ATTR_DEFAULT_VALUE = "default_value"; // string - es. "{{datetime}}"
	public static final String ATTR_INSERTABLE = "insertable"; // boolean
	public static final String ATTR_SEARCHABLE = "searchable"; // boolean
	public static final String ATTR_INDEXABLE = "indexable"; // boolean
	public static final String ATTR_LISTABLE = "listable"; // boolean only leaf type - detail; search view (implies searchable)
	public static final String ATTR_RENDERABLE = "renderable"; // boolean only leaf type - detail; insert view (implies insertable)

	public static final String ATTR_INSERTABLE_ORDER = "insertable_order"; // integer
	public static final String ATTR_SEARCHABLE_ORDER = "searchable_order"; // integer
	public static final String ATTR_LISTABLE_ORDER = "listable_order"; // integer
	public static final String ATTR_RENDERABLE_ORDER = "renderable_order"; // integer

	public static final String ATTR_EXTRA_DATE_FORMAT = "dateFormat"; // string 
	public static final String ATTR_BIND_CMS = "bind_cms"; // boolean - used for special CmsType.simple fields
	public static final String ATTR_GROUP_BY = "group_by"; // string che indica il nome del raggruppamento (in modo da raggruppare i select in base al valore di una mappa)
	public static final String ATTR_ASSOCIATION = "association";

	public static final String ATTR_DETAIL_LINK = "detail_link";
	/**
	 * Same value as the override attribute read in MyDictionarySchemaUtil. Keep the two in step.
	 */
	public static final String ATTR_OVERRIDE = "override";

	/**
	 * Each *_depends_on name has a *_depends_on_uids companion. Add or rename them in pairs.
	 */
	public static final String ATTR_VALID_DEPENDS_ON = "valid_depends_on";
	public static final String ATTR_VALID_DEPENDS_ON_UIDS = "valid_depends_on_uids";
	public static final String ATTR_VALUE_DEPENDS_ON = "value_depends_on";
	public static final String ATTR_VALUE_DEPENDS_ON_UIDS = "value_depends_on_uids";
	public static final String ATTR_HIDDEN_DEPENDS_ON = "hidden_depends_on";
	public static final String ATTR_HIDDEN_DEPENDS_ON_UIDS = "hidden_depends_on_uids";
	public static final String ATTR_MANDATORY_DEPENDS_ON = "mandatory_depends_on";
	public static final String ATTR_MANDATORY_DEPENDS_ON_UIDS = "mandatory_depends_on_uids";
	public static final String ATTR_ENABLED_DEPENDS_ON = "enabled_depends_on";
	public static final String ATTR_ENABLED_DEPENDS_ON_UIDS = "enabled_depends_on_uids";
	public static final String ATTR_ERROR_MESSAGE = "error_message";
	public static final String ATTR_HELP_MESSAGE = "help_message";

	/**
	 * SimpleDateFormat-style pattern: MM is month, mm is minutes, and HH is the 0-23 hour.
	 */
	public static final String DEFAULT_DATE_FORMAT = "dd/MM/yyyy HH:mm";
	
	public static final String PREFIX_SYSTEM_FIELDS = "sys_"; // i campi di sistema hanno una label implicita e sono sempre insertable + renderable + nascosti nella view di ricerca
	public static final String PREFIX_DEFAULT_FIELDS = "def_"; // i campi di sistema senza label esplicita e sono sempre renderable + nascosti nella view di ricerca
	public static final String PREFIX_DYNAMIC_FIELDS = "dyn_"; // sempre listable + di default insertable + replicabile + visualizzato nel form di ricerca se i campi sono meno di una certa soglia
	public static final String PREFIX_MULTI_FIELDS = "mul_"; // se non specificato diversamente la label ereditata dal tag figlio ed il prefisso è mul_:

	public static final String MUL_PREFIX_SEPARATOR = "_";

	public String getId();
	public String getLabel();
	public String getCmsType();
	public String getCmsFtl();
	public boolean getUseSolr();
	public List<String> getFieldNames();

	public List<FieldBean> getFields(String group);
	/**
	 * Same as getFields(group) but narrowed by subGroup.
	 */
	public List<FieldBean> getFields(String group, String subGroup); // sfrutta in realtà il campo "association" ove configurato;

	public List<FieldBean> getRequiredFields();
	public List<FieldBean> getInsertableFields();
	public List<FieldBean> getSearchableFields();
	public List<FieldBean> getListableFields();
	public List<FieldBean> getRenderableFields();
	
	public String getInsertableFieldsJsonArray();
	public String getInsertableFieldsJsonArray(Class<? extends Annotation> annotationClass);
	
	public String getOrderClauses();
}
