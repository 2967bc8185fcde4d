package com.daltelin.core.util.ini;

/**
 * Thrown by {@link PFReader} when a parameter file holds a parameter it does
 * not understand or a parameter without its value.
 *
 */
public class IllegalPFException extends Exception {

	private static final long serialVersionUID = 1L;

	public IllegalPFException(String message) {
		super(message);
	}

	public IllegalPFException(String message, Throwable cause) {
		super(message, cause);
	}
}
