package it.selvalia.mydictionary.utils;

/**
 * Names of the session attributes that keep the search filters between requests.
 */
public class SessionVariables {
	public static final String RICERCA_PG = "ricerca_pg";
	public static final String RICERCA_PG_SIZE = "ricerca_pg_size";
	public static final String RICERCA_CODE_F_SEARCH = "ricerca_code_f_search";
	public static final String RICERCA_DESC_F_SEARCH = "ricerca_desc_f_search";
}
