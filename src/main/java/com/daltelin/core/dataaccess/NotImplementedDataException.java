/*
 * Declares a DataException subtype with no state of its own; its four constructors pass any
 * message and cause straight to DataException.
 */
package com.daltelin.core.dataaccess;

public class NotImplementedDataException extends DataException {
public static final long serialVersionUID = 0L;
    
	public NotImplementedDataException() {
		super();
	}

	public NotImplementedDataException(String message) {
		super(message);
	}

	public NotImplementedDataException(String message, Throwable cause) {
		super(message, cause);
	}

	public NotImplementedDataException(Throwable cause) {
		super(cause);
	}
}
