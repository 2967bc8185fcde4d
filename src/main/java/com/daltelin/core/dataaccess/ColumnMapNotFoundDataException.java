/*
 * Exception type under SchemaMapDataException that adds no state; its four constructors forward an
 * optional message and cause unchanged to the superclass.
 */
package com.daltelin.core.dataaccess;

public class ColumnMapNotFoundDataException extends SchemaMapDataException {

    public static final long serialVersionUID = 0L;

    public ColumnMapNotFoundDataException() {
    }

    public ColumnMapNotFoundDataException(String message) {
        super(message);
    }

    public ColumnMapNotFoundDataException(String message, Throwable cause) {
        super(message, cause);
    }

    public ColumnMapNotFoundDataException(Throwable cause) {
        super(cause);
    }
}
