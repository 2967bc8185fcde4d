package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/**
 * This class represents a FIELD of a temp-table (type 128). A field defined
 * LIKE another field gets its type name and extent when the temp-tables are
 * resolved.
 */
public class FieldDeclaration extends VariableDeclaration {

	private static final long serialVersionUID = 1L;

	private String resolvedTypeName = null;

	private int resolvedExtent = 0;

	private boolean extentResolved = false;

	@Override
	public void accept(ASTVisitor visitor) {
		if (!visitor.done) {
			if (!visitor.preVisit(this)) {
				return;
			}
			boolean doChildren = visitor.visit(this);
			if (!visitor.done && doChildren) {
				acceptChildren(visitor, this);
			}
			visitor.postVisit(this);
		}
	}

	public int getDeclarationType() {
		return 128;
	}

	/**
	 * @return the type name set by the resolution, else the declared one
	 */
	public String getResolvedTypeName() {
		if (resolvedTypeName == null) {
			TypeName tn = getDataType();
			if (tn != null) {
				return tn.getName();
			}
		}
		return resolvedTypeName;
	}

	public void setResolvedTypeName(String typeName) {
		resolvedTypeName = typeName;
	}

	/**
	 * @return the extent set by the resolution, else the declared one
	 */
	public int getResolvedExtent() {
		return extentResolved ? resolvedExtent : getExtent();
	}

	public void setResolvedExtent(int extent) {
		resolvedExtent = extent;
		extentResolved = true;
	}
}
