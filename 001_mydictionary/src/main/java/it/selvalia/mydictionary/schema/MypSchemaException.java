/*
 * Checked exception for schema handling. Its constructors only pass the message and cause on to
 * Exception.
 */
package it.selvalia.mydictionary.schema;

public class MypSchemaException extends Exception {

	private static final long serialVersionUID = 4069741831490669414L;

	public MypSchemaException() {
		super();
	}

	public MypSchemaException(String msg) {
		super(msg);
	}

	public MypSchemaException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
