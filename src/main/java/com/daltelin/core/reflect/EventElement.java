/*
 * Decodes one event descriptor from the binary file. read seeks to the given position and takes a
 * fixed header of flags, a return type code, a parameter count and three name offsets. It then
 * reads the parameter records packed right after that header, each one starting where the previous
 * one ends. Names are fetched from the shared text area by offset only when a getter asks for
 * them. size reports the header plus parameter bytes, and print writes the decoded values to
 * standard output.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EventElement extends AccessibleClassElement
{   
	/**
	 * The header fields read below add up to this when readShort takes two bytes and readLong
	 * four: 3 x 2 + 6 skipped + 3 x 4 = 24.
	 */
	protected static final int EVENT_DESCRIPTOR_SIZE = 24;
	private int event_flags;
	private int return_type;
	private int parameter_count;
	private int t_name_offset;
	private int delegate_name_offset;
	protected IParameter[] parameters;
	
   /**
    * Used to store event information. 
    */
	protected EventElement(TextArea textArea, IAccessorInformation accessor)
	{
		super(textArea, accessor);
	}
	
	protected void read(BufferedRandomAccessFile rfile, long element_position) throws IOException
	{
   	rfile.seek(element_position);
   	
      this.event_flags = RCodeUtils.readShort(rfile);
      this.return_type = RCodeUtils.readShort(rfile);
      this.parameter_count = RCodeUtils.readShort(rfile);
      rfile.read(new byte[6]);
      this.name_offset = RCodeUtils.readLong(rfile);
      this.t_name_offset = RCodeUtils.readLong(rfile);
      this.delegate_name_offset = RCodeUtils.readLong(rfile);
      
     	List<MethodParameter> parameter_list = new ArrayList<MethodParameter>();

     	long parameter_base_position = element_position + (long)EVENT_DESCRIPTOR_SIZE;
      
     	// read the parameters from the table
     	long parameter_position = parameter_base_position;
     	for (int i = 0; i < this.parameter_count; i++)
     	{
     		MethodParameter parameter = new MethodParameter(this.textArea, i);
     		parameter.read(rfile, parameter_position);
     		
     		// Advances by the size this parameter reports, so the next record is read where this
     		// one ends.
     		parameter_position += parameter.size();
     		
     		parameter_list.add(parameter);
     	}
     	
     	this.parameters = parameter_list.toArray(new IParameter[parameter_list.size()]);	   	
	}
	
   @Override
   protected void print()
   {
      System.out.println("Event Element ======");
      System.out.println("Event Name: " + this.getName());
      System.out.println("Return Type: " + this.getReturnType());
      System.out.println("Parameter Count: " + parameter_count);
      System.out.println("Delegate Name: " + this.getDelegateName());
      System.out.println();
      // read must run first, because parameters is null until then. The cast holds because read
      // stores only MethodParameter objects.
      for (int i = 0;i < this.parameters.length; i++)
      {
         ((MethodParameter)this.parameters[i]).print();
      }
   }

	public IParameter[] getParameters()
	{
		return this.parameters;
	}

	@Override
	protected int size()
	{
		// For example, two parameters reporting 16 and 20 bytes give 24 + 16 + 20 = 60.
		int size = EVENT_DESCRIPTOR_SIZE;
		
		for (int i = 0; i < this.parameters.length; i++)
			size += ((MethodParameter)this.parameters[i]).size();
	
		return size;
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
	   
	public String getDelegateName()
	{
		// A zero or negative offset, a missing text area or a failed lookup all give null.
		if (this.delegate_name_offset > 0 && this.textArea != null)
		{
			try	{ return this.textArea.getString(this.delegate_name_offset); }
			catch (IOException e) { /* ignore */	}
		}	
		return null;
	}
	
	protected String getReturnTypeName()
	{
		if (this.name_offset > 0 && this.textArea != null)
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
