/*
 * Plain form bean bound from the upload request; inserisci reads every field after the validator
 * set in initBinder has checked it.
 */
package it.selvalia.mydictionary.controller.command;

import org.springframework.web.multipart.commons.CommonsMultipartFile;

/**
 * The upload form: one .xsd file, or a .zip of .xsd files when isArchive is set.
 */
public class InserimentoModelloCommand {
	private String codice;
	private String descrizione;
	private CommonsMultipartFile fileData;
	/**
	 * Defaults to false, so a form that omits the field is treated as a single .xsd upload.
	 */
	private boolean isArchive;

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

	public CommonsMultipartFile getFileData() {
		return fileData;
	}

	public void setFileData(CommonsMultipartFile fileData) {
		this.fileData = fileData;
	}

	/**
	 * Named getIsArchive rather than isArchive, so the bound property and request parameter are
	 * isArchive, as the tests send it.
	 */
	public boolean getIsArchive() {
		return isArchive;
	}

	public void setIsArchive(boolean isArchive) {
		this.isArchive = isArchive;
	}
}
