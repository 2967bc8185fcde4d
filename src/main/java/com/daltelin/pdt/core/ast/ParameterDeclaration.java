package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IParameter;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/**
 * This class represents the AST for a Parameter definition
 */
public class ParameterDeclaration extends VariableDeclarationStatement implements IParameter{

	private static final long serialVersionUID = 1L;
	
	/** Built in data types for parameters */
	public static final int[] BUILT_IN_PARAMETER_TYPES = new int[]{212,
																   518,
																   512,
																   519
																 };

	private int position;

	/* (non-Javadoc)
	 * @see com.daltelin.pdt.core.ast.ASTNode#accept(com.daltelin.pdt.core.ast.ASTVisitor)
	 */
	public void accept(ASTVisitor visitor) {
		// If preVisit returns false, visit, the children and postVisit are all skipped. postVisit
		// still runs when the visitor stops during visit.
		if (!visitor.done) {
			if (!visitor.preVisit(this)) {
				return;
			}
			final boolean children = visitor.visit(this);
			if (!visitor.done) {
				if (children) {
					acceptChildren(visitor, this);
				}
			}
			visitor.postVisit(this);
		}
	}

	/* (non-Javadoc)
	 * @see com.daltelin.pdt.core.ast.ASTNode#getKindType()
	 */
	public int getKindType() {
		return getMode();
	}

	/* (non-Javadoc)
	 * @see com.daltelin.pdt.core.ast.ASTNode#getKind()
	 */
	public String getKind() {
		return Keywords.getKeyword(getMode());
	}

	/* (non-Javadoc)
	 * @see com.daltelin.pdt.core.ast.ASTNode#getDeclarationType()
	 */
	public int getDeclarationType() {
		return 330;
	}

	/** Example -> INPUT:CHARACTER **/
	public String toString() {
		StringBuffer sb = new StringBuffer();
		TypeName dType  = getDataType();

		sb.append( Keywords.getKeyword(getMode()) );
		if (dType != null)
		{
			sb.append(':')
			  .append(dType.getName());
		}
			
		return sb.toString();
	}

	/**
	 * @return position of the parameter in the parameter list
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * Set parameter position in the list
	 * @param i
	 */
	public void setPosition(int i) {
		position = i;
	}

	/**
	 * @return mode specified
	 */
	public int getMode() {
		// The mode is the type of the sibling that follows the first-level child of type 507.
		// Returns -1 when either node is absent.
		IASTNode node = getChildFirstLevel(507);
		if (node != null) 
		{
			node = node.getNextSibling1();
			if (node != null) 
			{
				return node.getType();
			}
		}
		return -1;
	}

}
