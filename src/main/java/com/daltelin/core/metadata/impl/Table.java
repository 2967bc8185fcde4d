package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IColumnInfo;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IIndexInfo;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.core.metadata.ITableInfo;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.util.Arrays;

/**
 * This Table contains the schema information of a table: its columns and indexes.
 * 
 */
public class Table extends MemberInfo implements ITableInfo
{
    /** As per serializable interface */
    private static final long      serialVersionUID = 1L;

    /** Columns of this table */
    private IColumnInfo[]          columns          = null;

    /** Indexes of this table */
    private IIndexInfo[]           indexs           = null;

    /**
     * The default constructor
     * 
     * @param parentCodeElementInfo
     *            - Parent Code Element Info.
     */

    public Table(ICodeElementInfo parentCodeElementInfo)
    {
        // The parent element is handed to MemberInfo; this class adds no state of its own at
        // construction.
        super(parentCodeElementInfo);
    }

    /**
     * @return the number of columns in the table or <code>0</code>.
     */
    @Override
    public int getColumnCount()
    {
        return columns == null ? 0 : columns.length;
    }

    /**
     * @return the columns in the table
     */
    @Override
    public IColumnInfo[] getColumns()
    {
        // A missing column array is returned as the shared empty constant, so callers can loop
        // over the result without a null check.
        return columns == null ? CodeInfoUtil.EMPTY_COLUMNINFOS : CorePdtUtil.cloneArray(columns);
    }

    /**
     * @return the number of indexes in the table or <code>0</code>.
     */
    @Override
    public int getIndexCount()
    {
        return indexs == null ? 0 : indexs.length;
    }

    /**
     * @return the indexes in the table<code>IndexInfo</code> object
     */
    @Override
    public IIndexInfo[] getIndexes()
    {
        return indexs == null ? CodeInfoUtil.EMPTY_INDEXINFOS : CorePdtUtil.cloneArray(indexs);
    }

    /**
     * Set Columns to Table list. Null or empty arrays are ignored.
     * 
     * @param columns
     *            - Array of columns in this table
     */
    public void setColumns(IColumnInfo[] columns)
    {
        // Null or empty input leaves the current columns as they are, so columns cannot be cleared
        // through this setter once they are set.
        if (columns != null && columns.length > 0)
        {
            this.columns = CorePdtUtil.cloneArray(columns);
        }
    }

    /**
     * Set Index to Table Index list. Null or empty arrays are ignored.
     * 
     * @param indexes
     *            - Array of indexes in this table
     */
    public void setIndexs(IIndexInfo[] indexes)
    {
        // Same rule as for columns: null or empty input keeps the previous indexes.
        if (indexes != null && indexes.length > 0)
        {
            indexs = CorePdtUtil.cloneArray(indexes);
        }
    }

    /**
     * Returns the type of the table.
     * 
     * @return TABLE
     * @see IOpenEdgeElement#getType()
     */
    @Override
    public int getType()
    {
        return TABLE;
    }

    /**
     * Accepts the given visitor for visiting <code>ITableInfo</code> object.
     * 
     * @param visitor
     *            - Openedge element visitor object.
     * @see IPdtElement#accept(IOpenEdgeElementVisitor)
     */
    @Override
    public void accept(IOpenEdgeElementVisitor visitor)
    {
        // A visitor that has already finished sees neither this table nor any of its columns or
        // indexes.
        if (visitor.isDone())
        {
            return;
        }
        // The visitor's answer decides whether children are visited. isDone is checked again
        // because visit itself may finish the visitor.
        boolean visitChildren = visitor.visit(this);

        if (visitChildren && !visitor.isDone())
        {
            if (getColumnCount() > 0)
            {
                IColumnInfo[] columnInfo = getColumns();

                for (IColumnInfo info : columnInfo)
                {
                    // Checked before each column, so a visitor that finishes inside one column
                    // skips the remaining columns and every index.
                    if (visitor.isDone())
                    {
                        break;
                    }
                    info.accept(visitor);
                }
            }
            // Indexes are visited only after all columns. Swapping these blocks changes the order
            // a visitor sees.
            if (getIndexCount() > 0)
            {
                IIndexInfo[] indexInfos = getIndexes();
                for (IIndexInfo info : indexInfos)
                {
                    if (visitor.isDone())
                    {
                        break;
                    }
                    info.accept(visitor);
                }
            }
        }
    }

