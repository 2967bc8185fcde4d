/*
 * Reads one shared frame descriptor at a given position and exposes its name and its sharing kind.
 * The name is looked up in the TextArea supplied at construction only when it is requested.
 * share_type is compared with SHARED (1) and NEW_SHARED (2); any other value makes both isShared
 * and isNewShared return false. read must be called first, or the name offset and share type stay
 * zero.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

//1 shared frames in the r-code
public class SharedFrame {
	//constants
	private static final int SHARED = 1;
	private static final int NEW_SHARED = 2;
	//fields
	private TextArea textArea;
	protected int next_shared_frame_offset;
	private int name_offset;
	protected int frame_segment_offset;
	protected int frame_block_check;
	protected int frame_block_length;
	protected int procedure_frame_array_index;
	protected int share_type;
	
	protected SharedFrame(TextArea textArea){
		super();		
		this.textArea = textArea;
	}
	
	protected void read(BufferedRandomAccessFile rfile, long shared_frame_position) 
		throws IOException{
		rfile.seek(shared_frame_position);
		next_shared_frame_offset = RCodeUtils.readLong(rfile);
		name_offset = RCodeUtils.readLong(rfile);
		frame_segment_offset = RCodeUtils.readLong(rfile);
		frame_block_check = RCodeUtils.readShort(rfile);
		frame_block_length = RCodeUtils.readShort(rfile);
		share_type = RCodeUtils.readByte(rfile);
		// The byte after the share type is read and discarded so the file pointer ends past the
		// whole descriptor.
		rfile.read(new byte[1]);
	}
	
	protected void print(){
		System.out.println("Shared Frame ======");
		System.out.println("Frame Name: "+getName());
		System.out.println();
	}

	/**
	 * Returns null when the text area throws an IOException for name_offset.
	 */
	public String getName(){
		try{
			return textArea.getString(name_offset);			
		}catch(IOException ioe){
			return null;
		}
	}
	
	/**
	 * For example, share_type 2 makes this return true while isShared returns false.
	 */
	public boolean isNewShared(){
		if(share_type == NEW_SHARED)
			return true;
		else
			return false;
	}
	
	public boolean isShared(){
		if(share_type == SHARED)
			return true;
		else
			return false;
	}
	
		
	
}
