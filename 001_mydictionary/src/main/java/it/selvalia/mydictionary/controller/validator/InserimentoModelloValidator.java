/*
 * Spring validator for the model-upload command. Its check depends on the archive flag. For a
 * single model, either an uploaded file or a code is required, and any file must end in .xsd. For
 * an archive, the file is optional but must end in .zip. Each error goes on the codice or fileData
 * field, and its message key also serves as the default message.
 */
package it.selvalia.mydictionary.controller.validator;

import it.selvalia.mydictionary.controller.command.InserimentoModelloCommand;

import org.apache.commons.lang.StringUtils;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

public class InserimentoModelloValidator implements Validator {

	@Override
	public boolean supports(Class<?> clazz) {
		return clazz.equals(InserimentoModelloCommand.class);
	}

	@Override
	public void validate(Object target, Errors errors) {
		InserimentoModelloCommand inserimentoModelloCommand = (InserimentoModelloCommand) target;
		CommonsMultipartFile multipartFile = inserimentoModelloCommand.getFileData();

		if (!inserimentoModelloCommand.getIsArchive()) {
			// A zero-byte upload counts as no upload, so an empty file with a blank code is
			// rejected here.
			if ((multipartFile == null || multipartFile.getSize() == 0)
					&& StringUtils.isBlank(inserimentoModelloCommand.getCodice())) {
				errors.rejectValue("codice", "myDict.messages.mandatoryCodice", "myDict.messages.mandatoryCodice");
			}
			if (multipartFile != null && multipartFile.getSize() != 0) {
				String filename = multipartFile.getFileItem().getName();
				// The suffix test uses the client-supplied file name and is case-sensitive, so
				// model.XSD is rejected.
				if (!filename.endsWith(".xsd")) {
					errors.rejectValue("fileData", "myDict.messages.wrongFormatXsd",
							"myDict.messages.wrongFormatXsd");
				}
			}
		} else if (multipartFile != null && multipartFile.getSize() != 0) {
			String filename = multipartFile.getFileItem().getName();
			if (!filename.endsWith(".zip")) {
				errors.rejectValue("fileData", "myDict.messages.wrongFormatZip", "myDict.messages.wrongFormatZip");
			}
		}
	}

}
