/*
 * Reads one program variable record from a given position and resolves the variable's name from a
 * shared TextArea when requested. The record holds the offset of the next variable, the name and
 * initial-value offsets, the record position, extent, data type, no-undo flag and type index.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

public class ProgramVariable {

	protected int next_variable_offset;
	protected int name_offset;
	protected int record_position;
	protected int extent;
	protected int initial_offset;
	protected int data_type;
	protected boolean no_undo;
	protected int type_index;

	private TextArea textArea;

	protected ProgramVariable(TextArea textArea){
		this.textArea = textArea;
	}

	/**
	 * Reads the fields in stored order from the given absolute position; changing the order
	 * misreads every later field.
	 */
	protected void read(BufferedRandomAccessFile rfile, long variable_position) throws IOException{

		rfile.seek(variable_position);
		this.next_variable_offset = RCodeUtils.readLong(rfile);
		this.name_offset = RCodeUtils.readLong(rfile);
		this.record_position = RCodeUtils.readShort(rfile);
		this.extent = RCodeUtils.readShort(rfile);
		this.initial_offset = RCodeUtils.readLong(rfile);
		this.data_type = RCodeUtils.readByte(rfile);
		// Only a byte value of exactly 1 counts as no-undo; for example, 0 or 2 both give false.
		this.no_undo = (RCodeUtils.readByte(rfile) == 1);
		this.type_index = RCodeUtils.readShort(rfile);
	}

	/**
	 * The data type, initial-value offset and next-variable offset are read but not printed.
	 */
	protected void print(){
		System.out.println("Program Variable =======");
		System.out.println("Variable Name: " + this.getName());
		System.out.println("Record Position: " + this.record_position);
		System.out.println("Extent: " + this.extent);
		System.out.println("No-Undo: " + String.valueOf(this.no_undo));
		System.out.println("Class Type Index: " + this.type_index);
		System.out.println();
	}

	/**
	 * Looks up the name in the TextArea each time it is called; an IOException yields null.
	 */
	public String getName(){
		try{
			return this.textArea.getString(this.name_offset);
		}catch(IOException e){
			return null;
		}
	}

}
