/*
 * Adds no fields or behaviour to DataException; each constructor forwards its message and cause
 * unchanged, letting callers catch this case separately.
 */
package com.daltelin.core.dataaccess;

public class NullQueryStringDataException extends DataException {
	public static final long serialVersionUID = 0L;
	
	public NullQueryStringDataException() {
		super();
	}

	public NullQueryStringDataException(String message) {
		super(message);
	}

	public NullQueryStringDataException(String message, Throwable cause) {
		super(message, cause);
	}

	public NullQueryStringDataException(Throwable cause) {
		super(cause);
	}
}
