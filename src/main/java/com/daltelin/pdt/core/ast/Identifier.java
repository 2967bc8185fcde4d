package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ISymbol;
import com.daltelin.pdt.core.ast.model.ISymbolDeclaration;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/**
 * This class represents the AST for a name: its children are the tokens of
 * the name (e.g. db . table . field), optionally followed by an array
 * subscript [ expression ]. Bindings link it to its declaration.
 */
public class Identifier extends ASTNode implements ISymbol {

	private static final long serialVersionUID = 1L;

	private ISymbolDeclaration declaration = null;

	@Override
	public void accept(ASTVisitor visitor) {
		if (!visitor.done) {
			boolean doChildren = visitor.visit(this);
			if (!visitor.done && doChildren) {
				acceptChildren(visitor, this);
			}
		}
	}

	/**
	 * @return the text of the name tokens, without the array subscript
	 */
	public String getName() {
		StringBuffer sb = new StringBuffer();
		for (IASTNode child = getFirstChild1(); child != null; child = child.getNextSibling1()) {
			if ("[".equals(child.getText())) {
				break;
			}
			sb.append(child.getText());
		}
		return sb.toString();
	}

	/**
	 * @return the declaration types this name may be bound to, empty for any
	 */
	public int[] getReferenceType() {
		IASTNode parent = getParent();
		if (parent != null && (parent.getType() == 179 || parent.getType() == 100)) {
			// a table name or a record: temp-tables and buffers
			return new int[] {332, 333};
		}
		if (parent != null && parent.getType() == 395 && getPrevSibling() != null) {
			// the field of a column reference
			return new int[] {128};
		}
		return new int[0];
	}

	public ISymbolDeclaration getDeclaration() {
		return declaration;
	}

	public void setDeclaration(ISymbolDeclaration aDecl) {
		declaration = aDecl;
	}

	/**
	 * @return the array subscript expression, or null
	 */
	public Expression getIndex() {
		return (Expression) getChildFirstLevel(121);
	}
}
