/*
 * Reads one query element of an Rcode segment at a given file position: a fixed 24-byte header
 * followed by one 4-byte name offset per buffer. read must run first; size, print and
 * getBufferNames all depend on buffer_count and buffer_name_offsets, which it fills. Names are
 * resolved later through the shared text area.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

/**
 * Represents a query element from an Rcode segment.
 */

public class QueryElement extends AccessibleClassElement
{
	protected static final int QUERY_DESCRIPTOR_SIZE = 24;

	protected int buffer_count;               /* USHORT */
	protected int is_private;                 /* USHORT */
	protected int cache_size;                 /* USHORT */
	protected int query_flag;                 /* USHORT */
	protected int crc_value;                  /* USHORT */
	protected int[] buffer_name_offsets;

	protected QueryElement(TextArea textArea, IAccessorInformation accessor) {
		super(textArea, accessor);
	}

	/**
	 *
	 * @param rfile
	 * @param element_position
	 * @throws IOException
	 */

	protected void read(BufferedRandomAccessFile rfile, long element_position) throws IOException
	{
		// Each 2-byte field's two bytes are passed to bytesToShort in reverse of the order they
		// were read; the five fields take bytes 0 to 9 of the header.
		rfile.seek(element_position);

		byte[] b = new byte[2];

		rfile.read(b);
		buffer_count = RCodeUtils.bytesToShort(b[1], b[0]);

		rfile.read(b);
		is_private = RCodeUtils.bytesToShort(b[1], b[0]);

		rfile.read(b);
		cache_size = RCodeUtils.bytesToShort(b[1], b[0]);

		rfile.read(b);
		query_flag = RCodeUtils.bytesToShort(b[1], b[0]);

		rfile.read(b);
		crc_value = RCodeUtils.bytesToShort(b[1], b[0]);

		rfile.read(new byte[6]); // UNUSED 6 bytes (4byte aligned)

		b = new byte[4];

		rfile.read(b);
		// After the six skipped bytes this offset sits at bytes 16 to 19, so only 20 of the 24
		// header bytes are read.
		name_offset = RCodeUtils.bytesToInt(b[3], b[2], b[1], b[0]);

		long base_buffer_position = element_position + QUERY_DESCRIPTOR_SIZE;

		buffer_name_offsets = new int[buffer_count];

		// The explicit seek skips header bytes 20 to 23 before the buffer name offsets.
		rfile.seek(base_buffer_position);

		for(int i = 0; i < buffer_count; i++) {
			rfile.read(b);
			buffer_name_offsets[i] = RCodeUtils.bytesToInt(b[3], b[2], b[1], b[0]);
		}
	}

	@Override
	protected void print()
	{
		System.out.println("Query Element ======");

		System.out.println("Buffer Count: " + buffer_count);
		System.out.println("Is Private: "   + is_private);
		System.out.println("Cache Size: "   + cache_size);
		System.out.println("Query Flag: "   + query_flag);
		System.out.println("CRC Value: "    + crc_value);

		String[] bufferNames = getBufferNames();
		System.out.print("Query Buffer Names: ");
		for(int i=0; i < bufferNames.length; i++)
			System.out.print(bufferNames[i]);
		System.out.println();

		System.out.println();
	}

	@Override
	protected int size()
	{
		int size = QUERY_DESCRIPTOR_SIZE;
		// Each buffer adds a 4-byte name offset, so an element with 3 buffers spans 24 + 12 = 36
		// bytes.
		size += 4 * buffer_count;
		return size;
	}

	public String[] getBufferNames()
	{
		String[] names = new String[buffer_count];
		for(int i=0; i < buffer_name_offsets.length; i++) {
			try {
				names[i] = textArea.getString(buffer_name_offsets[i]);
			} catch (IOException e) {
				// One failed lookup discards any names already resolved and yields an empty array
				// rather than a partial one.
				return new String[0];
			}
		}
		return names;
	}
}
