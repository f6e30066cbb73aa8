/*
 * Plain bean for the search form's POST; request parameters bind by these property names, such as
 * code_fullTextSearch and pageSize, not by the shorter names the GET uses.
 */
package it.selvalia.mydictionary.controller.command;

/**
 * The search form: the page asked for, its size, and the filters on codice and descrizione.
 */
public class RicercaCommand {
	/**
	 * Primitive, so an omitted page or pageSize binds as 0.
	 */
	private int page;
	private int pageSize;
	private String code_fullTextSearch;
	private String desc_fullTextSearch;

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public String getCode_fullTextSearch() {
		return code_fullTextSearch;
	}

	public void setCode_fullTextSearch(String code_fullTextSearch) {
		this.code_fullTextSearch = code_fullTextSearch;
	}

	public String getDesc_fullTextSearch() {
		return desc_fullTextSearch;
	}

	public void setDesc_fullTextSearch(String desc_fullTextSearch) {
		this.desc_fullTextSearch = desc_fullTextSearch;
	}
}
