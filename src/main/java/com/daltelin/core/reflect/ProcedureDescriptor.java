/*
 * Decodes a fixed-size record at an absolute file offset: the location and size of an action
 * segment and a procedure number. print() dumps these three values to standard output.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

public class ProcedureDescriptor {
	/**
	 * Record length reported by size().
	 */
	protected final static int PROCEDURE_DESCRIPTOR_SIZE = 12;

	protected int action_segment_location;
	protected int action_segment_size;
	protected int procedure_number;

	protected ProcedureDescriptor() {
	}

	protected void read(BufferedRandomAccessFile rfile, long element_position) throws IOException {
		rfile.seek(element_position);
		action_segment_location = RCodeUtils.readLong(rfile);
		action_segment_size = RCodeUtils.readLong(rfile);
		// Two unused bytes follow, so the file position ends just past the record.
		procedure_number = RCodeUtils.readShort(rfile);
		// next 2 bytes are not used
		rfile.read(new byte[2]);
	}

	protected void print() {
		System.out.println("Procedure Descriptor =====");
		System.out.println("Segment Location: " + action_segment_location);
		System.out.println("Action Segment Size: " + action_segment_size);
		System.out.println("Procedure Number: " + procedure_number);
		System.out.println();
	}

	protected int size() {
		return PROCEDURE_DESCRIPTOR_SIZE;
	}

}
