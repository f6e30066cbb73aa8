/*
 * Enumerates render kinds, from text and numbers through dates, selections, files, tabs and
 * currency labels.
 */
package it.selvalia.mydictionary.schema.render;

public enum RenderType {
	TEXT,
	INTEGER,
	DOUBLE,
	BOOLEAN,
	DATE,
	DATETIME,
	TEXTAREA,
	HTMLAREA,
	IMAGE,
	SELECT,
	MULTILINK,
	FILE,
	NONE,
	SINGLESELECT,
	MULTISELECT,
	MULTIFIELD,
	ASSOCIATION,
	LINKGENERATOR,
	TAGS,
	TAB,
	LABEL,
	CURRENCY,
	CURRENCY_LABEL;
}
