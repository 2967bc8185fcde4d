/*
 * Counts every SimpleToken node it is called with, returning true each time, and reports the total
 * through getVisited.
 */
package com.daltelin.pdt.core.ast.visitor;

import com.daltelin.pdt.core.ast.SimpleToken;

public class VisitorDumb extends ASTVisitor
{
	private int visited;
	
	public VisitorDumb() {
		super();
	}
	
	@Override
	public boolean visit(SimpleToken node)
	  {
	    visited++;
	    return true;
	  }

	public int getVisited() {
		return visited;
	}
}
