package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.ICodeContainerInfo;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IColumnInfo;
import com.daltelin.core.metadata.IIndexInfo;
import com.daltelin.core.metadata.ITableInfo;
import com.daltelin.core.metadata.ITempTableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Temp-table metadata. It is a table that may name a before table, and it may name a LIKE table
 * whose columns and indexes it can take over.
 */
public class TempTableInfo extends Table implements ITempTableInfo
{
    /** Serial version UID */
    private static final long serialVersionUID   = 1L;

    /** Name of the before table for this temp-table */
    private String            beforeTableName    = null;

    /** Name of the LIKE table in case temp-table created with reference to an existing table */
    private String            likeTableName      = null;

    /** Inforamtion of the LIKE table in case temp-table created with reference to an existing table */
    private ITableInfo        likeTableInfo      = null;

    /** Flag set it true if LIKE definition has been parsed and updated the temp-table here */
    private boolean           isLikeTableUpdate  = false;

    /**
     * Flag set it true if TempTableInfo has index or Index property of TempTableInfo set , either manually set or from same LIKE table in case LIKE
     * reference exist
     */
    private boolean           indexUpdated       = false;

    /**
     * @return true if new indexes added ,else false
     */
    public boolean isIndexUpdated()
    {
        return indexUpdated;
    }

    /**
     * Sets whether indexes have been set on this temp-table.
     * 
     * @param indexUpdated
     */
    public void setIndexUpdated(boolean indexUpdated)
    {
        this.indexUpdated = indexUpdated;
    }

    /**
     * Parameterized constructor
     * 
     * @param parent
     *            Parent code element info.
     */
    public TempTableInfo(ICodeElementInfo parent)
    {
        super(parent);
    }

    /**
     * 
     * @return Reference of the before table, or null if not found.
     */
    @Override
    public ITableInfo getBeforeTable()
    {
        ITableInfo table = null;
        ICodeContainerInfo container = getCodeContainer();
        if (container != null)
        {
            // The lookup searches the container's members of kind TABLE by the stored name, and
            // the first match wins. With no container or no match, the result is null.
            ICodeElementInfo[] tables = container.findMembers(beforeTableName, TABLE);
            if (tables.length > 0)
            {
                table = (ITableInfo) tables[0];
            }
        }
        return table;
    }

    /**
     * 
     * @return Name of the before table
     * @see com.daltelin.core.metadata.ITempTableInfo#getBeforeTableName()
     */
    @Override
    public String getBeforeTableName()
    {
        // Null is reported as an empty string, so equals can compare before-table names ignoring
        // case without a null check.
        return beforeTableName == null ? "" : beforeTableName; //$NON-NLS-1$
    }

    /**
     * Sets the name of the before table.
     * 
     * @param beforeTableName
     *            the before table name for the Temp-table
     */
    public void setBeforeTableName(String beforeTableName)
    {
        this.beforeTableName = beforeTableName;
    }

    /**
     * Tests if the specified object is "equal" to this <code>TableInfo</code> of the temp-table.
     * <p>
     * Two <code>ITempTableInfo</code> objects are equal if they are equal as tables and their before table names are equal ignoring case. Only
     * <code>ITempTableInfo</code> instances are compared, returns <code>false</code> for other type of objects.
     * </p>
     * 
     * @param obj
     *            - {@link ITableInfo} is to compare
     * @return <code>true</code> if the specified object is same as this <code>ITableInfo</code>, <code>false</code> otherwise.
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        // Besides the table checks, the other object must also be a temp-table with the same
        // before-table name, ignoring case. An unset name counts as empty.
        if (super.equals(obj) && obj instanceof ITempTableInfo)
        {
            ITempTableInfo otherTable = (ITempTableInfo) obj;
            return getBeforeTableName().equalsIgnoreCase(otherTable.getBeforeTableName());
        }
        return false;
    }

    /**
     * Returns a hash code for this <code>TableInfo</code> object. If two temp tables are equals according to the <code>equals(Object)</code> method, then
     * calling the <code>hashCode</code> method on each of the two <code>ITempTableInfo</code> objects must produce the same integer result.
     * 
     * @return hash code of temp-table
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // Equal temp-tables are equal as tables and have the same type, so adding getType keeps
        // equal objects hashing alike.
        return super.hashCode() + getType();
    }

    /**
     * Returns a string representation of this object.
     * 
     * @return a string representation of this object.
     */
    @Override
    public String toString()
    {
        return super.toString();
    }

