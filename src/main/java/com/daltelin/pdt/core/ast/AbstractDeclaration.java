/*
 * Base for declaration nodes: it dispatches visitors, derives access and other modifiers from the
 * node types of its direct children, collects the nodes that reference the declaration, and
 * resolves its symbol and name, falling back to NON_STANDARD_NAME.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ISymbol;
import com.daltelin.pdt.core.ast.model.ISymbolDeclaration;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDeclaration extends ASTNode implements ISymbolDeclaration{
	
    private static final long serialVersionUID = 1L;
	
    public static final String NON_STANDARD_NAME = "<Non-standard name>";
	
	private List<IASTNode> fReferencingNodes;
	
	/**
	 * The done flag is checked again after visit, so a visitor that finishes inside visit skips
	 * this node's children.
	 */
	public void accept(ASTVisitor visitor) {
		if (!visitor.done) {
			boolean visitChildren = visitor.visit(this);
			if (!visitor.done)
				if (visitChildren)
					acceptChildren(visitor, this);
		}
	}
	
	/**
	 * The result has one slot per entry of DECLARATION_MODIFIERS, holding that code when it
	 * applies and 0 otherwise; for example, a type member with only a 295 child gets 295 in its
	 * slot and 0 in the 294 slot.
	 */
	public int[] getAllModifiers() {
		int[] mods = new int[IASTKeywordGroups.DECLARATION_MODIFIERS.length];
		boolean checkDefAccess = false;
		if(this.getParent() instanceof TypeDeclaration && ( this.getChildFirstLevel(295) != null || this.getChildFirstLevel(296) != null || this.getChildFirstLevel(294) != null ))
			checkDefAccess = true;
		for (int i = 0; i < IASTKeywordGroups.DECLARATION_MODIFIERS.length; i++) {
			// members of a type without an explicit access modifier get the default one (294)
			if (this.getChildFirstLevel(IASTKeywordGroups.DECLARATION_MODIFIERS[i]) != null || !checkDefAccess && IASTKeywordGroups.DECLARATION_MODIFIERS[i] == 294  && this.getParent() instanceof TypeDeclaration)
				mods[i] = IASTKeywordGroups.DECLARATION_MODIFIERS[i];
		}
		return mods;	
	}
	
	/**
	 * Explicit codes win in the order 294, 295, 296; a type member without one gets 294, and any
	 * other declaration gets -1.
	 */
	public int getAccessModifier(){
		if(this.getChildFirstLevel(294) != null)
			return 294;
		else if(this.getChildFirstLevel(295) != null)
			return 295;
		else if(this.getChildFirstLevel(296) != null)
			return 296;
		else if(this.getParent() instanceof TypeDeclaration)
			return 294;
		return -1;
	}
	
	  public void addReferencingNode(IASTNode node)
	  {
	    if (fReferencingNodes == null) {
	      fReferencingNodes = new ArrayList<IASTNode>(2);
	    }
	    fReferencingNodes.add(node);
	  }
	  
	  public IASTNode[] getReferencingNodes()
	  {
	    // Never null: a declaration with no references yields an empty array, and each call
	    // returns a new array.
	    if (fReferencingNodes == null) {
	      return new IASTNode[0];
	    }
	    return fReferencingNodes.toArray(new IASTNode[fReferencingNodes.size()]);
	  }
	  
	  public String getComments(){
		  return this.getAttachedComments().getFormattedComments();
	  }
	  
	  @Override
	  public ISymbolDeclaration getLikeSymbol() {
		  return null;
	  }
	  
	  @Override
	public ISymbol getSymbol() {
		  // Returns the type-140 child only when it implements ISymbol; otherwise, or when that
		  // child is absent, the result is null.
		  IASTNode idNode = getChildFirstLevel(140);
			if (idNode != null){
				if (idNode instanceof ISymbol)
					return (ISymbol)idNode;
				else
					return null;
			}
			else
				return null;
		  }

	  public String getName(){
   	    String name = super.getName();
	    if(name == null)
	    	name = NON_STANDARD_NAME;
	    return name;
	  }


}
