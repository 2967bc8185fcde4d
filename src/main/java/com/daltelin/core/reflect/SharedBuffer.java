/*
 * Reads one shared temp-table or buffer descriptor from a file position. Its name strings are
 * resolved on demand through the TextArea passed at construction. read must run before getName,
 * getBufferName or print, since until then the offsets are still zero. size reports the fixed
 * descriptor length of 18.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

//1 shared temp-table or buffer
public class SharedBuffer {
	//constants
	private static final int SHARED_BUFFER_DESCRIPTOR_SIZE = 18;
	//descriptor fields
	protected int next_shared_buffer_offset;
	protected int name_offset;
	protected int db_index;
	protected int buffer_name_offset;
	protected int temp_table_buffer_offset;
	//private variables
	private TextArea textArea;

	protected SharedBuffer(TextArea textArea){
		super();		
	    this.textArea = textArea;
	}
    
	protected void read(BufferedRandomAccessFile rfile, long shared_buffer_position) 
		throws IOException{
		rfile.seek(shared_buffer_position);
		next_shared_buffer_offset = RCodeUtils.readLong(rfile);
		name_offset = RCodeUtils.readLong(rfile);
		db_index = RCodeUtils.readByte(rfile);
		// One byte after the database index is read and discarded so that the buffer name offset
		// starts at the next field.
		rfile.read(new byte[1]);
		buffer_name_offset = RCodeUtils.readLong(rfile);
		temp_table_buffer_offset = RCodeUtils.readLong(rfile);
	}
	
	protected void print(){
		System.out.println("Shared Buffer ========");
		System.out.println("Buffer Name: "+getBufferName());
		System.out.println("Name: "+getName());
		System.out.println();
	}
	
	protected int size(){
		return SHARED_BUFFER_DESCRIPTOR_SIZE;
	}
	
	/**
	 * Returns null if the text area throws an IOException for name_offset.
	 */
	public String getName(){
		try{
			return textArea.getString(name_offset);			
		}catch(IOException ioe){
			return null;
		}
	}
	
	public String getBufferName(){
		try{
			return textArea.getString(buffer_name_offset);			
		}catch(IOException ioe){
			return null;
		}
	}
}
