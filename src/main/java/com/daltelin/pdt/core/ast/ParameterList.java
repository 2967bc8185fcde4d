package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Bridge class to identify parameter list at class/method level
 * 
 */
public class ParameterList extends ASTNode {

	private static final long	serialVersionUID	= 1L;

	/*
	 * (non-Javadoc) @see
	 * com.daltelin.pdt.core.ast.ASTNode#accept(com.daltelin.
	 * pdt.core.ast.ASTVisitor)
	 */
	@Override
	public void accept(ASTVisitor visitor) {
		if (!visitor.done) {
			final boolean children = visitor.visit(this);
			if (!visitor.done) {
				if (children) {
					acceptChildren(visitor, this);
				}
			}
		}

	}

	/**
	 * Get list of parameters
	 * 
	 * @return list of {@link Parameter}
	 */
	public Parameter[] getParameters() {
		// Collects only direct children of type Parameter, in sibling order. Returns an empty
		// array when there are none.
		List<Parameter> params = new ArrayList<Parameter>();
		IASTNode node = this.getFirstChild1();
		while (node != null) {
			if (node instanceof Parameter) {
				params.add((Parameter) node);
			}
			node = node.getNextSibling1();
		}

		return params.toArray(new Parameter[params.size()]);
	}

}
