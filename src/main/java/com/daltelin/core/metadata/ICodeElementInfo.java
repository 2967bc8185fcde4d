package com.daltelin.core.metadata;

/**
 * A handle to information about a code element.
 */
public interface ICodeElementInfo extends IOpenEdgeElement {

	/**
	 * Returns a descriptor to be used for UI purposes when presenting this element.
	 */
	IElementDescriptor getDescription();
	
	/**
	 * Returns the direct parent of this element; or null if this is the root of
	 * the code model.
	 * @see #getAncestor(int)
	 */
	ICodeElementInfo getParent();

	/**
	 * Returns the ancestor of this element that has the given element type; null if there is no
	 * ancestor of this type. In particular, if the given element type is the same
	 * as this element type, <code>this</code> is returned.
	 * @see IOpenEdgeElement
	 * @see #getParent()
	 */
	ICodeElementInfo getAncestor(int ancestorType);

	/**
	 * ICodeFolderInfo is the common supertype of IPackageInfo and IProcedureFolderInfo.
	 */
	ICodeFolderInfo getCodeFolder();
	
	/**
	 * ICodeContainerInfo is the common supertype of ITypeInfo and IProcedureInfo.
	 */
	ICodeContainerInfo getCodeContainer();
}
