/*
 * A DataException subtype with no added state, whose four constructors forward message and cause
 * unchanged to DataException.
 */
package com.daltelin.core.dataaccess;

public class RowNotFoundDataException extends DataException {
public static final long serialVersionUID = 0L;
    
	public RowNotFoundDataException() {
		super();
	}

	public RowNotFoundDataException(String message) {
		super(message);
	}

	public RowNotFoundDataException(String message, Throwable cause) {
		super(message, cause);
	}

	public RowNotFoundDataException(Throwable cause) {
		super(cause);
	}
}
