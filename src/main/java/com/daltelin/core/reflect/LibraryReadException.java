package com.daltelin.core.reflect;

/**
 * Class for handling exceptions that could occur in the
 * process of reading and navigating a procedure library.
 *
 */
public class LibraryReadException extends Exception {

    static final long serialVersionUID = 1L;

    // The description of the exception
    String description = null;

    /**
     * Constructor
     * @param descr
     */
    public LibraryReadException(String descr) {
        // No message is passed to Exception, so getMessage() stays null and only toString()
        // returns the description.
        this.description = descr;
    }

    @Override
    public String toString() {
        return this.description;
    }
    
}
