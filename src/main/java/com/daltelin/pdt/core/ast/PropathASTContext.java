/*
 * Supplies an AST context from a propath alone: there is no database context or version,
 * preprocessing follows the global PPManager switch, and equality and hashing depend only on the
 * propath.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.core.pp.PPManager;
import com.daltelin.core.runtime.IPropath;
import com.daltelin.core.runtime.Propath;
import com.daltelin.pdt.core.ast.model.IASTContext;
import com.daltelin.pdt.core.ast.model.IDatabaseContext;
import com.daltelin.pdt.platform.Proversion;

/**
 * IASTContext implementation over a standalone propath
 *
 */
public class PropathASTContext implements IASTContext {

	private IPropath propath;
	
	public PropathASTContext(IPropath propath) {
		// A null propath becomes the empty propath, so getPropath, equals and hashCode never see
		// null.
		if ( propath == null )
			this.propath = Propath.EMPTY_PROPATH;
		else
			this.propath = propath;
 	}
	
	@Override
	public IDatabaseContext getDatabaseContext() {
		// no database context is provided
		return null;
	}

	@Override
	public IPropath getPropath() {
		return this.propath;
	}

	@Override
	public Proversion getProversion() {
		return null;
	}

	@Override
	public boolean isPreprocessEnabled() {
		return PPManager.enabled();
	}
	
	/**
	 * @see IASTContext#equals(Object)
	 */
	public boolean equals(Object obj) {
		if (obj instanceof IASTContext) {
			IASTContext c = (IASTContext) obj;
			// Any IASTContext with an equal propath matches, even another implementation that has
			// a database context.
			if (this.propath.equals(c.getPropath()))
				return true;
		}
		return false;
	}
	
	/**
	 * @see IASTContext#hashCode()
	 */
	public int hashCode() {
		return this.propath.hashCode();
	}

}
