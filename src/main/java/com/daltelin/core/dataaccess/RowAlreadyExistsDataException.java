package com.daltelin.core.dataaccess;

/** Exception to use when there's an attempt to add a duplicate row to a table.
 */
public class RowAlreadyExistsDataException extends DataException {
public static final long serialVersionUID = 0L;
    
	/**
	 * All constructors forward to DataException, so message and cause behave exactly as there.
	 */
	public RowAlreadyExistsDataException() {
		super();
	}

	public RowAlreadyExistsDataException(String message) {
		super(message);
	}

	public RowAlreadyExistsDataException(String message, Throwable cause) {
		super(message, cause);
	}

	public RowAlreadyExistsDataException(Throwable cause) {
		super(cause);
	}
}
