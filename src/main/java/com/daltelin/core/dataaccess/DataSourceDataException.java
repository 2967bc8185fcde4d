/*
 * Base for data source exceptions under DataException; ConnectionDataNotSetDataException extends
 * it, and its constructors only forward message and cause to DataException.
 */
package com.daltelin.core.dataaccess;

/**
 * Generic data source exception
 */
public class DataSourceDataException extends DataException {
    public static final long serialVersionUID = 0L;

    public DataSourceDataException() {

    }

    public DataSourceDataException(String message) {
        super(message);
    }

    public DataSourceDataException(String message, Throwable cause) {
        super(message, cause);
    }

    public DataSourceDataException(Throwable cause) {
        super(cause);
    }

}
