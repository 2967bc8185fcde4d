package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTContext;
import com.daltelin.pdt.core.ast.model.IASTListener;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The state the AST manager keeps for one input: its context, its latest
 * compilation units, its modification stamp and its AST listeners.
 */
public interface IASTInfo {

	public IASTContext getASTContext();

	public void setASTContext(IASTContext astcontext);

	public void setCompilationUnit(ICompilationUnit cu);

	/**
	 * @return the compilation unit with the highest AST level
	 */
	public ICompilationUnit getCompilationUnit();

	public ICompilationUnit getCompilationUnit(int dlevel);

	public long getModificationStamp();

	public void updateModificationStamp(long modificationStamp);

	public boolean addASTListener(IASTListener listener);

	public void removeASTListener(IASTListener listener);

	public boolean isSynchronized();

	public boolean isSynchronized(int dlevel);

	public IProgressMonitor getMonitor();

	public void setMonitor(IProgressMonitor monitor);
}
