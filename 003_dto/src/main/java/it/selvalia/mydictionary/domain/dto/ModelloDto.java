/*
 * Carries a model's id, codice and descrizione through plain getters and setters, without the XSD
 * bytes or the dates the stored entity also holds.
 */
package it.selvalia.mydictionary.domain.dto;

public class ModelloDto {
	private Long id;
	private String codice;
	private String descrizione;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCodice() {
		return codice;
	}

	public void setCodice(String codice) {
		this.codice = codice;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}
}
