/*
 * Reads a table definition from r-code at a given file position. It reads a 24-byte descriptor and
 * then the field and index elements that follow it back to back. Each element reads itself, and
 * the next position is advanced by that element's size(), so size() must report the bytes each
 * read() consumed. The descriptor's name offsets are resolved later through the shared textArea.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TableElement extends AccessibleClassElement
{

	/**
	 * Six 2-byte values, 4 skipped bytes and two 4-byte offsets: 12 + 4 + 8 = 24.
	 */
	protected static final int TABLE_DESCRIPTOR_SIZE = 24;

	protected int field_count;
	protected int index_count;
	protected int table_flags;
	protected int crc_value;
	protected int is_private;
	protected int index_component_count;

	protected int before_name_offset;
	protected VariableElement[] fields;
	protected IndexElement[] indexes;

	protected TableElement(TextArea textArea, IAccessorInformation accessor)
	{
		super(textArea, accessor);
	}

	protected void read(BufferedRandomAccessFile rfile, long element_position) throws IOException
	{
		rfile.seek(element_position);

		byte[] bytes = new byte[2];

		// read the table descriptor

		rfile.read(bytes);
		// Each pair is passed to bytesToShort in reverse file order, and each 4-byte value is
		// handled the same way below.
		field_count = RCodeUtils.bytesToShort(bytes[1], bytes[0]);

		rfile.read(bytes);
		index_count = RCodeUtils.bytesToShort(bytes[1], bytes[0]);

		rfile.read(bytes);
		table_flags = RCodeUtils.bytesToShort(bytes[1], bytes[0]);

		rfile.read(bytes);
		crc_value = RCodeUtils.bytesToShort(bytes[1], bytes[0]);

		rfile.read(bytes);
		is_private = RCodeUtils.bytesToShort(bytes[1], bytes[0]);

		rfile.read(bytes);
		index_component_count = RCodeUtils.bytesToShort(bytes[1], bytes[0]);

		// read garbage
		rfile.read(new byte[4]);

		bytes = new byte[4];

		rfile.read(bytes);
		name_offset = RCodeUtils.bytesToInt(bytes[3], bytes[2], bytes[1], bytes[0]);

		rfile.read(bytes);
		before_name_offset = RCodeUtils.bytesToInt(bytes[3], bytes[2], bytes[1], bytes[0]);

		long base_variable_position = element_position + TABLE_DESCRIPTOR_SIZE;

		long variable_position = base_variable_position;

		List<VariableElement> field_list = new ArrayList<VariableElement>();
		for (int i = 0; i < field_count; i++)
		{

			// Every field gets the same accessor flags, taken from this table's isStatic() and
			// isAbstract(); the latter is always false here.
			VariableElement variable = new VariableElement(textArea, new AccessorInformation(true, false, isStatic(),
			        isAbstract()));

			variable.read(rfile, variable_position);

			field_list.add(variable);

			variable_position += variable.size();
		}

		fields = field_list.toArray(new VariableElement[field_list.size()]);

		// Indexes start directly after the last field, so fields must be read first.
		long base_index_position = variable_position;

		long index_position = base_index_position;

		List<IndexElement> index_list = new ArrayList<IndexElement>();
		for (int i = 0; i < index_count; i++)
		{

			IndexElement index = new IndexElement(textArea);

			index.read(rfile, index_position);

			index_list.add(index);

			index_position += index.size();
		}

		indexes = index_list.toArray(new IndexElement[index_list.size()]);
	}

	@Override
	public boolean isAbstract()
	{
		return false;
	}

	@Override
	protected void print()
	{
		System.out.println("Table Element ======");

		System.out.println("Table Name: " + getName());

		System.out.println("Field Count: " + getFieldCount());

		System.out.println("Index Count: " + getIndexCount());

		System.out.println("Table Flags: " + table_flags);

		System.out.println("CRC Value: " + crc_value);

		System.out.println("Index Component Count: " + index_component_count);

		System.out.println("Before Table Name: " + getBeforeTableName());

		System.out.println();

		VariableElement[] fields = getFields();
		for (VariableElement field : fields)
			field.print();

		IndexElement[] indexes = getIndexes();
		for (IndexElement index : indexes)
			index.print();
	}

	protected int getIndexCount()
	{
		return index_count;
	}

	protected int getFieldCount()
	{
		// One less than the stored count; for example, a count of 5 exposes 4 fields, and a count
		// of 0 or less exposes none.
		return (field_count > 0 ? (field_count - 1) : 0);
	}

	public String getBeforeTableName()
	{
		try
		{
			// An IOException from the text area yields null instead of propagating.
			return textArea.getString(before_name_offset);
		}
		catch (IOException e)
		{
			return null;
		}
	}

	@Override
	protected int size()
	{
		// Recomputes the read layout as descriptor plus all elements, including the field that
		// getFields leaves out.
		int size = TABLE_DESCRIPTOR_SIZE;

		for (int i = 0; i < fields.length; i++)
		{
			size += fields[i].size();
		}

		for (int i = 0; i < indexes.length; i++)
		{
			size += indexes[i].size();
		}

		return size;
	}

	public VariableElement[] getFields()
	{
		// Copies only the first getFieldCount() elements, so the last field read is never
		// returned; the internal array itself is not exposed.
		int realFieldCount = getFieldCount();
		VariableElement[] realFields = new VariableElement[realFieldCount];
		if (realFieldCount > 0)
			System.arraycopy(fields, 0, realFields, 0, realFieldCount);
		return realFields;
	}

	public IndexElement[] getIndexes()
	{
		return indexes;
	}
}
