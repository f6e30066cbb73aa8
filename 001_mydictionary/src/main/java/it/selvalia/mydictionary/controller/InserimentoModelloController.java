/*
 * Serves the upload form for XSD models. A GET shows an empty form. A POST validates the form,
 * then stores one XSD, stores every .xsd entry of a zip, or changes only a stored model's
 * description. Each store goes through salva, which inserts when the codice is unknown and updates
 * otherwise, so uploading an existing codice again replaces its row rather than adding one. On
 * success the user is redirected to the search page with a flash success message; on a form error
 * the form view comes back with its BindingResult.
 */
package it.selvalia.mydictionary.controller;

import it.selvalia.mydictionary.controller.command.InserimentoModelloCommand;
import it.selvalia.mydictionary.controller.validator.InserimentoModelloValidator;
import it.selvalia.mydictionary.domain.dto.DynamicMessageDto;
import it.selvalia.mydictionary.domain.dto.MessagesDto;
import it.selvalia.mydictionary.domain.po.MyDictionaryModello;
import it.selvalia.mydictionary.service.ModelloService;

import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.Node;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.util.StreamUtils;
import org.springframework.validation.BindingResult;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.multipart.commons.CommonsMultipartFile;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller("inserimentoModelloController")
public class InserimentoModelloController {
	@Autowired
	private ModelloService modelloService;

	@InitBinder("inserimentoModelloCommand")
	protected void initBinder(WebDataBinder binder) {
		binder.setValidator(new InserimentoModelloValidator());
	}

	@RequestMapping(value = {"/inserimento.html"}, method = {RequestMethod.GET})
	public ModelAndView showInserimento() {
		// The command object goes under the same name that the form and the binder use.
		return new ModelAndView("inserimento", "inserimentoModelloCommand", new InserimentoModelloCommand());
	}

	/**
	 * One .xsd file is stored under the form's codice, or under the file name less ".xsd" when
	 * codice is blank. Each .xsd entry of an archive is stored under its name less ".xsd", with the
	 * description that the export writes into it. Without a file, the model under codice takes the
	 * new description and keeps its XSD.
	 */
	@RequestMapping(value = {"/inserimento.html"}, method = {RequestMethod.POST})
	public String inserisci(@Validated @ModelAttribute("inserimentoModelloCommand") InserimentoModelloCommand command,
			BindingResult result, RedirectAttributes attrs) throws Exception {
		// Validator errors are checked first, and nothing is stored when there are any.
		if (result.hasErrors()) {
			return "inserimento";
		}
		CommonsMultipartFile file = command.getFileData();
		// A missing or empty file part means only the description changes, which needs a model
		// already stored under codice.
		if (file == null || file.getSize() == 0) {
			MyDictionaryModello modello = this.modelloService.getByCodice(command.getCodice());
			if (modello == null) {
				// Reported on codice so the form shows it next to that field; e.g. codice NUOVO
				// with no file comes back here.
				result.rejectValue("codice", "myDict.messages.mandatoryCodice", "myDict.messages.mandatoryCodice");
				return "inserimento";
			}
			// Passes the stored bytes back so that update keeps the existing XSD.
			this.modelloService.update(modello.getCodice(), command.getDescrizione(), modello.getModello());
		} else if (command.getIsArchive()) {
			try (ZipInputStream zin = new ZipInputStream(file.getInputStream())) {
				// Entries whose names do not end in .xsd, such as LEGGIMI.txt, are skipped without
				// being read; the match is case-sensitive.
				for (ZipEntry ze = zin.getNextEntry(); ze != null; ze = zin.getNextEntry()) {
					if (ze.getName().endsWith(".xsd")) {
						String codice = StringUtils.removeEnd(ze.getName(), ".xsd");
						// Reads only up to the end of the current entry and leaves the zip stream
						// open, so the loop can go on to the next entry.
						byte[] data = StreamUtils.copyToByteArray(zin);
						// An entry that cannot be parsed gives a null schema; it is still stored,
						// with the form's description.
						Document schema = new SchemaNode(new String(data, "UTF-8"), codice).getSchema();
						Node descrizione = schema == null ? null : schema.selectSingleNode("//xs:annotation[@id='description']/xs:appinfo");
						// E.g. an entry whose description annotation holds Anagrafica keeps that
						// description even when the form's description is empty.
						salva(codice, descrizione != null ? descrizione.getText() : command.getDescrizione(), data);
					}
				}
			}
		} else {
			// E.g. a blank codice and the file BASE.xsd store under BASE; a file name without that
			// exact lower-case suffix is used whole.
			String codice = StringUtils.isBlank(command.getCodice()) ? StringUtils.removeEnd(file.getOriginalFilename(), ".xsd") : command.getCodice();
			salva(codice, command.getDescrizione(), file.getBytes());
		}
		MessagesDto messagesDto = new MessagesDto();
		messagesDto.getSuccessMessages().add(new DynamicMessageDto("myDict.messages.insertModelloOk", new Object[]{}));
		attrs.addFlashAttribute("messagesDto", messagesDto);
		return "redirect:/ricerca.html";
	}

	/**
	 * Looks up the codice first because the DAO's insert accepts a duplicate codice, and after
	 * that getByCodice throws for it.
	 */
	private void salva(String codice, String descrizione, byte[] data) {
		if (this.modelloService.getByCodice(codice) == null) {
			this.modelloService.insert(codice, descrizione, data);
		} else {
			this.modelloService.update(codice, descrizione, data);
		}
	}
}
