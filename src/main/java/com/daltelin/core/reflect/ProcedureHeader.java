/*
 * Reads one procedure's fixed-layout header record from a file and answers questions about it.
 * read() fills the protected fields in the exact order they are stored. The flag tests,
 * getReturnType and print() work only on values already read, so read() must run first. Until then
 * every field is zero, and each flag test returns false.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

public class ProcedureHeader {

	// flag constants
	private static final int PRIVATE = 0x01;
	private static final int PROTOTYPE = 0x02;
	private static final int PUBLIC = 0x04;
	private static final int PROTECTED = 0x08;
	private static final int CONSTRUCTOR = 0x10;
	private static final int HASSIGNATURE = 0x20;
	private static final int STATIC = 0x40;
	private static final int PROPERTY_ACCESSOR = 0x80;

	protected int next_procedure_offset; 
	protected int	procedure_name_offset;
	protected int	receive_parameter_offset;
	protected int	block_zero_offset;
	protected int	undo_ci_action_offset;
	protected int	noundo_ci_action_offset;
	protected int	ci_num_undo;
	protected int	ci_num_noundo;
	protected int	procedure_id; 
	protected int	buffer_count; 
	protected int	frame_count;
	protected int	sort_structure_count;
	protected int	frame_list_descriptor_offset;
	protected int	sort_table_offset;
	protected int	menu_count;
	protected int	query_count;
	protected int	menus_offset;
	protected int	querys_offset;
	protected int	dll_header_offset;
	protected int	procedure_type;
	protected int	return_type;
	protected int	function_id; 
	protected int	buffers_offset;
	protected int	caps_name_offset;
	protected int	name_length;
	protected int	flags;
	protected int	datasets_count;
	protected int	datasources_count;
	protected int	datasets_offset;
	protected int	datasources_offset;
	protected int	attribute_element_index;

	protected ProcedureHeader(){

	}
	
	/**
	 * Seeks to the given absolute position and reads each field sequentially, so the order of the
	 * reads below must match the stored layout exactly. Reordering, adding or dropping a read
	 * shifts every later field. Counts and ids come from readShort, procedure_type, return_type
	 * and flags from readByte, and the offsets from readLong.
	 */
	protected void read(BufferedRandomAccessFile rfile, long procedure_header_position) throws IOException{
		rfile.seek(procedure_header_position);
		this.next_procedure_offset = RCodeUtils.readLong(rfile);
		this.procedure_name_offset = RCodeUtils.readLong(rfile);
		this.receive_parameter_offset = RCodeUtils.readLong(rfile);
		this.block_zero_offset = RCodeUtils.readLong(rfile);
		this.undo_ci_action_offset = RCodeUtils.readLong(rfile);
		this.noundo_ci_action_offset = RCodeUtils.readLong(rfile);
		this.ci_num_undo = RCodeUtils.readShort(rfile);
		this.ci_num_noundo = RCodeUtils.readShort(rfile);
		this.procedure_id = RCodeUtils.readShort(rfile); 
		this.buffer_count = RCodeUtils.readShort(rfile); 
		this.frame_count = RCodeUtils.readShort(rfile);
		this.sort_structure_count = RCodeUtils.readShort(rfile);
		this.frame_list_descriptor_offset = RCodeUtils.readLong(rfile);
		this.sort_table_offset = RCodeUtils.readLong(rfile);
		this.menu_count = RCodeUtils.readShort(rfile);
		this.query_count = RCodeUtils.readShort(rfile);
		this.menus_offset = RCodeUtils.readLong(rfile);
		this.querys_offset = RCodeUtils.readLong(rfile);
		this.dll_header_offset = RCodeUtils.readLong(rfile);
		this.procedure_type = RCodeUtils.readByte(rfile);
		this.return_type = RCodeUtils.readByte(rfile);
		this.function_id = RCodeUtils.readShort(rfile); 
		this.buffers_offset = RCodeUtils.readLong(rfile);
		this.caps_name_offset = RCodeUtils.readLong(rfile);
		this.name_length = RCodeUtils.readShort(rfile);
		this.flags = RCodeUtils.readByte(rfile);
		// Skips the single padding byte after flags so that datasets_count is read from the right
		// place.
		rfile.read(new byte[1]);// 4-byte align
		this.datasets_count = RCodeUtils.readShort(rfile);
		this.datasources_count = RCodeUtils.readShort(rfile);
		this.datasets_offset = RCodeUtils.readLong(rfile);
		this.datasources_offset = RCodeUtils.readLong(rfile);
		this.attribute_element_index = RCodeUtils.readShort(rfile);
	}
	
	/**
	 * Writes a human-readable summary to standard output. It shows the raw procedure_type number
	 * and the decoded return type, but not the offsets.
	 */
	protected void print() {
		System.out.println("Procedure Header =======");
		System.out.println("Private: " + isPrivate()); 
		System.out.println("Protected: " + isProtected());
		System.out.println("Prototype: " + isPrototype());
		System.out.println("Static: " + isStatic());
		System.out.println("Procedure Type: " + this.procedure_type);
		System.out.println("Return Type: " + getReturnType());
		System.out.println("Datasources Count: " + this.datasources_count);
		System.out.println("Datasets Count: " + this.datasets_count);
		System.out.println("Frame Count: " + this.frame_count);
		System.out.println("Query Count: " + this.query_count);
		System.out.println("Buffer Count: " + this.buffer_count);
		System.out.println("Menu Count: " + this.menu_count);
		System.out.println();
	}
	
	/**
	 * Each of the flag tests below masks flags with one bit constant and returns true when that
	 * bit is set, independent of the other bits.
	 */
	public boolean isPrivate(){
		return (this.flags & PRIVATE) != 0 ? true : false;
	}
	
	public boolean isPrototype(){
		return (this.flags & PROTOTYPE) != 0 ? true : false;
	}
	
	public boolean isPublic(){
		return (this.flags & PUBLIC) != 0 ? true : false;
	}
	
	public boolean isProtected(){
		return (this.flags & PROTECTED) != 0 ? true : false;
	}
	
	public boolean isConstructor(){
		return (this.flags & CONSTRUCTOR) != 0 ? true : false;
	}
	
	public boolean hasSignature(){
		return (this.flags & HASSIGNATURE) != 0 ? true : false;
	}
	
	public boolean isStatic(){
		return (this.flags & STATIC) != 0 ? true : false;
	}
	
	public boolean isPropertyAccessor(){
		return ((this.flags & PROPERTY_ACCESSOR) != 0) ? true : false;
	}
	
	/**
	 * Converts the raw return_type byte into a data type object through DataTypes; the raw number
	 * itself is not exposed.
	 */
	public IDataType getReturnType(){
		return DataTypes.dTypeToDataType(this.return_type);
	}

	/**
	 * Returns the raw procedure_type byte exactly as read, with no mapping applied.
	 */
	public int getProcedureType() {
		return this.procedure_type;
	}

}
