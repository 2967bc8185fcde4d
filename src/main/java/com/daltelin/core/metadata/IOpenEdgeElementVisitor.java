package com.daltelin.core.metadata;

/**
 * Specifies the interface of a visitor that can traverse an OpenEdge Code Model element tree.
 * When a visitor is passed to the <code>accept</code> method of an OpenEdge element, the
 * <pre>visit</pre> method of this visitor will be called for each element in the tree.
 *
 */
public interface IOpenEdgeElementVisitor {

	/**
	 * Visits the given element. Returns a boolean indicating whether its children should
	 * be visited. Returning <code>true</code> means that the children should be visited.
	 * These children will be navigated. However, if the visit method
	 * returns <code>false</code>, the children will be ignored.
	 */
	boolean visit(IOpenEdgeElement element);
	
	/**
	 * Returns true if we are done here and don't have to continue going down the tree.
	 */
	boolean isDone();
	
}
