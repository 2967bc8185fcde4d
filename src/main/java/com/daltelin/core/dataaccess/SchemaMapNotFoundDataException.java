/*
 * Thrown when a schema cannot be found or lookup arguments are empty; it adds no state and
 * forwards each constructor to SchemaMapDataException.
 */
package com.daltelin.core.dataaccess;

public class SchemaMapNotFoundDataException extends SchemaMapDataException {

	public static final long serialVersionUID = 0;
	
	public SchemaMapNotFoundDataException() {
		super();
	}

	public SchemaMapNotFoundDataException(String message) {
		super(message);
	}

	public SchemaMapNotFoundDataException(String message, Throwable cause) {
		super(message, cause);
	}

	public SchemaMapNotFoundDataException(Throwable cause) {
		super(cause);
	}

}
