package com.daltelin.core.metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * An ABL index.<br><br>
 * An index contains several IndexEntries, each with a name, a <code>position</code> and an <code>isAscending</code> flag.
 *
 */
public class Index
{
	private boolean isPrimary;

	private String name;

    private List<IndexEntry> entries = new ArrayList<IndexEntry>();
    
	/**
	 * Protected, so instances come only from this package or from subclasses.
	 */
	protected Index() {}

    /**
     * Returns the entries of this index.
     * 
     * @return IndexEntry[]
     */
    public final IndexEntry[] getEntries()
	{
		// Returns a new array, so changing it leaves the index alone. Entries keep the order they
		// were added in, not the order of their position values.
		return entries.toArray(new IndexEntry[entries.size()]);
	}
	
	/**
	 * Adds an entry to this index.
	 * 
	 * @param entry
	 */
	public final void add(IndexEntry entry)
	{
		this.entries.add(entry);
	}
	
	/**
	 * Tests if this index is a primary index.
	 * 
	 * @return boolean
	 */
	public final boolean isPrimary()
	{
		return this.isPrimary;
	}
    
    /**
     * Sets this index as a primary index.
     * 
     * @param isPrimary
     */
    public final void setPrimary(boolean isPrimary)
    {
        this.isPrimary = isPrimary;
    }
	
	/**
	 * Returns the name of the index.
	 * 
	 * @return String
	 */
	public final String getName()
	{
		// Never returns null; an unset name reads as the empty string.
		return this.name != null ? this.name : "";
	}
    	
	/**
	 * Sets the name of this index.
	 * 
	 * @param name
	 */
	public final void setName(String name) 
	{
	    // A null or empty name is ignored and the earlier name kept, so a name once set can't be
	    // cleared back to empty.
	    if (name == null || "".equals(name))
        {
            return;
        }
        this.name = name;
	}
	
	/**
	 * A class representing one part of an index.
	 *
	 */
	static class IndexEntry
	{
	    private String name;

		private int position;
		
		private boolean ascending;
		
		/**
		 * Returns the name of this entry.
		 * 
		 * @return String
		 */
		public final String getName()
		{
			return this.name != null ? this.name : "";
		}
		
		/**
		 * Sets the name of this entry.
		 * 
		 * @param name
		 */
		public final void setName(String name)
		{
		    // Same rule as Index.setName: null or empty leaves the current name in place.
		    if (name == null || "".equals(name))
            {
                return;
            }
            this.name = name;
		}
		
		/**
		 * Returns the position for this entry.
		 * 
		 * @return int
		 */
		public final int getPosition()
		{
			return this.position;
		}
		
		/**
		 * Sets the position for this entry.
		 * 
		 * @param position
		 */
		public final void setPosition(int position)
		{
			this.position = position;
		}
		
		/**
		 * Returns <code>true</code> if this entry is ascending, returns <code>false</code> otherwise.
		 * 
		 * @return boolean
		 */
		public final boolean isAscending()
		{
			return this.ascending;
		}
		
		/**
		 * Sets this entry to ascending.
		 * 
		 * @param ascending
		 */
		public final void setAscending(boolean ascending)
		{
			this.ascending = ascending;
		}
	}
}
