package com.daltelin.pdt.core.ast;

/**
 * The start position and length of a node in its source.
 */
public class SourceRange {

	private final int start;

	private final int length;

	public SourceRange(int start, int length) {
		this.start = start;
		this.length = length;
	}

	public int getStart() {
		return start;
	}

	public int getLength() {
		return length;
	}
}
