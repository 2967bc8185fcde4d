/*
 * Reads one data source descriptor record from an r-code file at a given position and keeps its
 * raw offsets, ids and flag bytes. The name and key field list are then resolved as strings
 * through the segment's text area, and the query is found by indexing the owning procedure's query
 * array. read must run before any getter, because the getters work only from the values it stores.
 * print writes a short summary to standard output.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

public class DatasourceDescriptor {
	
	/**
	 * Record length reported by size(); read does not consult it and advances by whatever its own
	 * reads consume.
	 */
	private static final int DATASOURCE_DESCRIPTOR_SIZE = 32;
	
	/**
	 * Bit masks for the flag bytes; isShared tests OLD_SHARED and isNewShared tests NEW_SHARED,
	 * both against sourceFlag1.
	 */
	private static final int BORROWED = 0x01;
	private static final int OLD_SHARED = 0x02;
	private static final int NEW_SHARED = 0x04;
	private static final int LOCAL = 0x08;
	
	private static final int INHERITED = 0x20;
	private static final int PROTECTED = 0x40;
	private static final int HIERARCHY_REF = 0x80;
	
	private static final int STATIC = 0x100;
	
	private int datasource_id;
	private int name_offset;
	private int buffer_count;
	private int source_buffers_offset;
	private int sourceFlag1;
	private int sourceFlag2;
	private int source_query_id;
	private int attribute_element_index;
	private int source_crc_value;
	private int key_component_fields_offset;
	private final IProcedure procedure;
	private final Segment segment;
	
	protected DatasourceDescriptor(IProcedure procedure, Segment segment) {
		this.procedure = procedure;
		this.segment = segment;
	}
	
	/**
	 * Fields are read strictly in on-disk order with reserved gaps skipped, so adding, removing or
	 * resizing any read shifts every field after it.
	 */
	protected void read (BufferedRandomAccessFile rfile, long dataset_descriptor_position) throws IOException {

		// first we set the file pointer correctly
		rfile.seek(dataset_descriptor_position);
		
		datasource_id = RCodeUtils.readShort(rfile);

		// skip over reserved word in between
		rfile.read(new byte[2]);

		name_offset = RCodeUtils.readLong(rfile);
		buffer_count = RCodeUtils.readShort(rfile);

		// skip over reserved word in between
		rfile.read(new byte[2]);

		source_buffers_offset = RCodeUtils.readLong(rfile);

		sourceFlag1 = RCodeUtils.readByte(rfile);
		sourceFlag2 = RCodeUtils.readByte(rfile);
		
		// A negative id marks a data source with no query; getQuery relies on this.
		source_query_id = RCodeUtils.readShort(rfile);
		attribute_element_index = RCodeUtils.readShort(rfile);
		source_crc_value = RCodeUtils.readShort(rfile);
		
		// skip over reserved bytes in between
		rfile.read(new byte[4]);
		
		key_component_fields_offset = RCodeUtils.readLong(rfile);
	}
	
	protected void print () {
		
		System.out.println("Datasource Descriptor =======");
		System.out.println("Name: " + getName());
		if (getQuery() != null)
			System.out.println("Query: " + getQuery().getName());
		System.out.println("Key Fields: " + getKeyComponentFields());
		System.out.println();
	}
	
	protected int size () {
		
		return DATASOURCE_DESCRIPTOR_SIZE;
	}

	/**
	 * Returns null rather than throwing when the text area lookup fails.
	 */
	public String getName () {
		
		try {
			return getTextArea().getString(name_offset);
		} catch (IOException e){
			return null;
		}
	}

	/**
	 * Same lookup as getName but through the key field offset; null on an IOException.
	 */
	public String getKeyComponentFields() {

		try {
			return getTextArea().getString(key_component_fields_offset);
		} catch (IOException e){
			return null;
		}
	}

	public QueryDescriptor getQuery () {
		// For example, source_query_id 2 returns the third entry of procedure.getQueries(), while
		// -1 returns null.
		if (source_query_id > -1) {
			return procedure.getQueries()[source_query_id];
		} else {
			return null;
		}
	}

	private TextArea getTextArea() {
		return segment.getTextArea();
	}

    /**
     * True when the NEW_SHARED bit (0x04) is set, e.g. sourceFlag1 0x06 gives true here and in
     * isShared.
     */
    public boolean isNewShared()
    {
    	if ((sourceFlag1 & NEW_SHARED) != 0)
    		return true;
        return false;
    }

    public boolean isShared()
    {
    	if ((sourceFlag1 & OLD_SHARED) != 0)
    		return true;
        return false;
    }

}
