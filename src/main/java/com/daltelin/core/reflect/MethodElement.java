package com.daltelin.core.reflect;

import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Method Element Class.
 * 
 * The body of a method or constructor element: a fixed descriptor followed by
 * one method parameter (24 bytes, see MethodParameter) per parameter.
 * Constructors are marked by the CONSTRUCTOR privilege of their element descriptor.
 *
 * <pre>
 *  short  method flags (0x0001 destructor)
 *  short  return dType (42: class type named by the return type name offset)
 *  short  parameter count
 *  short  return extent (0 none, 32769 indeterminate)
 *  4 bytes skipped
 *  long   method name offset into the text area
 *  long   return type name offset into the text area
 *  4 bytes skipped
 *  24 bytes per parameter
 * </pre>
 *  
 */
public class MethodElement extends AccessibleClassElement
{
	protected static final int METHOD_DESCRIPTOR_SIZE = 24;

	private static final int IS_DESTRUCTOR = 0x0001;

	private int method_flags;
	private int return_type;
	private int parameter_count;
	private int extent;
	private int t_name_offset;
	protected IParameter[] parameters;

	protected MethodElement(TextArea textArea, IAccessorInformation accessor)
	{
		super(textArea, accessor);
	}

	protected void read(BufferedRandomAccessFile rfile, long element_position) throws IOException
	{
		rfile.seek(element_position);

		this.method_flags = RCodeUtils.readShort(rfile);
		this.return_type = RCodeUtils.readShort(rfile);
		this.parameter_count = RCodeUtils.readShort(rfile);
		this.extent = RCodeUtils.readShort(rfile);
		rfile.read(new byte[4]);
		this.name_offset = RCodeUtils.readLong(rfile);
		this.t_name_offset = RCodeUtils.readLong(rfile);

		List<MethodParameter> parameter_list = new ArrayList<MethodParameter>();

		long parameter_position = element_position + (long)METHOD_DESCRIPTOR_SIZE;
		for (int i = 0; i < this.parameter_count; i++)
		{
			MethodParameter parameter = new MethodParameter(this.textArea, i);
			parameter.read(rfile, parameter_position);

			parameter_position += parameter.size();

			parameter_list.add(parameter);
		}

		this.parameters = parameter_list.toArray(new IParameter[parameter_list.size()]);
	}

	@Override
	protected void print()
	{
		System.out.println("Method Element ======");
		System.out.println("Method Name: " + this.getName());
		System.out.println("Return Type: " + this.getReturnType());
		System.out.println("Extent: " + this.extent);
		System.out.println("Constructor: " + this.isConstructor());
		System.out.println("Destructor: " + this.isDestructor());
		System.out.println("Parameter Count: " + this.parameter_count);
		System.out.println();
		for (int i = 0; i < this.parameters.length; i++)
		{
			((MethodParameter)this.parameters[i]).print();
		}
	}

	@Override
	protected int size()
	{
		int size = METHOD_DESCRIPTOR_SIZE;

		for (int i = 0; i < this.parameters.length; i++)
			size += ((MethodParameter)this.parameters[i]).size();

		return size;
	}

	public IParameter[] getParameters()
	{
		return this.parameters;
	}

	public IDataType getReturnType()
	{
		// type 42 is resolved through the type name
		if (this.return_type == 42)
		{
			return DataTypes.createDataType(this.getReturnTypeName());
		}
		else
		{
			return DataTypes.dTypeToDataType(this.return_type);
		}
	}

	public int getExtent()
	{
		return this.extent;
	}

	public boolean isConstructor()
	{
		return (this.accessor instanceof ElementDescriptor) && ((ElementDescriptor)this.accessor).isConstructor();
	}

	public boolean isDestructor()
	{
		return (this.method_flags & IS_DESTRUCTOR) != 0;
	}

	public boolean isFinal()
	{
		return (this.accessor instanceof ElementDescriptor) && ((ElementDescriptor)this.accessor).isFinal();
	}

	protected String getReturnTypeName()
	{
		if (this.t_name_offset > 0 && this.textArea != null)
		{
			try
			{
				return this.textArea.getString(this.t_name_offset);
			}
			catch (IOException ignore) { }
		}

		return null;
	}
}
