/*
 * Annotation node that reads its name, string attributes, scope type and policy from child nodes,
 * caching the name and attributes after first use so later child changes are not reflected.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

import java.util.LinkedHashMap;
import java.util.Map;

public class Annotation extends Statement{
    
	private static final long serialVersionUID = 1L;

    private String name = null;
    
    private volatile Map<String, String> props;
    
    public Annotation(){
    }
    
	@Override
	public void accept(ASTVisitor visitor) {
		// postVisit runs only when preVisit accepted the node, and it still runs if the visitor
		// finished during visit.
		if (!visitor.done) {
			if (visitor.preVisit(this)) {
				boolean visitChildren = visitor.visit(this);
				if (!visitor.done)
					if (visitChildren)
						acceptChildren(visitor, this);
				visitor.postVisit(this);
			}
		}
	}
	
    public String getName(){
    	// Joins the names of the children of the first-level type-91 node and drops the first
    	// character of the joined text.
    	if(name == null){
    		IASTNode annType = this.getChildFirstLevel(91);
    		StringBuffer sb = new StringBuffer();
    		for(IASTNode node = annType.getFirstChild1();node != null; node = node.getNextSibling1()){
    			sb.append(node.getName());
    		}
    		name = sb.substring(1);
    	}
    	return name;
    }
    
    @Override
    public String toString(){
    	return new StringBuilder("@").append(this.getName()).toString();
    }

    public String getAttribute (String name){
         return getAttributes().get(name);       
    }
    
    public Map<String, String> getAttributes (){
         if (props == null) {
             // The map is filled locally and published to the volatile field only when complete,
             // so readers see either null or a finished map; racing callers may each build one.
             final LinkedHashMap<String, String> newProps = new LinkedHashMap<String, String>();          
             final IASTNode argList = this.getChild(88);
             if (argList != null) {
                 for (IASTNode arg = argList.getFirstChild1(); 
                         arg != null; arg = arg.getNextSibling1()) {             
                     // Only type-89 arguments with both a type-44 name and a type-49 value are
                     // kept; a repeated name keeps its last value, and insertion order is
                     // preserved.
                     if (arg.getType() == 89) {                   
                         IASTNode ident = arg.getChild(44);
                         if(ident != null){
                             IASTNode val = arg.getChild(49);
                             if(val != null){                               
                                 // strip the surrounding quotes from the value
                                 newProps.put(ident.getName(), val.getText().substring(1,val.getText().length()-1));
                             }
                         }                     
                     } 
                 }                 
             }            
             props = newProps;
         } 
         return props;
    }
    
    public int getScopeType(){
    	// Without a type-90 child that has a child of its own, the scope type defaults to 237;
    	// getPolicy follows the same rule with 92 and 238.
    	int result = 237;
    	IASTNode annScope = getChildFirstLevel(90);
    	if(annScope != null && annScope.getFirstChild1()!=null)
    		result = annScope.getFirstChild1().getType();
    	return result; 
    }
    
    public int getPolicy(){
    	IASTNode annPolicy = getChildFirstLevel(92);
    	
    	if (annPolicy != null && annPolicy.getFirstChild1()!= null)
    		return annPolicy.getFirstChild1().getType();
    	
    	return 238;
    }
    
}
