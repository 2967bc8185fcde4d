package com.daltelin.core.dataaccess;

/**
 * Base of the exceptions raised by the data access layer.
 */
public class DataException extends Exception {
public static final long serialVersionUID = 0L;
    
	public DataException() {
		super();
	}

	public DataException(String message) {
		super(message);
	}

	public DataException(String message, Throwable cause) {
		super(message, cause);
	}

	public DataException(Throwable cause) {
		super(cause);
	}
}
