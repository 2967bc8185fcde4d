/*
 * Gives DataException a distinct subtype to throw and catch; the constructors only forward the
 * optional message and cause to the parent.
 */
package com.daltelin.core.dataaccess;

public class RowHasDependenciesDataException extends DataException {
    public static final long serialVersionUID = 0L;
        
	public RowHasDependenciesDataException() {
		super();
	}

	public RowHasDependenciesDataException(String message) {
		super(message);
	}

	public RowHasDependenciesDataException(String message, Throwable cause) {
		super(message, cause);
	}

	public RowHasDependenciesDataException(Throwable cause) {
		super(cause);
	}
}
