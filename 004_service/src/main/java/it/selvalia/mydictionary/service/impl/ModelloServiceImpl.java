/*
 * Implements the service by handing each call to an injected ModelloDao. Only the paged search
 * does more: it copies the DAO page's counts and flags into a new Page and turns each entity into
 * a ModelloDto holding just id, codice and descrizione. The modelloDao field is filled by Spring
 * autowiring or through setModelloDao, and must be set before any method is called.
 */
package it.selvalia.mydictionary.service.impl;

import it.selvalia.mydictionary.dao.ModelloDao;
import it.selvalia.mydictionary.domain.dto.ModelloDto;
import it.selvalia.mydictionary.domain.po.MyDictionaryModello;
import it.selvalia.mydictionary.pagination.Page;
import it.selvalia.mydictionary.service.ModelloService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class ModelloServiceImpl implements ModelloService {

	/**
	 * Spring fills this when the class runs as a bean; the setter below allows wiring by hand, for
	 * example in tests.
	 */
	@Autowired
	private ModelloDao modelloDao;

	@Override
	public MyDictionaryModello getByCodice(String codice) {
		return modelloDao.getByCodice(codice);
	}

	@Override
	public void deleteByCodice(String codice) {
		modelloDao.deleteByCodice(codice);
	}
	
	@Override
	public void insert(String codice, String descrizione, byte[] data) {
		modelloDao.insert(codice, descrizione, data);
	}
	
	@Override
	public void update(String codice, String descrizione, byte[] data) {
		modelloDao.update(codice, descrizione, data);
	}

	public ModelloDao getModelloDao() {
		return modelloDao;
	}

	public void setModelloDao(ModelloDao modelloDao) {
		this.modelloDao = modelloDao;
	}
	
	@Override
	public Page<ModelloDto> getModelloPage (String code_fullTextSearch,String desc_fullTextSearch,  int pageNumber, int pageSize, String sortingOrder, String orderingField) {

		// The filter, sort and paging arguments pass through unchanged, so the page number, size,
		// totals and next/previous flags copied below come as-is from the DAO.
		Page<MyDictionaryModello> pageEntity = modelloDao.getModelloPage(code_fullTextSearch, desc_fullTextSearch , pageNumber, pageSize, sortingOrder, orderingField);
		Page<ModelloDto> page = new Page<ModelloDto>();
		page.setNextPage(pageEntity.isNextPage());
		page.setPage(pageEntity.getPage());
		page.setPageSize(pageEntity.getPageSize());
		page.setPreviousPage(pageEntity.isPreviousPage());
		page.setTotalPages(pageEntity.getTotalPages());
		page.setTotalRecords(pageEntity.getTotalRecords());
		
		// Entities are mapped in the DAO's order; an empty list gives an empty list, while a null
		// list throws in the loop.
		page.setList(mapEntitiesListToDtosList(pageEntity.getList()));
		
		return page;
	}
	
	private List<ModelloDto> mapEntitiesListToDtosList(List<MyDictionaryModello> entities) {
		List<ModelloDto> dtos = new ArrayList<ModelloDto>();
		for(MyDictionaryModello modello : entities) {
			ModelloDto modelloDto = mapEntityToDto(modello);
			if(modelloDto != null) {
				dtos.add(modelloDto);
			}
		}
		return dtos;
	}	
	
	/**
	 * Each call builds a fresh DTO; a null entity throws at the first getter.
	 */
	private ModelloDto mapEntityToDto(MyDictionaryModello modello) {
		ModelloDto modelloDto = new ModelloDto();
		
		modelloDto.setCodice(modello.getCodice());
		modelloDto.setId(modello.getId());
		modelloDto.setDescrizione(modello.getDescrizione());
	
		return modelloDto;
	}


	@Override
	public List<MyDictionaryModello> getModelli(String code_fullTextSearch, String desc_fullTextSearch){
		return modelloDao.getModelli(code_fullTextSearch, desc_fullTextSearch);
	}
}
