/*
 * Declares lookup, deletion, insertion and update of a MyDictionaryModello by its codice, plus a
 * paged DTO search and an unpaged entity search filtered by code and description text. Spring
 * transaction annotations set, per method, whether a transaction is started and whether it is
 * read-only.
 */
package it.selvalia.mydictionary.service;

import it.selvalia.mydictionary.domain.dto.ModelloDto;
import it.selvalia.mydictionary.domain.po.MyDictionaryModello;
import it.selvalia.mydictionary.pagination.Page;

import java.util.List;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Default for the methods without their own annotation, here the two searches: they join a
 * caller's transaction if one exists and otherwise run without one.
 */
@Transactional(propagation = Propagation.SUPPORTS, readOnly = true)
public interface ModelloService {

	@Transactional(propagation = Propagation.REQUIRED, readOnly = true)
	MyDictionaryModello getByCodice(String codice );

	/**
	 * The writes use REQUIRED with readOnly false, so a writable transaction is opened when none
	 * is active.
	 */
	@Transactional(propagation = Propagation.REQUIRED, readOnly = false)
	void deleteByCodice(String codice);

	@Transactional(propagation = Propagation.REQUIRED, readOnly = false)
	void insert(String codice, String descrizione, byte[] data);
	
	@Transactional(propagation = Propagation.REQUIRED, readOnly = false)
	void update(String codice, String descrizione, byte[] data);
	
	Page<ModelloDto> getModelloPage (String code_fullTextSearch,String desc_fullTextSearch,   int pageNumber, int pageSize, String sortingOrder, String orderingField);

	List<MyDictionaryModello> getModelli(String code_fullTextSearch, String desc_fullTextSearch);
	
}
