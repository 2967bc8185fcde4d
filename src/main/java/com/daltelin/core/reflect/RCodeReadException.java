/*
 * Checked exception for failures while parsing rcode, offering message-only, cause-only, both, or
 * neither constructors.
 */
package com.daltelin.core.reflect;

/**
 * RCode reading exception
 */
public class RCodeReadException extends Exception {

    public static final long serialVersionUID = 1L;

    public RCodeReadException(String message) {
        super(message);
    }

    public RCodeReadException() {
        super();
    }

    /**
     * @param message
     * @param cause
     */
    public RCodeReadException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * @param cause
     */
    public RCodeReadException(Throwable cause) {
        super(cause);
    }

}
