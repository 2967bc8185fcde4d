/*
 * Parameter declaration node whose name and data type come from its first-level IField child of
 * type 146 and whose mode comes from a marker child; position is stored for callers to set.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IField;
import com.daltelin.pdt.core.ast.model.IParameter;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

public class ArgumentDeclaration extends VariableDeclaration implements IParameter{
	private static final long serialVersionUID = 1L;
	private int position;

	public void accept(ASTVisitor visitor) {
		if (!visitor.done) {
			boolean visitChildren = visitor.visit(this);
			if (!visitor.done)
				if (visitChildren)
					acceptChildren(visitor, this);
		}
	}

	public int getDeclarationType() {
		return 93;
	}

	public TypeName getDataType() {
		IField param = getFieldNode();
		if (param != null)
			return param.getDataType();
		else
			return null;

	}

	public String getTypeName() {
		TypeName tName = getDataType();
		if (tName != null)
			return tName.getName();
		else
			return null;
	}
	
	/**
	 * The first of the codes 245, 233 and 517 found as a direct child wins; a parameter with none
	 * of them counts as 245.
	 */
	public int getMode(){
		IASTNode node = getChildFirstLevel(245);
		if(node == null){
			node = getChildFirstLevel(233);
			if(node == null){
				node = getChildFirstLevel(517);
			}
		}
		if(node != null){
			return node.getType();
		}
		return 245;
	}

	public int getKind() {
		return getMode();
	}
	
    @Override
    public String getName(){
    	// Without the field child, the name falls back to the same text as NON_STANDARD_NAME.
    	IField param = getFieldNode();
    	if(param == null)
    		return "<Non-standard name>";
    	return param.getName();
    }
    
    
    @Override
    public String toString(){
    	// Gives "name : type", or just the name when no data type is found.
    	StringBuffer sb = new StringBuffer();
    	sb.append(this.getName());
		String type = getTypeName();
		if (type != null) {
			sb.append(" : ");
			sb.append(type);
		}
		
    	return sb.toString();
    }

	@Override
	public int getPosition() {
		// Zero until setPosition is called.
		return position;
	}

	@Override
	public void setPosition(int position) {
		this.position = position;
	}
	
	private IField getFieldNode(){
		return (IField)this.getChildFirstLevel(146); 
	}
}