    /**
     * @return the <code>IElementDescriptor</code> presentation of this element.
     */
    @Override
    public IElementDescriptor getDescription()
    {
        // The short label holds only the name and the container, with no temp-table marker; for
        // example, table customer in container sales gives customer - sales.
        StringBuilder labelBuffer = new StringBuilder(getName());
        labelBuffer.append(" - "); //$NON-NLS-1$
        labelBuffer.append(getCodeContainer().getFullName());
        String label = labelBuffer.toString();

        // The long text repeats the name and container, adds a marker for temp-tables, and then
        // lists one column label per line.
        StringBuilder buffer = new StringBuilder(getName());
        buffer.append(" - "); //$NON-NLS-1$
        if (getType() == TEMP_TABLE)
        {
            buffer.append("[Temp-table] ");//$NON-NLS-1$
        }
        buffer.append(getCodeContainer().getFullName());
        buffer.append("\n"); //$NON-NLS-1$
        buffer.append(getFieldsString(getColumns()));
        ElementDescriptor elementDescriptor = new ElementDescriptor(label, buffer.toString());

        return elementDescriptor;
    }

    /**
     * This private method iterate through all the columns and get the strings of columns.
     * 
     * @param columns
     *            - All columns info
     * @return the String with column info.
     */
    private String getFieldsString(IColumnInfo[] columns)
    {
        StringBuffer buffer = new StringBuffer();

        // Columns whose name is null are left out, and every label that is listed ends with a
        // newline.
        for (int i = 0; i < columns.length; i++)
        {
            if (columns[i].getName() != null)
            {
                buffer.append(columns[i].getDescription().getLabel() + ((i < columns.length) ? "\n" : "")); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }

        return buffer.toString();
    }

    /**
     * Tests if the specified object is "equal" to this <code>TableInfo</code>.
     * <p>
     * Two <code>ITableInfo</code> objects are equal if they are the same objects or if they are equivalent ABL identifier on name, and equal on access mode,
     * columns and indexes of table. Only <code>ITableInfo</code> instances are compared, returns <code>false</code> for other type of objects.
     * </p>
     * 
     * @param obj
     *            - <code>ITableInfo</code> is to compare
     * @return <code>true</code> if the specified object is same as this <code>ITableInfo</code>, <code>false</code> otherwise.
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        else if (obj == null)
        {
            return false;
        }
        else if (!(obj instanceof ITableInfo))
        {
            return false;
        }
        else
        {
            ITableInfo otherTable = (ITableInfo) obj;
            // Names are compared as ABL identifiers. Columns and indexes must match element by
            // element, in the same order.
            if (CorePdtUtil.equivalentABLIdentifier(getName(), otherTable.getName()) && getAccessMode() == otherTable.getAccessMode()
                            && Arrays.equals(getColumns(), otherTable.getColumns()) && Arrays.equals(getIndexes(), otherTable.getIndexes()))
            {
                return true;
            }
            return false;
        }
    }

    /**
     * Returns a hash code for this <code>TableInfo</code> object. If two tables are equals according to the <code>equals(Object)</code> method, then
     * calling the <code>hashCode</code> method on each of the two <code>ITableInfo</code> objects must produce the same integer result.
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // This uses the normalized name and the same columns and indexes that equals compares.
        // Element hashes are summed, so position does not change the result; for example, access
        // mode value 2 adds 14, and a column with hash 5 adds 55.
        int hash = CorePdtUtil.normalizeABLIdentifier(getName()).hashCode();
        hash += getAccessMode().getMode() * 7;
        if (columns != null)
        {
            for (IColumnInfo column : columns)
            {
                hash += column.hashCode() * 11;
            }
        }
        if (indexs != null)
        {
            for (IIndexInfo index : indexs)
            {
                hash += index.hashCode() * 17;
            }
        }
        return hash;
    }

    /**
     * Returns a string representation of this object.
     * 
     * @return a string representation of this object.
     */
    @Override
    public String toString()
    {
        StringBuilder buffer = new StringBuilder();

        // TempTableInfo overrides getType, so this one method prints both the Table and the
        // Temp-table prefix.
        if (getType() == TEMP_TABLE)
        {
            buffer.append("Temp-table "); //$NON-NLS-1$
        }
        else
        {
            buffer.append("Table "); //$NON-NLS-1$
        }
        buffer.append(getName());
        buffer.append(" - "); //$NON-NLS-1$
        buffer.append(getFieldsString(getColumns()));
        buffer.append(" - "); //$NON-NLS-1$
        buffer.append(getCodeContainer().getFullName());

        return buffer.toString();
    }

}
