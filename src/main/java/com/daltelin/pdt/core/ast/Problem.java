package com.daltelin.pdt.core.ast;

/**
 * A syntax error found while parsing: its message, its 1-based source
 * position (the token column) and the length of the offending token.
 */
public class Problem {

	private final String message;

	private final int offset;

	private final int length;

	public Problem(String message, int offset, int length) {
		this.message = message;
		this.offset = offset;
		this.length = length;
	}

	public String getMessage() {
		return message;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}

	public String toString() {
		return message;
	}
}
