/*
 * Abstract base that gives access to a text area, a file position and the owning r-code block.
 */
package com.daltelin.core.reflect;

public abstract class Segment {
	protected abstract TextArea getTextArea();
	protected abstract long getPosition();
	protected abstract RCodeBlock getRCodeBlock();
}
