/*
 * Field declaration with its data type, extent and display details such as label, column label,
 * format, help, initial value and decimals.
 */
package com.daltelin.pdt.core.ast.model;

import com.daltelin.pdt.core.ast.TypeName;

public interface IField extends ISymbolDeclaration {

	
	public TypeName getDataType ();
		
    public int getExtent ();
	
	public String getColumnLabel ();
	
    public String getDecimals ();

    public boolean isCaseSensitive ();

    public boolean isMandatory ();
	
    public String getDescription ();
    
    public String getFormat ();
    
    /**
     * The view-as setting comes both as text and as an int code.
     */
    public String getViewAsString ();
    
    public int getViewAs ();

    public String getHelp ();
	
    public String getInitial ();
    
    public String getLabel ();

    /**
     * Gives the AST node that holds this field's options.
     */
    public IASTNode getFieldOptionsNode ();
	
}
