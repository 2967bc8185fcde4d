/*
 * Field declaration backed by a runtime IDatabaseField: the name, extent and data-type name come
 * from that field, and the other attributes return fixed null, false or 0 values.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.core.runtime.IDatabaseField;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IField;

public class DatabaseColumn extends AbstractDeclaration implements IField
{

	private static final long serialVersionUID = 1L;
	
	private IDatabaseField field;
	
	public DatabaseColumn(IDatabaseField field, IASTNode parent)
	{
		this.field = field;
		setParent(parent);
		// Uses the same code that getDeclarationType returns.
		setType(128);
	}
	
    /**
	 * @return int the declaration type
	 * @see com.daltelin.pdt.core.ast.model.ISymbolDeclaration#getDeclarationType()
	 */
	public int getDeclarationType()
	{
		return 128;
	}

	public String getColumnLabel()
	{
		return field.getField();
	}

	public TypeName getDataType()
	{
		return null;
	}

	public String getDecimals()
	{
		return null;
	}

	public String getDescription()
	{
		return null;
	}

	public int getExtent()
	{
		return field.getExtent();
	}

	public IASTNode getFieldOptionsNode()
	{
		return null;
	}

	public String getFormat()
	{
		return null;
	}

	public String getHelp()
	{
		return null;
	}

	public String getInitial()
	{
		return null;
	}

	public String getLabel()
	{
		return null;
	}

	public int getViewAs()
	{
		return 0;
	}

	public String getViewAsString()
	{
		return null;
	}

	public boolean isCaseSensitive()
	{
		return false;
	}

	public boolean isMandatory()
	{
		return false;
	}

	/**
	 * Formats as field name, " - ", data type name and an optional extent suffix: an extent of 0
	 * adds nothing, 3 adds "[3]", and a negative extent adds "[]".
	 */
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(field.getField());
		sb.append(" - ");
		sb.append(getDataTypeName());
		int extent = getExtent();
		if(extent != 0)
		{
			sb.append('[');
			if(extent > 0)
				sb.append(extent);
			sb.append(']');
		}
		return sb.toString();
	}
	
	public String getDataTypeName()
	{
		return field.getDataType().getABLName(true);
	}
}
