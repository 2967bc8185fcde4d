/*
 * Wraps a type reference in the syntax tree and works out both a numeric type kind and a readable
 * type name from its children and neighbours. getTypeKind decides the kind first. getQualifiedName
 * then either joins the child tokens into one name (kind 356) or picks a single spelling, and
 * getName, getClassName and toString all build on that result. For kind 356 the joined name is
 * cached in fTypeName after the first non-empty result, so later changes to the children are not
 * seen.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.ScalarDataType;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

public class TypeName extends FileName {

	public static final long serialVersionUID = 1L;

	/**
	 * Cached result of the kind-356 branch of getQualifiedName; it stays null while no child text
	 * has been collected, so the join is retried on every call until some text is found.
	 */
	private String fTypeName = null;
	
	public void accept(ASTVisitor visitor) {
		// done is checked both before and after visit so a visitor can stop the whole walk;
		// children are visited only when visit returns true.
		if (!visitor.done) {
			boolean doChildren = visitor.visit(this);
			if (!visitor.done && doChildren) {
				acceptChildren(visitor, this);
			}
		}
	}
	
    public String getQualifiedName() {
    	
    	// 356 is the class type kind
    	if(this.getTypeKind() == 356) {
        	
        	if(fTypeName == null) {
            	
    	        StringBuffer sb = new StringBuffer();
    	        
    	        for(IASTNode child = this.getFirstChild1(); child != null; child = child.getNextSibling1()) {
    	            
    	        	// skip separator and structural tokens
    	        	if (child.getType() != 95 && child.getType() != 48) {
    	        		sb.append(child.getText());
    	        	}
    	        }
    	        
    	        if(sb.length() > 0) {
    	            // A name wrapped in matching double or single quotes loses both quote marks,
    	            // so a single token "pkg.Cls" in double quotes becomes pkg.Cls.
    	            if( (sb.charAt(0) == '"' && sb.charAt(sb.length()-1) == '"')
    	              ||(sb.charAt(0) == '\'' && sb.charAt(sb.length()-1) == '\''))	{
    	            	
    	                fTypeName = sb.substring(1, sb.length()-1);
    	            }
    	            else	{
    	            	
    	                fTypeName =  sb.toString();
    	            }
    	        }
    	        
        	}
        	
        	return fTypeName; 
    	}
    	else	{
    	    
    		IASTNode fc = getFirstChild1();
    		
    	    // When the first child's token type is itself the kind (it matched one of the built-in
    	    // lists), the keyword spelling from Keywords is returned; when the kind came from the
    	    // DataTypes lookup instead, the child's text is returned as written.
    	    if(fc != null && fc.getType() != getTypeKind()) {
    	    	return fc.getText();
    	    }
    	    else	{
    	    	
    	    	return Keywords.getKeyword(getTypeKind());
    	    }
    	}
    }

    public String getName() {
   		return getQualifiedName();
    }

    public String toString() {
   		
   		StringBuffer sb = new StringBuffer();
    	sb.append(getText());
        sb.append(" - "); //$NON-NLS-1$
        sb.append(getName());
        return sb.toString();
   
    }
    
    public int getTypeKind() {
    	
        // Kind 356 wins outright when there are several children, the parent or previous sibling
        // marks that context, or a 356 token directly precedes this node; only nodes with one
        // child or none reach the lookups below.
        if(this.getNumberOfChildren() > 1 || isClassKindFromParent() || hasClassKeyword())	{
        	
        	return 356;
        }
     
        IASTNode	firstChild = this.getFirstChild1();
        
        // Lookup order is scalar keyword tokens, then parameter tokens, then a lookup by the
        // child's text; the first match decides.
        if(firstChild != null)	{
        	
        	// IASTKeywordGroups.BUILT_IN_SCALER_DATATYPES
        	for(int type : IASTKeywordGroups.BUILT_IN_SCALER_DATATYPES)	{
        		
        		if(type == firstChild.getType())	{
        			return type;
        		}
        	}
        	
        	// ParameterDeclaration.BUILT_IN_PARAMETER_TYPES
        	for(int type : ParameterDeclaration.BUILT_IN_PARAMETER_TYPES)	{
        		
        		if(type == firstChild.getType())	{
        			return type;
        		}
        	}
        	
        	// datatype looked up by its name
        	IDataType dt = DataTypes.getDataType(firstChild.getText());
        	
        	// A name that the lookup maps to a scalar type yields that type's AST token id; any
        	// other result, null included, falls back to 356.
        	if(dt instanceof ScalarDataType)	{
        		
        		// return the type mapped for this
        		ScalarDataType sdt = (ScalarDataType)dt;
				return sdt.getAstTokenID();
        	}
        	else	{
        		
        		// everything else is CLASS
        		return 356;
        	}
        	
        }
        else	{
        	
        	return 356;
        }
        
    }
    
    public boolean hasClassKeyword()	{
    	
    	if(this.getPrevSibling() != null
    	  && this.getPrevSibling().getType() == 356)	{	
    		
    		return true;
    	}
    		
    	return false;
    }
    
    private boolean isClassKindFromParent() {
    	
        // True when the parent's type is 356, 106, 115 or 844, or when the previous sibling's type
        // is 573.
        if((getParent() != null 
           && (getParent().getType() == 356 
                || getParent().getType() == 106
                || getParent().getType() == 115
                || getParent().getType() == 844)) 
        	|| (getPrevSibling() != null 
        	   && getPrevSibling().getType() == 573)) {
        	return true;
        }
        
        return false;
    }
    
    public String getClassName()	{
    	
    	// Keeps only the last dot-separated segment, so pkg.Cls gives Cls and a name without dots
    	// is returned whole.
    	String[] name = getQualifiedName().split("\\.");
    	return name[name.length-1];
    }
    
}
