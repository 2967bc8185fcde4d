/*
 * Declaration node that is also a statement: every IStatement, annotation and scope call is
 * forwarded to a private Statement delegate that is bound to this node at construction.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IBlockStatement;
import com.daltelin.pdt.core.ast.model.IScope;
import com.daltelin.pdt.core.ast.model.IStatement;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

import java.util.List;

public abstract class AbstractDeclarationStatement extends AbstractDeclaration implements IStatement {

    private Statement stmtDelegate = new Statement();
	
	/**
	 * Binds the delegate to this node before any forwarded call can run.
	 */
	public AbstractDeclarationStatement(){
		stmtDelegate.setNode(this);
	}
	
    @Override
	public void accept(ASTVisitor visitor) {
		if (!visitor.done) {
			// The cast picks the visitor's IStatement overload, so visitors see this node as a
			// statement rather than as a declaration.
			boolean visitChildren = visitor.visit((IStatement)this);
			if (!visitor.done)
				if (visitChildren)
					acceptChildren(visitor, this);
		}
	}
    
    public boolean isStatement(){
    	return true;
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
	
	@Override
	public void addAnnotation(Annotation ann) {
		stmtDelegate.addAnnotation(ann);
	}

	@Override
	public List<Annotation> getAnnotations() {
		return stmtDelegate.getAnnotations();
	}
	
    public void addScope(IScope scope) {
      stmtDelegate.addScope(scope);
    }
    
    /**
     * Scopes come from the delegate, so the scopes registered through addScope are the ones found
     * here.
     */
    public IScope getScope() {
      return stmtDelegate.getScope();
    }
    
    public IScope getScope(int scopeType) {
     return stmtDelegate.getScope(scopeType);
    }	
    
    public Annotation getAnnotation(String annName){
    	return stmtDelegate.getAnnotation(annName);
    }
}
