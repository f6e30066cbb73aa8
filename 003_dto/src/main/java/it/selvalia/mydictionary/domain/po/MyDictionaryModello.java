/*
 * JPA entity mapped by annotations alone, with a generated key and the model bytes in a
 * large-object column. It holds only getters and setters, so the creation and last-change dates
 * stay null unless a caller sets them.
 */
package it.selvalia.mydictionary.domain.po;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;

/**
 * A stored model: the XSD bytes under their codice.
 */
@Entity
public class MyDictionaryModello {
	@Id
	@GeneratedValue
	private Long id;
	private String codice;
	private String descrizione;
	@Lob
	private byte[] modello;
	private Date dtCreazione;
	private Date dtUltimaModifica;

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

	/**
	 * Returns the stored array itself, so changing it changes the entity.
	 */
	public byte[] getModello() {
		return modello;
	}

	public void setModello(byte[] modello) {
		this.modello = modello;
	}

	public Date getDtCreazione() {
		return dtCreazione;
	}

	public void setDtCreazione(Date dtCreazione) {
		this.dtCreazione = dtCreazione;
	}

	public Date getDtUltimaModifica() {
		return dtUltimaModifica;
	}

	public void setDtUltimaModifica(Date dtUltimaModifica) {
		this.dtUltimaModifica = dtUltimaModifica;
	}
}
