/*
 * Index node of the AST that reads its flags and columns from its child nodes. The word, primary
 * and unique flags each test for a child of one token type, while abbreviated, active and
 * ascending always return false. The column list is built on first request from children of type
 * 145 and then cached.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IIndex;
import com.daltelin.pdt.core.ast.model.ITable;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

import java.util.ArrayList;
import java.util.List;

public final class IndexDeclaration extends AbstractDeclaration implements IIndex
{
	private static final long serialVersionUID = 1L;
	public static class IndexColumn
	{
		private String name;
		private final String asc="ASCENDING";
		
		public String getName()
		{
			return name;
		}
		
		public void setName(String name)
		{
			this.name = name;
		}
		
		public String getAsc()
		{
			return asc;
		}
		
		public String toString()
		{
			return getName();
		}
	}
	
	private volatile List<IndexColumn>	columnList;

	/**
	 * Does nothing once the visitor is done. A false preVisit skips visit, the children and
	 * postVisit, while a false visit, or the visitor finishing during visit, skips only the
	 * children.
	 */
	@Override
	public void accept(ASTVisitor visitor)
	{
		if (!visitor.done)
		{
			boolean doChildren = visitor.preVisit(this);
			if (!doChildren)
				return ;
			doChildren = visitor.visit(this);
			if (!visitor.done && doChildren)
				acceptChildren(visitor, this);
			visitor.postVisit(this);
		}
	}
	
	public boolean isAbbreviated()
	{
		return false;
	}

	public boolean isWordIndex()
	{
		if( getChild( 1159 ) != null )
		{
			return true;
		}
		return false;
	}

	public boolean isPrimary()
	{
		if( getChild( 1158 ) != null )
		{
			return true;
		}
		return false;
	}

	public boolean isUnique()
	{
		if( getChild( 1001 ) != null )
		{
			return true;
		}
		return false;
	}

	public boolean isActive()
	{
		return false;
	}

	public boolean isAscending()
	{
		return false;
	}
	
	/**
	 * Only type 145 children whose first child is an Identifier give a column, named after that
	 * identifier; others are skipped. The list is built once and not rebuilt if the children
	 * change later. Concurrent first calls may each build a list, and the last write wins.
	 */
	public List getColumnList()
	{
		if( columnList == null )
		{
			List<IndexColumn> newColumnList = new ArrayList<IndexColumn>();
			int order = 0;
			for( IASTNode child = this.getFirstChild1(); child != null; child = child.getNextSibling1() )
			{
				if( child.getType() == 145 )
				{
					order += 1;
					IndexColumn idxcol = new IndexColumn();
					IASTNode firstChild1 = child.getFirstChild1(); 
					if(firstChild1 instanceof Identifier)
					{
						idxcol.setName(((Identifier)firstChild1).getName());
						newColumnList.add(idxcol);
					}
				}	
			}
			columnList=newColumnList;
		}
		return columnList;
	}

	public int getDeclarationType()
	{
		return 672;
	}

	/**
	 * The parent must implement ITable, or the cast throws ClassCastException.
	 */
	public ITable getTable()
	{
		return (ITable)this.getParent();
	}
	
	/**
	 * Example: an index named idx over columns a and b prints as idx [a, b].
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(getName());
		sb.append(' ');
		sb.append(getColumnList());
		
		return sb.toString();
	}
}
