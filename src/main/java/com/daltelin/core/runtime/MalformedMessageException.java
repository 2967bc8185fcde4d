/*
 * Checked exception signalling a malformed message, built with no detail or with a message text.
 */
package com.daltelin.core.runtime;

public class MalformedMessageException extends Exception {

	/*
	 * Default serialVersion
	 */
	static final long serialVersionUID = 1L;

	public MalformedMessageException() {
		super();
	}

	public MalformedMessageException(String message) {
		super(message);
	}

}
