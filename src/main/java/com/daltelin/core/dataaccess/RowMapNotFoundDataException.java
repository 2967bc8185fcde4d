package com.daltelin.core.dataaccess;

/** Exception to use when a row map cannot be found in the schema mapping.
 */
public class RowMapNotFoundDataException extends SchemaMapDataException {
    public static final long serialVersionUID = 0L;

	/**
	 * Because this is a SchemaMapDataException, catch blocks for that type also catch this one.
	 */
	public RowMapNotFoundDataException() {
		super();
	}

	public RowMapNotFoundDataException(String message) {
		super(message);
	}

	public RowMapNotFoundDataException(String message, Throwable cause) {
		super(message, cause);
	}

	public RowMapNotFoundDataException(Throwable cause) {
		super(cause);
	}            
}
