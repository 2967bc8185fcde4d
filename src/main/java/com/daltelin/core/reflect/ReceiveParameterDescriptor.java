/*
 * Describes one received procedure or method parameter stored in the r-code. read() seeks to a
 * position and fills the raw descriptor fields in on-disk order. Name, data type and extent come
 * from a ParameterDescriptor, which must be attached with setParameter before getName,
 * getDataType, getExtent, isClassDataType or print is called. Strings such as the buffer label are
 * looked up lazily in the text area of the owning RCodeBlock.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.ParameterType;
import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

//1 procedure/method parameter
public class ReceiveParameterDescriptor implements IParameter{
	//flags
	private static final int INPUT_VAR 			              = 0x00000001;
	private static final int OUTPUT_VAR 			          = 0x00000002;
	private static final int INPUT_OUTPUT_VAR 		          = 0x00000004;
	private static final int BUFFER_PARAMETER                 = 0x00000008;
	private static final int RETURN_PARAM 					  = 0x00000010;
	private static final int DATASET_VAR					  = 0x00000010;
	private static final int TEMP_TABLE_PARAM 				  = 0x00000020;
	private static final int TEMP_TABLE_APPEND 				  = 0x00000040;
	private static final int HANDLE_PARAM 					  = 0x00000080;
	private static final int USER_OBJECT 					  = 0x00000100;
	//fields
	protected int next_parameter_offset;
	private int buffer_label_offset;
	private int parameter_type;
	private int dll_handle;
	protected int descriptor_offset;
	private int dll_data_type;	
	private int return_parameter_type;
	private int type_index;	
	private int extensionFlag;
	private RCodeBlock rcodeBlock;
	private ParameterDescriptor parameter;
	
	/**
	 * The block supplies both the text area for label lookups and the type reference table used by
	 * getDataType.
	 */
	protected ReceiveParameterDescriptor(RCodeBlock rcodeBlock){
		super();		
		this.rcodeBlock = rcodeBlock;		
	}
	
	/**
	 * Each value is read one after another from parameter_position, so the order of these reads
	 * must match the descriptor layout exactly.
	 */
	protected void read(BufferedRandomAccessFile rfile, long parameter_position)throws IOException{
		rfile.seek(parameter_position);
		//start reading data
		next_parameter_offset = RCodeUtils.readLong(rfile);
		buffer_label_offset = RCodeUtils.readLong(rfile);
		parameter_type = RCodeUtils.readLong(rfile);
		dll_handle = RCodeUtils.readByte(rfile);
		//skip reserved bytes
		rfile.read(new byte[3]);
		descriptor_offset = RCodeUtils.readLong(rfile);
		dll_data_type = RCodeUtils.readByte(rfile);
		return_parameter_type = RCodeUtils.readByte(rfile);
		type_index = RCodeUtils.readShort(rfile);
		extensionFlag = RCodeUtils.readShort(rfile);				
	}
	
	protected void print(){
		System.out.println("Receive Parameter Descriptor");
		System.out.println("Buffer Name: "+getBufferLabel());
		System.out.println("Mode: "+getMode());
		System.out.println("Descriptor Offset: "+descriptor_offset);
		System.out.println("Name: "+getName());
		System.out.println("Return Type: "+getDataType());
		System.out.println("Extent: "+getExtent());
		System.out.println();
	}
	
	/**
	 * <pre>
	 * Gets the buffer label.
	 * </pre>
	 * @return		
	 * The buffer label or null if it cannot be read.
	 */
	public String getBufferLabel(){
		// An IOException from the text area is turned into a null result instead of being thrown.
		try{
			return getTextArea().getString(buffer_label_offset);			
		}catch(IOException ioe){
			return null;
		}
	}
	
	public String getName(){
		return parameter.getName();
	}
	
	protected TextArea getTextArea(){
		return rcodeBlock.getTextArea();
	}
	
	public String getDataType(){
		// Code 0x2a (42, the value isClassDataType tests) names a class type, which is taken from
		// the block's type references at type_index. Any other code is mapped to its ABL name
		// through DataTypes.
		int dataType = parameter.getDataType();
		if(0x2a == dataType)
			return rcodeBlock.getTypeReferences()[type_index].getName();
		else
			return DataTypes.dTypeToDataType(dataType).getABLName(true);
	}
	
	public int getExtent(){
		return parameter.getExtent();
	}
	
	/**
	 * The bits are tested in the order INPUT, OUTPUT, INPUT-OUTPUT, so the first set bit wins. For
	 * example, parameter_type 0x3 gives "INPUT". The result is null when none of the 0x1, 0x2 and
	 * 0x4 bits is set.
	 */
	public String getMode(){
		if ((parameter_type & INPUT_VAR) != 0)
        	return "INPUT";
        else if ((parameter_type & OUTPUT_VAR) != 0)
        	return "OUTPUT";        	
        else if ((parameter_type & INPUT_OUTPUT_VAR) != 0)
        	return "INPUT-OUTPUT";
        else
        	return null;
	}
	
	protected void setParameter(ParameterDescriptor parameter){
		this.parameter = parameter;
	}

	public boolean isClassDataType() {
		int dataType = parameter.getDataType();
		if (dataType == 42 )
			return true;
		else
			return false;
	}
	
	/**
	 * Always reports VARIABLE, whatever flags parameter_type holds.
	 */
	public ParameterType getParameterType(){
		return ParameterType.VARIABLE;
	}
}