    /**
     * Returns the type of the element, one of IOpenEdgeElement.
     * 
     * @category IPdtElement
     * @return TEMPTABLE
     */
    @Override
    public int getType()
    {
        return TEMP_TABLE;
    }

    /**
     * Returns the reference of like table which refer to temp-table.
     *  
     * @return like {@link ITableInfo}
     */
    @Override
    public ITableInfo getLikeTable()
    {
        // A table passed to setLikeTable wins over the lookup by name, even if the name is changed
        // afterwards.
        if(likeTableInfo != null)
        {
            return likeTableInfo;
        }
        else
        {
            ICodeContainerInfo container = getCodeContainer();
            if (container != null)
            {
                // This is the same lookup as for the before table: the first TABLE member with the
                // LIKE name, or null.
                ICodeElementInfo[] tables = container.findMembers(likeTableName, TABLE);
                if (tables.length > 0)
                {
                    return (ITableInfo) tables[0];
                }
            }
            return null;
        }    
    }

    /**
     * Returns the name of the like table
     */
    @Override
    public String getLikeTableName()
    {
        return likeTableName == null ? "" : likeTableName; //$NON-NLS-1$
    }

    /**
     * Sets the name of the LIKE table.
     * 
     * @param likeTableName
     *            Like table name.
     */
    public void setLikeTableName(String likeTableName)
    {
        this.likeTableName = likeTableName;
    }

    /**
     * @see com.daltelin.core.metadata.impl.Table#setIndexs(com.daltelin.core.metadata.IIndexInfo[])
     */
    @Override
    public void setIndexs(IIndexInfo[] indexes)
    {
        super.setIndexs(indexes);
        // Only a non-empty array marks the indexes as set, which matches the base setter ignoring
        // null or empty input.
        if (indexes != null && indexes.length > 0)
        {
            indexUpdated = true;
        }
    }

    /**
     * LIKE clause information added in TempTable
     * 
     * @param table
     */
    public void setLikeTable(ITableInfo table)
    {
        // Passing null clears the stored LIKE table but leaves the columns, the indexes and both
        // flags as they were.
        likeTableInfo = table;
        if (table != null)
        {
            if (getColumnCount() > 0)
            {
                if (table.getColumnCount() > 0)
                {
                    // Own columns come first, then the LIKE table's columns; for example, own a, b
                    // with LIKE x, y gives a, b, x, y. A second call appends the LIKE columns
                    // again.
                    List<IColumnInfo> columnsInfoList = new ArrayList<IColumnInfo>(Arrays.asList(getColumns()));
                    columnsInfoList.addAll(Arrays.asList(table.getColumns()));
                    setColumns(columnsInfoList.toArray(new IColumnInfo[columnsInfoList.size()]));
                }
            }
            else
            {
                // With no own columns, the LIKE columns are taken over. An empty LIKE table leaves
                // the columns unset.
                setColumns(table.getColumns());
            }

            IIndexInfo[] indexes = getIndexes();
            // Indexes already defined on this temp-table take priority. The LIKE indexes are used
            // only when none exist yet.
            if (indexes == null || indexes.length == 0)
            {
                setIndexs(table.getIndexes());
                // This is set regardless of the result, because setIndexs sets it only for a
                // non-empty array. The flag is therefore true even when the LIKE table has no
                // indexes.
                indexUpdated = true;
            }

            // Reached only when a non-null table was given.
            isLikeTableUpdate = true;
        }
    }

    /**
     * Tells whether temp-table has loaded and parsed <tt>like-table</tt> or not
     * 
     * @return true if like-table is parsed, otherwise false
     */
    public boolean isLikeTableUpdate()
    {
        return isLikeTableUpdate;
    }
}
