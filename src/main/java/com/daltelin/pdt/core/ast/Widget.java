/*
 * Identifier node for a widget reference: its first child gives the widget's token type, and its
 * 140 child, when present, supplies the name.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

public class Widget extends Identifier {

	private static final long serialVersionUID = 1L;

	public void accept(ASTVisitor visitor) {
		if (!visitor.done) {
			boolean doChildren = visitor.visit(this);
			if (!visitor.done && doChildren) {
				acceptChildren(visitor, this);
			}
		}
	}
	
	public int getWidgetType() {
		
        IASTNode type = getFirstChild1();
        // Returns -1 when the node has no children.
        if (type != null) {
        	
            return type.getType();
        }
        else {
        	
            return -1;
        }
	}
	
	public Identifier getIdentifier() {
		return (Identifier)getChildFirstLevel(140);
	}
	
	public String getName()	{
		
		Identifier widgetid = getIdentifier();
		// Falls back to the inherited Identifier naming when there is no 140 child.
		if(widgetid != null)	{
			return widgetid.getName();
		}
		
		return super.getName();
	}
	
	
}
