package it.selvalia.mydictionary.domain.dto;

/**
 * A message of the bundle, by its key, with the arguments that fill its placeholders.
 */
public class DynamicMessageDto {
	private String key;
	private Object[] args;

	public DynamicMessageDto(String key, Object[] args) {
		this.key = key;
		this.args = args;
	}

	public String getKey() {
		return key;
	}

	public Object[] getArgs() {
		return args;
	}
}
