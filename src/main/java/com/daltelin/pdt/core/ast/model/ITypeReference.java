/*
 * Symbol naming a type, with its path and kind.
 */
package com.daltelin.pdt.core.ast.model;

import org.eclipse.core.runtime.IPath;

public interface ITypeReference extends ISymbol {

	public IPath getPath ();
	
	public int getTypeKind ();
	
}
