/*
 * Implements model data access through Spring's Hibernate template. Lookups by code go through
 * getByCodice, which deleteByCodice and update reuse to load the entity before acting on it. The
 * two searches match substrings of code and description, either as a paged Criteria query with a
 * parallel row-count query or as an unpaged HQL query.
 */
package it.selvalia.mydictionary.dao.hibernate;

import it.selvalia.mydictionary.dao.ModelloDao;
import it.selvalia.mydictionary.dao.hibernate.pagination.HibernatePage;
import it.selvalia.mydictionary.domain.po.MyDictionaryModello;
import it.selvalia.mydictionary.pagination.Page;

import java.sql.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;
import org.springframework.util.Assert;

public class HibernateModelloDao extends HibernateDaoSupport implements ModelloDao{
	private static final Log log = LogFactory.getLog(HibernateModelloDao.class);
	@Override
	public MyDictionaryModello getByCodice(String codice) throws DataAccessException {
		@SuppressWarnings("unchecked")
		List<MyDictionaryModello> results = getHibernateTemplate().find("from MyDictionaryModello where  codice = ?", codice);
		log.debug("Trovati " + results.size() + " modelli");

		// A code may identify at most one row; with two matches, the exception reports an expected
		// size of 1 and an actual size of 2.
		if (results.size() > 1) {
			throw new IncorrectResultSizeDataAccessException(
					"Il campo codice non e' unico per il valore ["
							+ codice + "]", 1, results.size());
		}
		if(results.size() == 0)
			return null;
		return results.get(0);
	}

	@Override
	public void deleteByCodice(String codice) throws DataAccessException {
		// An unknown code makes the delete a no-op instead of an error.
		MyDictionaryModello item = this.getByCodice(codice);
		if (item != null)
			getHibernateTemplate().delete(item);
		
	}
	@Override
	public void insert(String codice, String descrizione, byte[] data) {
		// One timestamp feeds both the creation date and the last-modification date, so a new
		// record starts with the two equal.
		Date dataCreazione = new Date(System.currentTimeMillis());
		
		MyDictionaryModello modelloToInsert = new MyDictionaryModello();
		modelloToInsert.setCodice(codice);
		modelloToInsert.setDescrizione(descrizione);
		modelloToInsert.setModello(data);
		modelloToInsert.setDtCreazione(dataCreazione);
		modelloToInsert.setDtUltimaModifica(dataCreazione);
		getHibernateTemplate().saveOrUpdate(modelloToInsert);
		
		
	}
	@Override
	public void update(String codice, String descrizione, byte[] data) {
		// The code is only the lookup key and is not changed; description, content and
		// modification date are replaced.
		MyDictionaryModello modelloToUpdate = getByCodice(codice);
		modelloToUpdate.setDescrizione(descrizione);
		modelloToUpdate.setModello(data);
		modelloToUpdate.setDtUltimaModifica(new Date(System.currentTimeMillis()));
		getHibernateTemplate().update(modelloToUpdate);
	}

	  @Override
	  public Page<MyDictionaryModello> getModelloPage(final String code_fullTextSearch,  final String desc_fullTextSearch,
			final int pageNumber, 
	                                 final int pageNumOfRecords, 
	                                 final String sortingOrder, final String orderingField) {
			// Spring's Assert throws IllegalArgumentException on failure, and zero is accepted for
			// both the page number and the page size.
			Assert.isTrue(pageNumber >= 0, "page number parameter must not be negative");
			Assert.isTrue((pageNumOfRecords >= 0), "page size parameter must not be negative");
		  return getHibernateTemplate().execute( new HibernateCallback<Page<MyDictionaryModello>>() {
		      @Override
		      public Page<MyDictionaryModello> doInHibernate(Session session) throws HibernateException {
		    	  
		        Criteria criteria = session.createCriteria(MyDictionaryModello.class);
		        // The count query is kept in step with the data query: each restriction is added
		        // to both, while ordering goes only to the data query because a row count does not
		        // depend on it.
		        Criteria criteriaCount = session.createCriteria(MyDictionaryModello.class);
		        criteriaCount.setProjection(Projections.rowCount());
		        //parametri di ricerca
		        if (StringUtils.isNotBlank(code_fullTextSearch)) {
		        	// The term is wrapped in % for a case-insensitive substring match, so "ab"
		        	// becomes "%ab%" and matches "XaBy"; a null or blank term adds no filter.
		        	criteria.add(Restrictions.like("codice", "%" + code_fullTextSearch + "%").ignoreCase());
		        	criteriaCount.add(Restrictions.like("codice", "%" + code_fullTextSearch + "%").ignoreCase());
					}
		        if (StringUtils.isNotBlank(desc_fullTextSearch)) {
		        	criteria.add(Restrictions.like("descrizione", "%" + desc_fullTextSearch + "%").ignoreCase());
		        	criteriaCount.add(Restrictions.like("descrizione", "%" + desc_fullTextSearch + "%").ignoreCase());
					}
		        //parametri di ordinamento
		        if (StringUtils.isNotBlank(orderingField) && StringUtils.isNotBlank(sortingOrder)) {
		          // Only the exact lowercase "asc" sorts ascending; any other non-blank value,
		          // such as "ASC", sorts descending.
		          if (sortingOrder.equals("asc"))
		            criteria.addOrder(Order.asc(orderingField));
		          else
		            criteria.addOrder(Order.desc(orderingField));
		        }
		        // Both queries and the paging parameters are passed to HibernatePage, which is
		        // built inside the session callback.
		        return new HibernatePage<MyDictionaryModello>(criteria, pageNumber, pageNumOfRecords, criteriaCount);
		      }
		    });
	  }

	@Override
	public List<MyDictionaryModello> getModelli(String code_fullTextSearch,
			                                   String desc_fullTextSearch) {
		@SuppressWarnings("unchecked")
		List<MyDictionaryModello> results = getHibernateTemplate().find("FROM MyDictionaryModello WHERE codice LIKE ? AND descrizione LIKE ?",new Object[]{("%"+StringUtils.defaultString(code_fullTextSearch)+"%"),("%"+StringUtils.defaultString(desc_fullTextSearch)+"%")});
		return results;

	}

	
}
