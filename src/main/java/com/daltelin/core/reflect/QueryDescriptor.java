package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

/**
 * Represents a query segment from an Rcode file.
 */

public class QueryDescriptor
{
	/**
	 * Fixed on-disk length of one descriptor: 4+2+1+1+4+2+2+4+4+4+2+2+4 = 36 bytes. This is what
	 * read() walks through and what size() always reports.
	 */
	private static final int QUERY_DESCRIPTOR_SIZE = 36; /* in bytes */

	/**
	 * Bit masks over query_flags. Only one byte is read into it, so these eight bits are all it
	 * can carry.
	 */
	private static final int BORROWED = 0x01;
	private static final int OLD_SHARED = 0x02;
	private static final int NEW_SHARED = 0x04;
	private static final int LOCAL = 0x08;
	private static final int SCROLLING = 0x10;
	private static final int INHERITED = 0x20;
	private static final int PROTECTED = 0x40;
	private static final int HEI_REF = 0x80;

	private final long query_position;
	private final Segment segment;

	private int name_offset;
	private int query_id;                            /* UINT         2 */
	private int query_flags;                         /* UINT         1 */
	private int num_buffers;                         /* UINT         1 */
	private int buffers_offset;
	private int cache_size;                          /* UINT         2 */
	private int sql_sub_query;
	private int sql_rvc_plan;
	private int field_list_offset;
	private int attribute_element_index;             /* UINT         2 */
	private int crc_value;                           /* UINT         2 */

	/**
	 * Constructor
	 * @param segment
	 * @param query_position
	 */

	protected QueryDescriptor(Segment segment, long query_position)
	{
		this.segment  = segment;
		this.query_position = query_position;
	}

	/**
	 * Read this entry
	 *
	 * @param rfile
	 * @throws IOException
	 */

	protected void read(BufferedRandomAccessFile rfile) throws IOException
	{
		// Seek to the absolute position so read() does not depend on where the file pointer was
		// left.
		rfile.seek(query_position);

		name_offset                    = RCodeUtils.readLong(rfile);
		query_id                       = RCodeUtils.readShort(rfile);
		query_flags                    = RCodeUtils.readByte(rfile);
		num_buffers                    = RCodeUtils.readByte(rfile);
		buffers_offset                 = RCodeUtils.readLong(rfile);
		cache_size                     = RCodeUtils.readShort(rfile);
		// The padding bytes are consumed and discarded so that the following fields line up.
		// Dropping this read shifts every later field by 2.
		rfile.read(new byte[2]); // UNUSED 2 bytes (4byte aligned)
		sql_sub_query                  = RCodeUtils.readLong(rfile);
		sql_rvc_plan                   = RCodeUtils.readLong(rfile);
		field_list_offset              = RCodeUtils.readLong(rfile);
		attribute_element_index        = RCodeUtils.readShort(rfile);
		crc_value                      = RCodeUtils.readShort(rfile);
		rfile.read(new byte[4]); // UNUSED 4 bytes
	}

	protected void print()
	{
		System.out.println("Query Descriptor ============");

		System.out.println("Name: " + getName());
		System.out.println("Scrolling: " + isScrolling());
		System.out.println("Shared: " + isShared());
		System.out.println("New Shared: " + isNewShared());
		System.out.println();
	}

	public String getName()
	{
		try {
			// Returns null when the text area cannot be read, and print() then shows "null".
			return getTextArea().getString(name_offset);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Return the position of this QueryDescriptor in the file
	 * @return
	 */
	protected long getPosition()
	{
		return query_position;
	}

	/**
	 * get the name TextArea
	 * @return
	 */

	private TextArea getTextArea()
	{
		return segment.getTextArea();
	}

	protected int size()
	{
		return QUERY_DESCRIPTOR_SIZE;
	}

	/**
	 * Check whether the new shared flag is set
	 *
	 * @return
	 */

	public boolean isNewShared()
	{
		if((query_flags & NEW_SHARED) != 0) return true;
		return false;
	}

	/**
	 * Check whether the shared flag is set
	 *
	 * @return
	 */

	public boolean isShared()
	{
		// Checks OLD_SHARED only. NEW_SHARED is a separate bit, so both methods can return true
		// for the same query.
		if((query_flags & OLD_SHARED) != 0) return true;
		return false;
	}

	/**
	 * Check to see if this query is scrolling
	 *
	 * @return
	 */

	public boolean isScrolling()
	{
		if((query_flags & SCROLLING) != 0) return true;
		return false;
	}

}
