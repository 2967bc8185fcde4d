/*
 * Reads a run of consecutive procedure descriptors into an array. Each descriptor starts where the
 * previous one ended, and that position is computed from the descriptors' own sizes. print() and
 * size() iterate that array, so read() must be called first.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

public final class ProcedureTable {

	protected ProcedureDescriptor[] procedureDescriptors;
	
	protected ProcedureTable(){

	}
	
	/**
	 * The next position is computed explicitly rather than taken from the file pointer, because a
	 * descriptor's read may leave the pointer elsewhere. A count of zero gives an empty array and
	 * a size() of 0.
	 */
	protected void read(BufferedRandomAccessFile rfile, long table_position, int procedure_count) throws IOException, RCodeReadException{
		rfile.seek(table_position);
		procedureDescriptors = new ProcedureDescriptor[procedure_count];

		long procedure_descriptor_position = table_position;		
		for (int i = 0; i < procedure_count; i++) {
			ProcedureDescriptor procedureDescriptor = new ProcedureDescriptor();
			procedureDescriptor.read(rfile, procedure_descriptor_position);
			this.procedureDescriptors[i] = procedureDescriptor;
			procedure_descriptor_position += procedureDescriptor.size();
		}
	}
	
	protected void print() {
		System.out.println("Procedure Table ==========");
		for(int i=0; i < procedureDescriptors.length; i++){
			procedureDescriptors[i].print();
		}
		System.out.println();
	}
	
	/**
	 * Adds up the lengths of all descriptors; this equals how far read() advanced from
	 * table_position.
	 */
	protected int size(){
		int size = 0;
		for(int i=0; i < procedureDescriptors.length; i++){
			size += procedureDescriptors[i].size();
		}
		return size;
	}
	
}
