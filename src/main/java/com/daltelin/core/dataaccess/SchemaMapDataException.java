/*
 * Base exception for schema map failures; every constructor passes its arguments unchanged to
 * DataException.
 */
package com.daltelin.core.dataaccess;

public class SchemaMapDataException extends DataException {

	public static final long serialVersionUID = 0;
	
	public SchemaMapDataException() {
		super();
	}

	public SchemaMapDataException(String message) {
		super(message);
	}

	public SchemaMapDataException(String message, Throwable cause) {
		super(message, cause);
	}

	public SchemaMapDataException(Throwable cause) {
		super(cause);
	}

}
