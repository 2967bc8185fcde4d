package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

/**
 * An element of a <code>TextArea</code> containing the IndexComponent.
 */
public class IndexComponentElement extends OO4GLClassElement
{

	/** 8 bytes */
	protected static final int INDEX_COMPONENT_DESCRIPTOR_SIZE = 8;

	/** The ascending/descending indicator. */
	protected int ascending;
	/** The component flags. */
	protected int component_flags;
	/** The field_position. */
	protected int field_position;

	/**
	 * Instantiates a new index component.
	 *
	 * @param textArea the <code>TextArea</code> containing this index component.
	 */
	protected IndexComponentElement(final TextArea textArea)
	{
		super(textArea);
	}

	/**
	 * Reads the index components from the RandomAccessFile.
	 * @param rfile the RandomAccessFile to read from
	 * @param element_position the file position to read from
	 * @throws IOException if an I/O error occurs or an EOF is reached
	 */
	protected void read(final BufferedRandomAccessFile rfile, final long element_position) throws IOException
	{
		// The layout is one byte of ascending marker, one byte of flags, a two-byte field position
		// and four filler bytes. That makes 8 bytes in all, matching
		// INDEX_COMPONENT_DESCRIPTOR_SIZE.
		rfile.seek(element_position);
		this.ascending = RCodeUtils.readByte(rfile);
		this.component_flags = RCodeUtils.readByte(rfile);
		this.field_position = RCodeUtils.readShort(rfile);
		// The filler is read so that the whole descriptor is consumed.
		final byte _filler_[] = new byte[4];				// filler
		rfile.read(_filler_);
	}

	@Override
	protected void print()
	{
		System.out.println("Index Component ========");
		System.out.println("Component Flags: " + this.component_flags);
		System.out.println("Field Position: " + getFieldPosition());
		System.out.println("Ascending: " + getAscending());
		System.out.println("Descending: " + getDescending());
		System.out.println();
	}

	@Override
	protected int size()
	{
		// This must stay equal to the bytes consumed by read; change both together.
		return INDEX_COMPONENT_DESCRIPTOR_SIZE;
	}

	/**
	 * Returns the field position.
	 * @return the field position.
	 */
	public int getFieldPosition() 
	{
		return this.field_position;
	}

	/**
	 * Returns whether this is an ascending index.
	 * @return true if the index is ascending.
	 */
	public boolean getAscending() 
	{
		// Any marker other than 'i' or 'j' makes both getAscending and getDescending return false.
		if ( this.ascending == 'i' )		// ascending
			return true;
		else
			return false;
	}

	/**
	 * Returns whether this is a descending index.
	 * @return true if the index is descending.
	 */
	public boolean getDescending() 
	{
		if ( this.ascending == 'j' )		// descending
			return true;
		else
			return false;
	}

}
