/*
 * Presents an index from the runtime database schema as an IIndex of the given temp-table. The
 * name and columns are read from the wrapped index on each call, while the flag methods return
 * fixed values whatever the wrapped index holds.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.core.runtime.IDatabaseIndex;
import com.daltelin.pdt.core.ast.model.IIndex;
import com.daltelin.pdt.core.ast.model.ITable;

import java.util.ArrayList;
import java.util.List;

/**
 * An index of a database table that a temp-table is defined LIKE.
 */
public class DatabaseIndex extends AbstractDeclaration implements IIndex
{

	private static final long serialVersionUID = 1L;

	private IDatabaseIndex index;

	public DatabaseIndex(IDatabaseIndex index, TemptableDeclaration table)
	{
		this.index = index;
		// The table becomes the parent, which getTable casts back to ITable; the node type set
		// here equals what getDeclarationType returns.
		setParent(table);
		setType(672);
	}

	public int getDeclarationType()
	{
		return 672;
	}

	public String getName()
	{
		return index.getIndex();
	}

	public List getColumnList()
	{
		List<IndexDeclaration.IndexColumn> columns = new ArrayList<IndexDeclaration.IndexColumn>();
		String[] fields = index.getIndexFields();
		// A null field array gives an empty list; each call builds new column objects that carry
		// only a name.
		if (fields != null)
		{
			for (String field : fields)
			{
				IndexDeclaration.IndexColumn column = new IndexDeclaration.IndexColumn();
				column.setName(field);
				columns.add(column);
			}
		}
		return columns;
	}

	public ITable getTable()
	{
		return (ITable)getParent();
	}

	public boolean isAbbreviated()
	{
		return false;
	}

	public boolean isActive()
	{
		return true;
	}

	public boolean isAscending()
	{
		return true;
	}

	public boolean isPrimary()
	{
		return false;
	}

	public boolean isUnique()
	{
		return false;
	}

	public boolean isWordIndex()
	{
		return false;
	}

	public String toString()
	{
		return getName() + ' ' + getColumnList();
	}
}
