/*
 * Reads one procedure prototype record, three offsets and four padding bytes, and then resolves
 * the prototype's name. The name lives elsewhere in the action segment, so read() jumps away from
 * the record to fetch it.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

public class ProcedurePrototype {

	// total = 4(next_prototype_offset) + 4(real_name_offset) + 4(signature_offset) + 4(padding)
	private static final int PROTOTYPE_SIZE = 4 + 4 + 4 + 4;
	/**
	 * Base position that real_name_offset is added to when the name is located.
	 */
	private final long action_segment_position;

	protected int next_procedure_offset;
	protected int real_name_offset;
	protected int procedure_signature_offset;
	
	private String prototypeName;

	protected ProcedurePrototype(long action_segment_position){
		this.action_segment_position = action_segment_position;
	}
	
	/**
	 * After the fixed part, if real_name_offset is positive it seeks to action_segment_position +
	 * real_name_offset; for example, base 1000 and offset 24 reads the name at 1024. The file
	 * pointer then no longer sits after the record, so callers should move to the next record
	 * using size() rather than the current position.
	 */
	protected void read(BufferedRandomAccessFile rfile, long prototype_position) throws IOException{
		rfile.seek(prototype_position);
		this.next_procedure_offset = RCodeUtils.readLong(rfile);
		this.real_name_offset = RCodeUtils.readLong(rfile);
		this.procedure_signature_offset = RCodeUtils.readLong(rfile);
		rfile.read(new byte[4]); // 4-byte-aligned
		// A zero or negative offset means no name is read, and getName() returns null.
		if (real_name_offset > 0) {
			rfile.seek(action_segment_position + real_name_offset);
			this.prototypeName = RCodeUtils.readString(rfile);
		}
	}
	
	protected void print(){
		System.out.println("Procedure Prototype ========");
		System.out.println("Next Procedure Prototype Offset: " + this.next_procedure_offset);
		System.out.println("Real Name Offset: " + this.real_name_offset);
		System.out.println("Procedure Signature Offset: " + this.procedure_signature_offset);
		System.out.println();
	}
	
	/**
	 * Always the fixed record length, whether or not a name was read.
	 */
	protected int size(){
		return PROTOTYPE_SIZE;
	}
	
	public String getName(){
		return this.prototypeName;
	}
	
}
