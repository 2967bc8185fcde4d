package com.daltelin.pdt.core.ast;

import org.eclipse.core.filebuffers.ITextFileBuffer;

/**
 * A text file buffer that an AST was built from, with the modification stamp
 * it had when the AST was built.
 */
public interface IBufferReference {

	public ITextFileBuffer getBuffer();

	public long getModificationStamp();

	public void updateModificationStamp();

	public boolean isSynchronized();
}
