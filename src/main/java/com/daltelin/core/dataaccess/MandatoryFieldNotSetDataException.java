package com.daltelin.core.dataaccess;

/**
 * Subtype of DataException, so handlers for DataException also catch it. Every constructor only
 * forwards its arguments to DataException.
 */
public class MandatoryFieldNotSetDataException extends DataException {

	public static final long serialVersionUID = 0L;

	/**
	 * Constructor for MandatoryFieldNotSetDataException
	 */
	public MandatoryFieldNotSetDataException() {
		super();
	}

	/**
	 * Constructor for MandatoryFieldNotSetDataException
	 * @param message
	 */
	public MandatoryFieldNotSetDataException(String message) {
		super(message);
	}

	/**
	 * Constructor for MandatoryFieldNotSetDataException
	 * @param message
	 * @param cause
	 */
	public MandatoryFieldNotSetDataException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructor for MandatoryFieldNotSetDataException
	 * @param cause
	 */
	public MandatoryFieldNotSetDataException(Throwable cause) {
		super(cause);
	}

}
