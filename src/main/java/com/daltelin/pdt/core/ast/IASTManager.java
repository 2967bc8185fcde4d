/*
 * Declares the service that builds, caches and hands out compilation units for ABL source inputs.
 * Overloads of getAST add a timeout and an AST level (dlevel). getDocumentSyncAST also takes
 * whether to create the AST, a context, an include-expansion option and a progress monitor, and
 * createAST builds from an input with a context and expansion option. getLock returns the IASTInfo
 * state kept for one input, and listeners are added and removed per document.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTContext;
import com.daltelin.pdt.core.ast.model.IASTListener;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.codedom.CompileUnit;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Creates and caches the ASTs of ABL sources (String, File, Reader or
 * IDocument input).
 */
public interface IASTManager {

	public ICompilationUnit getAST(Object doc);

	public ICompilationUnit getAST(Object doc, long timeout);

	public ICompilationUnit getAST(Object doc, long timeout, int dlevel);

	public ICompilationUnit getDocumentSyncAST(Object doc, boolean createIfRequired,
			IASTContext context, int expandIncludes, IProgressMonitor monitor);

	public ICompilationUnit getDocumentSyncAST(Object doc, boolean createIfRequired,
			IASTContext context, int expandIncludes, IProgressMonitor monitor, int dlevel);

	public CompileUnit getCodeDOM(Object doc);

	public IASTInfo getLock(Object input);

	public ICompilationUnit createAST(Object input, IASTContext astcontext,
			IProgressMonitor monitor, int expandOption);

	public ICompilationUnit createAST(Object input, IASTContext astcontext,
			IProgressMonitor monitor, int expandOption, int dlevel);

	public boolean connect(Object doc);

	public void disconnect(Object doc);

	public void dispose();

	public boolean addASTListener(IASTListener listener, Object doc);

	public void removeASTListener(IASTListener listener, Object doc);
}
