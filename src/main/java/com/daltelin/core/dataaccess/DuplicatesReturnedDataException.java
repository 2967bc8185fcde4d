package com.daltelin.core.dataaccess;

/**
 * Subtype of DataException, so handlers for DataException also catch it. Every constructor only
 * forwards its arguments to DataException.
 */
public class DuplicatesReturnedDataException extends DataException {

	public static final long serialVersionUID = 0L;

	/**
	 * Constructor for DuplicatesReturnedDataException
	 */
	public DuplicatesReturnedDataException() {
		super();
	}

	/**
	 * Constructor for DuplicatesReturnedDataException
	 * @param message
	 */
	public DuplicatesReturnedDataException(String message) {
		super(message);
	}

	/**
	 * Constructor for DuplicatesReturnedDataException
	 * @param message
	 * @param cause
	 */
	public DuplicatesReturnedDataException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructor for DuplicatesReturnedDataException
	 * @param cause
	 */
	public DuplicatesReturnedDataException(Throwable cause) {
		super(cause);
	}

}
