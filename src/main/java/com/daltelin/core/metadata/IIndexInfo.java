package com.daltelin.core.metadata;

/**
 * getEntries returns the indexed columns as IIndexEntryInfo.
 */
public interface IIndexInfo extends ICodeElementInfo{
    
    public String getName();
    
    public boolean isPrimary();
    
    public boolean isUnique();
    
    public boolean isWordIndex();

    public IIndexEntryInfo[] getEntries();
    
    /**
     * True if this index should be used.
     */
    public boolean isUseIndex();
}
