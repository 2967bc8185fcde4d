/*
 * Represents a declaration of a user-interface element, identified by scanning its children for
 * the first of eight widget tokens and reporting that token's type. toString appends a label for
 * each recognised type to the declared name. The field-style accessors required by IField return
 * fixed empty values: null, 0 or false.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IField;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

public class UIDeclaration extends AbstractDeclarationStatement implements IField {

	static private final int[]UI_WIDGETS = {246,
											218,
											273,
											520,
											247,
											513,
											514};
	
	private static final long serialVersionUID = 1L;

	public void accept(ASTVisitor visitor) {
		if (!visitor.done) {
			// preVisit gates the whole node; when it returns true, postVisit runs after visit and
			// the children even if the visitor set done in the meantime.
			if (visitor.preVisit(this)) {
				boolean doChildren = visitor.visit(this);
				if (!visitor.done && doChildren) {
					acceptChildren(visitor, this);
				}
				visitor.postVisit(this);
			}
		}
	}
	
	public String toString() {
		
		StringBuffer	sb = new StringBuffer();
		sb.append(getName());
		
		// A type of -1, meaning no widget token was found, matches no case and leaves just the
		// name.
		switch(getDeclarationType())	{
		case 246 : sb.append(":FRAME"); break;
		case 513 : sb.append(":MENU"); break;
		case 514 : sb.append(":SUB-MENU"); break;
		case 218 : sb.append(":BUTTON"); break;
		case 520 : sb.append(":RECTANGLE"); break;
		case 273 : sb.append(":IMAGE"); break;
		case 580 : sb.append(":MENU-ITEM"); break;
		case 247 : sb.append(":BROWSE"); break;
		}
		
		
		return sb.toString();
	}

	public int getDeclarationType() {
		
		// first child that is a widget keyword
		for(IASTNode first = this.getFirstChild1(); first != null; first = first.getNextSibling1()) {
			
			if( first.getType() == 246
			|| first.getType() == 218
			|| first.getType() == 273
			|| first.getType() == 520
			|| first.getType() == 513
			|| first.getType() == 580
			|| first.getType() == 514
		    || first.getType() == 247) {
		
				return first.getType();
			}
		}
		
		return -1;
	}

	public int getWidgetType() {
		// Same value as getDeclarationType, so -1 here also means no widget token was found.
		return getDeclarationType();
	}

	public TypeName getDataType() {
		return null;
	}

	public int getExtent() {
		return 0;
	}

	public String getColumnLabel() {
		return null;
	}

	public String getDecimals() {
		return null;
	}

	public String getDescription() {
		return null;
	}

	public IASTNode getFieldOptionsNode() {
		return null;
	}

	public String getFormat() {
		return null;
	}

	public String getHelp() {
		return null;
	}

	public String getInitial() {
		return null;
	}

	public String getLabel() {
		return null;
	}

	public boolean isCaseSensitive() {
		return false;
	}

	public boolean isMandatory() {
		return false;
	}

	public int getViewAs() {

		return 0;
	}

	public String getViewAsString() {
		return null;
	}
	
}
