package it.selvalia.mydictionary.dao.hibernate.pagination;

import it.selvalia.mydictionary.pagination.Page;

import org.hibernate.Criteria;

/**
 * A page read through Hibernate criteria: the count criteria gives the total, the data criteria
 * the rows of the page asked for.
 */
public class HibernatePage<T> extends Page<T> {

	@SuppressWarnings("unchecked")
	public HibernatePage(Criteria criteria, int pageNumber, int pageSize, Criteria countCriteria) {
		int totalRecords = ((Number) countCriteria.uniqueResult()).intValue();
		if (pageSize > 0) {
			criteria.setFirstResult((pageNumber - 1) * pageSize);
			criteria.setMaxResults(pageSize);
		}
		setList(criteria.list());
		setPage(pageNumber);
		setPageSize(pageSize);
		setTotalRecords(totalRecords);
		setTotalPages(pageSize > 0 ? (totalRecords + pageSize - 1) / pageSize : 1);
		setPreviousPage(pageNumber > 1);
		setNextPage(pageNumber < getTotalPages());
	}
}
