/*
 * Subtype of DataSourceDataException with no extra state, so it can be caught on its own or as
 * DataSourceDataException or DataException; constructors only forward message and cause.
 */
package com.daltelin.core.dataaccess;

public class ConnectionDataNotSetDataException extends DataSourceDataException {
    public static final long serialVersionUID = 0L;

    public ConnectionDataNotSetDataException() {

    }

    public ConnectionDataNotSetDataException(String message) {
        super(message);
    }

    public ConnectionDataNotSetDataException(String message, Throwable cause) {
        super(message, cause);
    }

    public ConnectionDataNotSetDataException(Throwable cause) {
        super(cause);
    }

}
