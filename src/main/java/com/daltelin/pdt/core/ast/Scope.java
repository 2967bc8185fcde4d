package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IScope;
import com.daltelin.pdt.core.ast.model.IStatement;
import com.daltelin.pdt.core.ast.model.ISymbolDeclaration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Declarations are kept in a ScopeData sorted by a DeclarationComparator. Name lookups are range
 * queries from the name up to the name followed by TAIL_MATCH.
 */
public class Scope implements IScope {

    final static private String TAIL_MATCH =
        "zzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzz";
    private final IStatement fScopeNode;
    private final int fScopeType;
    private final IScope fParentScope;
    private List<IScope> fNestedScopes;
    private DeclarationComparator fDeclarationComparator;
    private ScopeData  fScopedElements;

    /**
     * Constructor for Scope.
     * @param scopeNode
     *            the AST node defining or owning this scope
     * @param scopeType
     *            scope type
     * @param parentScope
     *            the enclosing scope
     */
    public Scope(final IStatement scopeNode, final int scopeType,
            final IScope parentScope) {
        // The same comparator is passed to ScopeData, so enableCache and clearCache act on the
        // comparator that orders the set.
        fDeclarationComparator = new DeclarationComparator();
        fScopedElements = new ScopeData(fDeclarationComparator);
        fScopeNode = scopeNode;
        fScopeType = scopeType;
        fParentScope = parentScope;
    }

    /**
     * @return int
     * @see com.daltelin.pdt.core.ast.model.IScope#getScopeType()
     */
    @Override
    public int getScopeType() {
        return fScopeType;
    }

    /**
     * Returns the node that owns this scope.
     * @return IStatement
     * @see com.daltelin.pdt.core.ast.model.IScope#getScopeOwner()
     */
    @Override
    public IStatement getScopeOwner() {
        return fScopeNode;
    }

    /**
     * @return ISymbolDeclaration[]
     * @see com.daltelin.pdt.core.ast.model.IScope#getScopedElements()
     */
    @Override
    public ISymbolDeclaration[] getScopedElements() {
        // Returns a new array on each call, in comparator order.
        return fScopedElements.toArray(new ISymbolDeclaration[fScopedElements.size()]);
    }

    /**
     * @param types int[]
     * @return ISymbolDeclaration[]
     * @see com.daltelin.pdt.core.ast.model.IScope#getScopedElements(int[])
     */
    @Override
    public ISymbolDeclaration[] getScopedElements(int[] types) {
        
        List elements = new ArrayList();
        // Sorts the caller's array in place, because binarySearch needs sorted input.
        Arrays.sort(types);
        Iterator iter = fScopedElements.iterator();
        while(iter.hasNext()) {        
            ISymbolDeclaration element = (ISymbolDeclaration) iter.next();
            if (Arrays.binarySearch(types, element.getDeclarationType()) >= 0 ) {
                elements.add(element);
            }            
        }        
        return (ISymbolDeclaration[]) elements.toArray(new ISymbolDeclaration[elements.size()]);        
    }


    /**
     * @param name String
     * @param types int[]
     * @return ISymbolDeclaration[]
     * @see com.daltelin.pdt.core.ast.model.IScope#getMatchingElements(String, int[])
     */
    @Override
    public ISymbolDeclaration[] getMatchingElements(String name, int[] types) {
    	
    	ISymbolDeclaration[] result;
    	if (name != null) {
    	    // Get all elements from name up to name followed by the tail match
      	    List<ISymbolDeclaration> namematched = fScopedElements.subSet(name, name + TAIL_MATCH);
    		// types must not be null. An empty array means no type filter.
    		if (types.length > 0) {        
    			result = getMatchingTypes(namematched, types);
    		} else {
    			result = namematched.toArray(new ISymbolDeclaration[namematched.size()]);
    		}
    	} else {
    		// A null name matches nothing, whatever types holds.
    		result = new ISymbolDeclaration[0];
    	}
       
    	return result;
    }

