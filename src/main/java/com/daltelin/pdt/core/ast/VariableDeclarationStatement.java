/*
 * Adds statement behaviour to a variable declaration by forwarding every IStatement and scope call
 * to a Statement helper built in the constructor. The helper is given this node, so next, previous
 * and parent-block navigation are answered in terms of this declaration's place in the tree.
 * Annotations and scopes are added and read only through the helper.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IBlockStatement;
import com.daltelin.pdt.core.ast.model.IScope;
import com.daltelin.pdt.core.ast.model.IStatement;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

import java.util.List;

/**
 * Variable declaration that is also a statement; statement behaviour
 * is delegated to a Statement instance.
 */
public class VariableDeclarationStatement extends VariableDeclaration implements IStatement {

	private static final long serialVersionUID = 1L;

	private Statement stmtDelegate = null;
	
	public VariableDeclarationStatement() {
		
		// Built once here; setNode links the helper to this node before any forwarded call can
		// reach it.
		stmtDelegate = new Statement();
		stmtDelegate.setNode(this);
	}
	
	public IStatement getNextStatement() {
		
		return stmtDelegate.getNextStatement();
	}

	public IBlockStatement getParentBlock() {
		
		return stmtDelegate.getParentBlock();
	}

	public IStatement getPreviousStatement() {
		
		return stmtDelegate.getPreviousStatement();
	}

	public int getStatementType() {
		
		return stmtDelegate.getStatementType();
	}
	
	public void addAnnotation(Annotation ann) {
		
		stmtDelegate.addAnnotation(ann);
	}
	
	public List<Annotation> getAnnotations() {
		
		return stmtDelegate.getAnnotations();
	}
    
	public void accept(ASTVisitor visitor) {
		
		if (!visitor.done) {
			// As in other statement nodes, postVisit follows the children whenever preVisit
			// returned true, even if done was set during the walk.
			if (visitor.preVisit(this)) {
				boolean doChildren = visitor.visit(this);
				if (!visitor.done && doChildren) {
					acceptChildren(visitor, this);
				}
				visitor.postVisit(this);
			}
		}
	}

	/**
	 * Always a statement.
	 */
	public boolean isStatement () {
		return true;
	}
	
	public void addScope(IScope scope) {
		stmtDelegate.addScope(scope);
	}
	
	public IScope getScope() {
		return stmtDelegate.getScope();
	}
	
	public IScope getScope(int scopeType) {
		return stmtDelegate.getScope(scopeType);
	}

}
