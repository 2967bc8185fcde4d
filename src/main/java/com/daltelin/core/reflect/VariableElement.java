package com.daltelin.core.reflect;

import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

/**
 * 
 * Variable Element Class.
 * 
 * The body of a variable element, also used for each field of a temp-table.
 *
 * <pre>
 *  short  dType (42: class type named by the type name offset)
 *  short  extent (0 none, 32769 indeterminate)
 *  4 bytes skipped
 *  long   variable name offset into the text area
 *  long   type name offset into the text area
 * </pre>
 *  
 */
public class VariableElement extends AccessibleClassElement
{
	protected static final int VARIABLE_DESCRIPTOR_SIZE = 16;

	protected int data_type;
	protected int extent;
	protected int t_name_offset;

	protected VariableElement(TextArea textArea, IAccessorInformation accessor)
	{
		super(textArea, accessor);
	}

	protected void read(BufferedRandomAccessFile rfile, long element_position) throws IOException
	{
		rfile.seek(element_position);

		this.data_type = RCodeUtils.readShort(rfile);
		this.extent = RCodeUtils.readShort(rfile);
		rfile.read(new byte[4]);
		this.name_offset = RCodeUtils.readLong(rfile);
		this.t_name_offset = RCodeUtils.readLong(rfile);
	}

	@Override
	protected void print()
	{
		System.out.println("Variable Element ======");
		System.out.println("Variable Name: " + this.getName());
		System.out.println("Data Type: " + this.getDataType());
		System.out.println("Extent: " + this.extent);
		System.out.println();
	}

	@Override
	protected int size()
	{
		return VARIABLE_DESCRIPTOR_SIZE;
	}

	public IDataType getDataType()
	{
		// type 42 is resolved through the type name
		if (this.data_type == 42)
		{
			try
			{
				return DataTypes.createDataType(this.textArea.getString(this.t_name_offset));
			}
			catch (IOException e)
			{
				return DataTypes.UNKNOWN;
			}
		}
		return DataTypes.dTypeToDataType(this.data_type);
	}

	public int getExtent()
	{
		return this.extent;
	}
}
