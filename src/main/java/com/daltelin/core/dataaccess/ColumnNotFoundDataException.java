package com.daltelin.core.dataaccess;

/**
 * Exception thrown when trying to access a column that does not exist
 */
public class ColumnNotFoundDataException extends DataException {

    /**
     * getMandatoryNullAttributes catches this to treat a column missing from a row as a null
     * value.
     */
    public static final long serialVersionUID = 0L;

    public ColumnNotFoundDataException() {
    }

    public ColumnNotFoundDataException(String message) {
        super(message);
    }

    public ColumnNotFoundDataException(String message, Throwable cause) {
        super(message, cause);
    }

    public ColumnNotFoundDataException(Throwable cause) {
        super(cause);
    }
}
