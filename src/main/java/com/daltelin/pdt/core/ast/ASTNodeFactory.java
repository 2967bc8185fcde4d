package com.daltelin.pdt.core.ast;

import antlr.ASTFactory;
import antlr.collections.AST;

import java.util.Hashtable;

/**
 * AST factory that creates nodes through the given token type to class map.
 */
public class ASTNodeFactory extends ASTFactory {

	/**
	 * The map keys each token type to the node class created for it.
	 */
	public ASTNodeFactory(Hashtable tokenTypeToClassMap) {
		super(tokenTypeToClassMap);
	}

	protected AST create(Class c) {
		return super.create(c);
	}
}
