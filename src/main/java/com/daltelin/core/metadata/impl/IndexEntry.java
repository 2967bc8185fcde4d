package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IIndexEntryInfo;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.pdt.core.util.CorePdtUtil;

/**
 * A class to hold an index entry definition: the column name, the position of the
 * entry within the index and the direction of the index.
 */
public class IndexEntry extends CodeElementInfo implements IIndexEntryInfo {

    /**
     * Index entries are compared by column name, direction and position only. The parent element
     * is not part of equality or the hash.
     */
    private static final long serialVersionUID = 1L;
    private boolean isAscending;
    private String name;
    private int position;
    
    public IndexEntry(ICodeElementInfo parent) {
        super(parent);
    }

    /**
     * @return <code>true</code> if this component is ascending
     * @see com.daltelin.core.metadata.IIndexEntryInfo#isAscending()
     */
    public boolean isAscending()
    {
        return isAscending;
    }

    /**
     * @return the name of this component.
     */
    public String getColumnName()
    {
        return name;
    }

    /**
     * @return field's position.
     */
    public int getPosition()
    {
        return position;
    }
    
    /**
     * Lets the visitor visit this entry unless it is already done.
     * 
     * @param visitor an object that visits parts of the hierarchy.
     */
    public void accept(IOpenEdgeElementVisitor visitor)
    {
        // The visitor is never entered once it reports it is done. An index entry has no children
        // to visit.
        if (!visitor.isDone()) {
            visitor.visit(this);
        }
    }

    /**
     * Set whether this index is ascending.
     * 
     * @param ascend <code>true</code> if this index component is ascending.
     */
    public void setAscending(boolean ascend)
    {
        isAscending = ascend;
    }


    public void setName(String newName)
    {
        name = newName;
    }

    /**
     * Set the position of the index entry in the overall index.
     * 
     * @param posn position of this given entry
     */
    public void setPosition(int posn)
    {
        position = posn;
    }

    
    /**
     * 
     * @see com.daltelin.core.metadata.ICodeElementInfo#getType()
     */
    public int getType() {
        return INDEX_ENTRY;
    }
    
    /**
     * Uses the column name as label and the string form of this entry as description.
     * @return the display information for this entry.
     */
    public IElementDescriptor getDescription() {

        // The column name is the label. The full toString form, such as "name ASC 2", is the
        // description.
        IElementDescriptor elementDescriptor = new ElementDescriptor(getColumnName(), toString());

        return elementDescriptor;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        
        if (obj == null) {
            return false;
        }
        
        // Any IIndexEntryInfo can compare equal, not only IndexEntry instances, because all values
        // are read through the interface getters.
        if (!(obj instanceof IIndexEntryInfo)) {
            return false;
        }
        
        IIndexEntryInfo otherEntry = (IIndexEntryInfo) obj;
        
        if (isAscending() != otherEntry.isAscending()) {
            return false;
        }
        
        if (getPosition() != otherEntry.getPosition()) {
            return false;
        }
        
        // Column names are compared as ABL identifiers rather than with String.equals, so hashCode
        // below must normalize the name the same way.
        return CorePdtUtil.equivalentABLIdentifier(getColumnName(), otherEntry.getColumnName());
    }

    @Override
    public int hashCode() {

        // The hash is position + 71 if ascending + 17 × hash of the normalized name. For example,
        // position 2 ascending gives 73 + 17 × h. Equivalent names yield the same h, so this stays
        // consistent with equals.
        int hash = getPosition();
        
        if (isAscending()) {
            hash += 71;
        }
        
        hash += CorePdtUtil.normalizeABLIdentifier(getColumnName()).hashCode() * 17;

        return hash;
    }

    @Override
    public String toString() {
        
        StringBuilder buffer = new StringBuilder();
        buffer.append(getColumnName());
        buffer.append(" "); //$NON-NLS-1$
        // A descending entry prints as "DSC", not "DESC".
        buffer.append(isAscending ? "ASC" : "DSC"); //$NON-NLS-1$ //$NON-NLS-2$
        buffer.append(" "); //$NON-NLS-1$
        buffer.append(getPosition());
        
        return buffer.toString();
    }
}
