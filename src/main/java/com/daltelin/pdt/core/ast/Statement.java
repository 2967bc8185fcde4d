/*
 * Base for statement nodes: it keeps one scope per scope type, finds neighbouring statements and
 * enclosing blocks, derives a statement type, and collects annotations. Navigation goes through
 * thisNode, which is this node unless setNode points it elsewhere, so sibling and parent lookups
 * can run on a different node. Annotations are gathered lazily on first request after the
 * compilation unit computes its bindings, and are cached from then on.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IBlockStatement;
import com.daltelin.pdt.core.ast.model.IScope;
import com.daltelin.pdt.core.ast.model.IStatement;
import com.daltelin.pdt.core.ast.model.ISymbolDeclaration;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Statement extends ASTNode implements IStatement {

	private static final long serialVersionUID = 1L;
	protected IASTNode thisNode = this;
	/**
	 * Scopes keyed by scope type; null until the first addScope, so every reader must handle that.
	 */
	private Map<Integer, IScope> scopes;
	/**
	 * Lazily built annotation cache; null means not yet computed.
	 */
	private List<Annotation> annotations;
    
    public Statement() {	
    }

    public void setNode(IASTNode node) {
        this.thisNode = node;
    }

    
    /**
	 * @see com.daltelin.pdt.core.ast.ASTNode#accept(com.daltelin.pdt.core.ast.visitor.ASTVisitor)
	 */
	@Override
	public void accept( ASTVisitor visitor ) {
		if( visitor.done )
			return ;
		
		boolean visitChildren = visitor.visit(this);

		if(visitor.done)
			return ;

		if (visitChildren) {
			acceptChildren(visitor, this);
		}
	}
	
    /**
     * @param scope
     */
    @Override
    public void addScope(final IScope scope) {
		if(this.scopes == null) this.scopes = new HashMap<Integer, IScope>();	
		// A second scope of the same type replaces the first.
		this.scopes.put(new Integer(scope.getScopeType()), scope);
	}

    /**
     * @return scope
     */
    @Override
    public IScope getScope(final int scopeType) {
        // No scope was ever added.
        if (this.scopes == null) {
            return null;
        }
        final Integer ikey = new Integer(scopeType);
        return scopes.get(ikey);
    }

    /**
     * @see com.daltelin.pdt.core.ast.model.IStatement#getScope()
     */
    @Override
    public IScope getScope() {
        return getScope(IScope.VARIABLE_SCOPE.intValue()); 
    }

    /**
     * Returns the next statement node if available. This method indirectly 
     * calls getNextSibling1().
     * @return IStatement next statement
     */
    @Override
    public IStatement getNextStatement() {
		IASTNode next = thisNode.getNextSibling1();
        // Skips siblings that are not IStatement instances and returns null at the end of the
        // sibling chain.
        while(next != null) {
            if (next instanceof IStatement)
                return (IStatement) next;
            next = next.getNextSibling1();
        }
        return null;
	}

    /**
	 * Returns the containing block statement node; otherwise returns null. 
	 * This method indirectly calls getParent().
	 * @return IBlockStatement block statement
	 */
	@Override
	public IBlockStatement getParentBlock() {
		IASTNode parent = thisNode.getParent();
        // Starts at the parent, so a block statement never returns itself.
        while(parent != null) { 
            if (parent instanceof IBlockStatement)
                return (IBlockStatement) parent;
            parent = parent.getParent();
        }
        return null;
	}
	
	/**
	 * Returns the previous statement node if available. This method indirectly
	 * calls getPrevSibling().
	 * @return IStatement previous statement
	 */
	@Override
	public IStatement getPreviousStatement() {
        IASTNode prev = thisNode.getPrevSibling();
        while(prev != null) {
            if (prev instanceof IStatement)
                return (IStatement) prev;
            prev = prev.getPrevSibling();
        }
        return null;
	}

	/** 
	 * Returns the declaration type if the node is a declaration statement; 
	 * otherwise returns the statement type.
	 * @return int statement type
	 */
	@Override
	public int getStatementType() {
        int stype = thisNode.getType();
        // Declarations report their declaration type rather than the node type; otherwise a node
        // of type 83 whose first child has type 5 reports 5, and one with no child keeps 83.
        if(thisNode instanceof ISymbolDeclaration) {
            stype = ((ISymbolDeclaration)thisNode).getDeclarationType();
        } else if(stype == 83) {
            // Token sequence statement: its type is that of the first keyword
            IASTNode firstKeyword = thisNode.getFirstChild1();
            if(firstKeyword != null) {
                stype = firstKeyword.getType();
            }
        }
        return stype;
	}

    /**
     * Returns the statement type as a string.
     * @return String statement type string
     */
	public String getStatementTypeString() {
	    // Uses this node's own type, not thisNode's and not the derived statement type.
	    return Keywords.getKeyword(getType());
	  }

    /**
     * @see com.daltelin.pdt.core.ast.model.IStatement#getAnnotations()
     */
    @Override
    public List<Annotation> getAnnotations() {
        if (annotations == null) {
            // The list exists before computeBindings runs, so any addAnnotation call on this
            // statement made while bindings are computed lands in it too.
            annotations = new ArrayList<Annotation>(1);
            thisNode.getCompilationUnit().computeBindings();
            IASTNode anode =  thisNode.getPrevSibling();
            // Walks backwards over preceding siblings, keeping type-87 nodes whose scope type is
            // 237 and stopping at the first earlier statement; the cast requires every type-87
            // node to be an Annotation.
            while(anode != null ) {
                if(anode.getType() == 87) {
                    final Annotation ann = (Annotation) anode;
                    final int annScopeType = ann.getScopeType();
                    if(annScopeType == 237) {
                        addAnnotation(ann);
                    }  
                } else {
                    if(anode.isStatement()) {
                        break; // Terminate on previous statement
                    }
                }
                anode = anode.getPrevSibling(); 
            }
        }
        // Callers get a read-only view; an empty result is the shared empty list.
        if(annotations.isEmpty()) {
            return Collections.EMPTY_LIST;
        }
        return Collections.unmodifiableList(annotations);
    }

    public Annotation getAnnotation(String name) {
        List<Annotation> annotations = getAnnotations();
        // Case-insensitive, first match wins; null when none matches.
        for (Annotation annotation: annotations) {
            if(annotation.getName().equalsIgnoreCase(name)) {
                return annotation;
            }
        }
        return null;
    }
    
    /**
     * @see com.daltelin.pdt.core.ast.model.IStatement#addAnnotation(Annotation)
     */
    @Override
    public void addAnnotation(Annotation ann) {
        if(annotations == null) {
            annotations = new ArrayList<Annotation>(1);
        }
        // Duplicates by equals are ignored.
        if(!annotations.contains(ann)) {
            annotations.add(ann);
        }
    }

    /**
     * @see com.daltelin.pdt.core.ast.model.IStatement#getContainingScope()
     */
    @Override
    public IScope getContainingScope() {
        // Calls the ASTNode version directly, so the block-walking override below is not used
        // here.
        return super.getContainingScope(IScope.VARIABLE_SCOPE.intValue());
    }
    
    /**
     * @see com.daltelin.pdt.core.ast.model.IStatement#getContainingScope(int)
     */
    @Override
    public IScope getContainingScope(int scopeType) {
        IScope nodeScope = null;
        // Search begins at the enclosing block, not at this statement's own scopes, and climbs
        // outward until a block has a scope of the requested type.
        IStatement scopeNode = getParentBlock();
        while(scopeNode != null) {
            nodeScope = scopeNode.getScope(scopeType);
            if(nodeScope != null) {
                return nodeScope;
            }
            scopeNode = scopeNode.getParentBlock();
        }
        return null;
    }

    /**
     * Returns a string representation of this statement.
     * @return String string representation
     * @see com.daltelin.pdt.core.ast.ASTNode#toString()
     */
    @Override
    public String toString() { 
        StringBuffer sb = null;
        if(thisNode.getType() == 83) {
           // String.valueOf prints null text as "null"; the result reads "text - keyword".
           sb = new StringBuffer(String.valueOf(getText()));
           sb.append(" - ");
           sb.append(getStatementTypeString());
        } else {
            return getText();
        }
        return sb.toString();
    }

    /** 
     * Clears statement scope bindings.
     */
    protected void clearBindings() {   
        if(this.scopes != null) {
        	// Empties the map but keeps it allocated.
        	this.scopes.clear();
        }
    }
	
}
