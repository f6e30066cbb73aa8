/*
 * Holds one page of a result and its place among all pages. It computes nothing: a caller such as
 * HibernatePage sets the list, the counts and the previous and next flags, and this class never
 * checks them against each other.
 */
package it.selvalia.mydictionary.pagination;

import java.util.List;

/**
 * One page of a result. Pages count from 1; a page size of 0 puts the whole result on page 1.
 */
public class Page<T> {
	private int page;
	private int pageSize;
	/**
	 * HibernatePage rounds up here: 25 records at size 10 give 3 pages, 0 records give 0, and a
	 * size of 0 gives 1.
	 */
	private int totalPages;
	private int totalRecords;
	private boolean nextPage;
	private boolean previousPage;
	private List<T> list;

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

	public int getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	public int getTotalRecords() {
		return totalRecords;
	}

	public void setTotalRecords(int totalRecords) {
		this.totalRecords = totalRecords;
	}

	public boolean isNextPage() {
		return nextPage;
	}

	public void setNextPage(boolean nextPage) {
		this.nextPage = nextPage;
	}

	public boolean isPreviousPage() {
		return previousPage;
	}

	public void setPreviousPage(boolean previousPage) {
		this.previousPage = previousPage;
	}

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}
}
