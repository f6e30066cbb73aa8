/*
 * Declares the data-access operations on dictionary models, each stored with a code, a description
 * and binary content: lookup and delete by code, insert and update, and search by code and
 * description text, either paged and sorted or as a full list.
 */
package it.selvalia.mydictionary.dao;

import it.selvalia.mydictionary.domain.po.MyDictionaryModello;
import it.selvalia.mydictionary.pagination.Page;

import java.util.List;

import org.springframework.dao.DataAccessException;

public interface ModelloDao {
	public MyDictionaryModello getByCodice(String codice) throws DataAccessException;
	public void deleteByCodice(String codice) throws DataAccessException;
	public void insert(String codice, String descrizione, byte[] data);
	public void update(String codice, String descrizione, byte[] data);
	public  Page<MyDictionaryModello> getModelloPage(String code_fullTextSearch,  String desc_fullTextSearch,
			int pageNumber, int pageNumOfRecords, 
			String sortingOrder, String orderingField);
	public List<MyDictionaryModello> getModelli(String code_fullTextSearch,  String desc_fullTextSearch);
}
