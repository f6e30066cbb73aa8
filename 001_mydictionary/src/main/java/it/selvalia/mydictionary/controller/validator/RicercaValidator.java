/*
 * Spring validator that accepts only RicercaCommand itself, not subclasses. It records no errors,
 * so every search command passes.
 */
package it.selvalia.mydictionary.controller.validator;

import it.selvalia.mydictionary.controller.command.RicercaCommand;

import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

public class RicercaValidator implements Validator {

	@Override
	public boolean supports(Class<?> clazz) {
		return clazz.equals(RicercaCommand.class);
	}

	@Override
	public void validate(Object target, Errors errors) {
	}

}