    /**
     * @param name String
     * @return ISymbolDeclaration[]
     */
    @Override
    public ISymbolDeclaration[] getMatchingElements(String name) {
 
    	if (name != null) {
            List<ISymbolDeclaration> matched = fScopedElements.subSet(name, name + TAIL_MATCH);
            return matched.toArray(new ISymbolDeclaration[matched.size()]);
        } else {
            return new ISymbolDeclaration[0];
        }
    }
    
    /**
     * Keeps comparator order. An element is added once for each entry in types that equals its
     * declaration type.
     */
    private ISymbolDeclaration[] getMatchingTypes(Collection<ISymbolDeclaration> nodes, int[] types) {
      
        List<ISymbolDeclaration> matching = new ArrayList<ISymbolDeclaration>(2);
        Iterator iter = nodes.iterator();
        while (iter.hasNext()) {
            ISymbolDeclaration element = (ISymbolDeclaration) iter.next();
            int j = 0;
            while (j < types.length) {
                if (element.getDeclarationType() == types[j]) {
                    matching.add(element);
                }
                j = j+1;
            }
        }
        return  matching.toArray(new ISymbolDeclaration[matching.size()]);
    }

    /**
     * Search for ISymbolDeclaration's that match the name of the node and,
     * if it has any, its reference types.
     * @param idnode
     *            Identifier node representing name and types to match
     * @return ISymbolDeclaration[]
     */
    @Override
    public ISymbolDeclaration[] getMatchingElements(Identifier idnode) {
        // If id node is null return empty array
        if (idnode == null) {
            return new ISymbolDeclaration[0];
        }

        // Get all matching declarations based on the token value for the
        // idnode	

        // Create tail match string from idnode node name
        String tostring = idnode.getName() + TAIL_MATCH;
        // The lower bound is the node itself and the upper bound is a String, so the comparator
        // has to order both kinds of object.
        List<ISymbolDeclaration> matched = fScopedElements.subSet(idnode, tostring);

        // Get reference types.
        int[] reftypes = idnode.getReferenceType();

        ISymbolDeclaration[] scoped;
        if (reftypes.length > 0) {
            scoped = getMatchingTypes(matched, reftypes);
        } else {
            scoped = matched.toArray(new ISymbolDeclaration[matched.size()]);
        }
        return scoped;
    }

    /**
     * @return IScope[]
     * @see com.daltelin.pdt.core.ast.model.IScope#getNestedScopes()
     */
    @Override
    public IScope[] getNestedScopes() {
        // The list is created only by addNestedScope, so null means there are no nested scopes.
        if (fNestedScopes == null) {
            return new IScope[0];
        } else {
            return fNestedScopes.toArray(new IScope[fNestedScopes
                    .size()]);
        }
    }

    /**
     * @see com.daltelin.pdt.core.ast.model.IScope#isValidInScope(String)
     */
    @Override
    public boolean isValidInScope(String name) {
        // Both overloads always return false.
        return false;
    }

    /**
     * @param name
     * @param type
     * @return boolean
     * @see com.daltelin.pdt.core.ast.model.IScope#isValidInScope(String,
     *      int)
     */
    @Override
    public boolean isValidInScope(String name, int type) {
        return false;
    }

    /**
     * @see com.daltelin.pdt.core.ast.model.IScope#addNestedScope(IScope)
     */
    @Override
    public void addNestedScope(IScope scope) {
        if (fNestedScopes == null) {
            fNestedScopes = new ArrayList<IScope>(2);
        }
        fNestedScopes.add(scope);
    }

    @Override
    public void addScopedElement(ISymbolDeclaration element) {
        // Null elements are ignored instead of being stored.
        if (element != null) {
            fScopedElements.add(element);
        }
    }

    /**
     * @return IScope
     */
    @Override
    public IScope getParentScope() {
        return fParentScope;
    }
    
    public void enableCache() {
        fDeclarationComparator.enableCache();
    }
    
    public void clearCache() {
        fDeclarationComparator.clearCache();
    }

}
