/*
 * Reads a variable declaration's type, extent and field options out of its subtree. The options
 * node, the first direct child of type 129, is located by getFieldOptionsNode and kept in
 * fieldOptions; every option getter calls it first and then searches that node for one token type.
 * String options and the view-as value are also stored in fields, so a getter returns the last
 * value it found, or the initial "" or -1 when the option never appears.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IField;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

// TODO: Add support for mandatory and description
public class VariableDeclaration extends AbstractDeclaration implements IField {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Defaults returned until the matching option is found; each field is overwritten only by its
	 * own getter.
	 */
	private String format = "";
	private String label = "";
	private String help = "";
	private String colLabel = "";
	private String decimals = "";
	private String initial = "";
	private int viewas = -1;
	private IASTNode fieldOptions = null;
	
	public TypeName getDataType() {
		// The data type is the direct child of type 186, cast to TypeName.
		return (TypeName)getChildFirstLevel(186);
	}
		
	public String toString() {
		
		StringBuilder sb = new StringBuilder();
		sb.append(getName());
		
		TypeName tn = getDataType();
		if(tn != null )	{
			sb.append(" - ");
			sb.append(tn.getName());
		}
		
		int extent = getExtent();

		// Example: name n with type t and extent 5 gives "n - t[5]"; an extent of -1 gives "n -
		// t[]", and 0 adds nothing.
		if (extent != 0) {
			sb.append('[').append(extent > 0 ? extent : "").append(']');
		}
		
		return sb.toString();
	}
	
	public int getExtent() {
		
		// Returns 0 when there is no 814 node, -1 when it has no 151 child or that child's name is
		// not a parsable int, and otherwise the parsed number.
		IASTNode extent = getChild(814);
		
		if (extent == null) {
			// no extent
			return 0;
		}
		
		IASTNode number = extent.getChild(151);
		
		if (number == null) {
			// extent without a size
			return -1;
		}

		int i = -1;
		
		try {
			i = Integer.parseInt(number.getName());
		} catch (NumberFormatException nfe) {
			// keep -1
		}
		
		return i;
	}
	
	public String getFormat() {
				
		getFieldOptionsNode();

		if(fieldOptions != null) {
			
			for(IASTNode child = fieldOptions.getFirstChild1(); child != null; child = child.getNextSibling1()) {
				
				// The first 549 option wins; its first child's text has the first and last
				// characters dropped, so a quoted x(8) comes back as x(8) without the quotes.
				if(child.getType() == 549) {
					
					format = child.getFirstChild1().getText();
					format = format.substring(1, format.length()-1);
					break;
				}
			}
			
		}
	
		
		return format;
		
	}
	
	public String getHelp() {
		
		getFieldOptionsNode();
		
		if(fieldOptions != null) {
			
			for(IASTNode child = fieldOptions.getFirstChild1(); child != null; child = child.getNextSibling1()) {
				
				if(child.getType() == 650) {
					
					help = child.getFirstChild1().getText();
					help = help.substring(1, help.length()-1);
					break;
				}
			}
		}
	
		return help;
	}
	
	public String getInitial() {
		
		getFieldOptionsNode();
		if (fieldOptions != null) {
			
			StringBuilder sb = new StringBuilder();
			
			// search the initial value node, in either of its two forms
			
			IASTNode init = fieldOptions.getChild(854);
			
			if (init == null) {
				init = fieldOptions.getChild(853);
			}
			
			// initial node found
			if (init != null) {
				
				for (IASTNode child = init.getFirstChild1(); child != null; child = child.getNextSibling1()) {
					
					// Children of type 177 contribute their first child's name, with the outer
					// quotes removed only when that child is of type 49; all other children add
					// their text as written.
					if (child.getType() == 177) {
						
						IASTNode valnode = child.getFirstChild1();
						String initialValue = valnode.getName();
						
						if (valnode.getType() == 49) {
							
							// strip out the quotes
							sb.append(initialValue.substring(1, initialValue.length()-1));
						} else {
							
							sb.append(initialValue);
						}
					} else {
						// other tokens as written
						sb.append(child.getText());
					}
				}
		
				initial = sb.toString();
			}
		}
		
		return initial;
		
	}

	public int getViewAs() {
		
		getFieldOptionsNode();

		if(fieldOptions != null) {
			
			// The view-as value is the token type of the 216 node's first child; with no such
			// node, viewas keeps its last value, -1 at first.
			IASTNode vnode = fieldOptions.getChildFirstLevel(216);
			if (vnode != null && vnode.getFirstChild1() != null) {
				viewas = vnode.getFirstChild1().getType();
			}	
		}
		
		return viewas;
	}

	public String getViewAsString() {
		getFieldOptionsNode();
		
		if (fieldOptions != null) {
	         
	        IASTNode vnode = fieldOptions.getChildFirstLevel(216);
	        if (vnode != null && vnode.getFirstChild1() != null) {
	           
	        	// Returns the source form of the whole 216 node rather than only its first child.
	        	return vnode.toCode();
	        	
	        }
		}
		
		return null;
	}
	
	public String getLike() {
		
		getFieldOptionsNode();

		if(fieldOptions != null) {
			
			// Returns the name of the 272 node's first child, or null when either is missing.
			IASTNode vnode = fieldOptions.getChildFirstLevel(272);
			if (vnode != null && vnode.getFirstChild1() != null) {
				return vnode.getFirstChild1().getName();
			}	
		}
		
		return null;
	}
	
	public String getLabel() {
		
		getFieldOptionsNode();

		if(fieldOptions != null) {
			
			for(IASTNode child = fieldOptions.getFirstChild1(); child != null; child = child.getNextSibling1()) {
				
				if(child.getType() == 199) {
					
					label = child.getFirstChild1().getText();
					label = label.substring(1, label.length()-1);
					break;
				}
			}
		}
	
		return label;
	}
	
	public boolean isCaseSensitive() {
		
		getFieldOptionsNode();

		boolean caseSensitive = false;
		
		if (fieldOptions != null) {
			
			// case sensitive unless preceded by a negation
			IASTNode csNode = fieldOptions.getChildFirstLevel(318);
			// Example: a 318 option directly preceded by a 345 token gives false; a 318 option
			// with no previous sibling, or with any other one before it, gives true; no 318 option
			// gives false.
			caseSensitive = csNode != null && (csNode.getPrevSibling() == null || csNode.getPrevSibling().getType() != 345);
		}		
		return caseSensitive;
	}
	
	public IASTNode getFieldOptionsNode() {
		
		// Once found, the node is reused for the life of this object; while none is found, the
		// direct children are rescanned on every call.
		if(fieldOptions == null) {
			for(IASTNode child = getFirstChild1(); child != null; child = child.getNextSibling1()) {
				
				if(child.getType() == 129) {
					
					fieldOptions = child;
					break;
				}
			}	
		}
		
		return fieldOptions;
	}
	
	public void accept(ASTVisitor visitor) {
		if (!visitor.done) {
			boolean doChildren = visitor.visit(this);
			if (!visitor.done && doChildren) {
				acceptChildren(visitor, this);
			}
		}
	}

	public int getDeclarationType() {
		
		return 509;
	}

	public String getColumnLabel() {
		
		getFieldOptionsNode();

		if(fieldOptions != null) {
			
			for(IASTNode child = fieldOptions.getFirstChild1(); child != null; child = child.getNextSibling1()) {
				
				if(child.getType() == 552) {
					
					colLabel = child.getFirstChild1().getText();
					colLabel = colLabel.substring(1, colLabel.length()-1);
					break;
				}
			}
		}
	
		return colLabel;
	}

	public String getDecimals() {
		
		getFieldOptionsNode();

		if(fieldOptions != null) {
			
			for(IASTNode child = fieldOptions.getFirstChild1(); child != null; child = child.getNextSibling1()) {
				
				if(child.getType() == 551) {
					
					// Unlike the other text options, decimals keeps the 551 child's text
					// unchanged, with no characters stripped.
					decimals = child.getFirstChild1().getText();
					break;
				}
			}
		}
	
		return decimals;
	}

	public String getDescription() {
		return null;
	}

	public boolean isMandatory() {
		return false;
	}

}
