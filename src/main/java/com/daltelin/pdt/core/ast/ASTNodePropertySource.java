/*
 * Shows an AST node's details in the Eclipse Properties view. ASTNode.getAdapter creates one of
 * these for each IPropertySource request. The view reads the descriptor list and then asks
 * getPropertyValue for each descriptor's id. Each value is read from the node at the moment it is
 * asked for, so later changes to the node show up. The source is read-only: setting and resetting
 * do nothing.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource2;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * Provide IPropertySource for an ASTNode
 *
 */
public class ASTNodePropertySource implements IPropertySource2 {

	private static final TextPropertyDescriptor PD_FILE = new TextPropertyDescriptor(
			"FileName", "File Name");

	private static final TextPropertyDescriptor PD_START = new TextPropertyDescriptor(
			"Start", "Start Position");

	private static final TextPropertyDescriptor PD_LENGTH = new TextPropertyDescriptor(
			"Length", "Length");

	private static final TextPropertyDescriptor PD_TOKEN_START = new TextPropertyDescriptor(
			"TokenStart", "Token Start Position");

	private static final TextPropertyDescriptor PD_TOKEN_LENGTH = new TextPropertyDescriptor(
			"TokenLength", "Token Length");

	private static final TextPropertyDescriptor PD_PROBLEMS = new TextPropertyDescriptor(
			"ProblemList", "Problems");

	private static final TextPropertyDescriptor PD_SCOPE = new TextPropertyDescriptor(
			"Scope", "Scoped-to Node");

	private static final TextPropertyDescriptor PD_TYPE_TEXT = new TextPropertyDescriptor(
			"TokenType", "Token Type");

	private static final TextPropertyDescriptor PD_TYPE = new TextPropertyDescriptor(
			"TokenNumber", "Token Number");

	private static final TextPropertyDescriptor PD_ABL_TYPE = new TextPropertyDescriptor(
			"ABLType", "ABL Type");

	/**
	 * The order of this array is the order the view lists the properties. Each descriptor's id
	 * string is the key that getPropertyValue matches against.
	 */
	private static final IPropertyDescriptor[] DESCRIPTORS =
		{
			PD_FILE,
			PD_ABL_TYPE,
			PD_TYPE_TEXT,
			PD_TYPE,
			PD_START,
			PD_LENGTH,
			PD_TOKEN_START,
			PD_TOKEN_LENGTH,
			PD_PROBLEMS,
			PD_SCOPE
		};

	private IASTNode fNode = null;

	public ASTNodePropertySource(IASTNode node) {
		fNode = node;
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		return DESCRIPTORS;
	}

	/**
	 * Ids are matched with equals against the literal strings, so an unknown or null id falls
	 * through to null. Numbers are boxed as Integer. For example, Start on a node that was never
	 * positioned shows -1.
	 */
	public Object getPropertyValue(Object id) {
		if ("FileName".equals(id)) {
			return fNode.getFileName();
		} else if ("Start".equals(id)) {
			return new Integer(fNode.getStartPosition());
		} else if ("Length".equals(id)) {
			return new Integer(fNode.getLength());
		} else if ("TokenStart".equals(id)) {
			return new Integer(fNode.getTokenStart());
		} else if ("TokenLength".equals(id)) {
			return new Integer(fNode.getTokenLength());
		} else if ("TokenType".equals(id)) {
			return Keywords.getKeyword(fNode.getType());
		} else if ("TokenNumber".equals(id)) {
			return new Integer(fNode.getType());
		} else if ("ABLType".equals(id) && fNode instanceof Identifier) {
			IASTNode ds = (IASTNode) ((Identifier) fNode).getDeclaration();
			if (ds != null) {
				return Keywords.getKeyword(ds.getType());
			}
		}

		return null;
	}

	public void setPropertyValue(Object id, Object value) {
		// no-op
	}

	public Object getEditableValue() {
		return this;
	}

	/**
	 * Every property reports as unset and not resettable, so resetting has nothing to undo.
	 */
	public boolean isPropertyResettable(Object id) {
		return false;
	}

	public boolean isPropertySet(Object id) {
		return false;
	}

	public void resetPropertyValue(Object id) {
		// no-op
	}
}
