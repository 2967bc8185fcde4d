/*
 * Reads a record of two offsets at an absolute file position. print() writes only a header, not
 * the values.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

public class ParameterDescriptorPointer {

	protected int next_pointer_offset;
	protected int label_offset;

	protected ParameterDescriptorPointer() {
	}

	protected void read(BufferedRandomAccessFile rfile, long pointer_position) throws IOException {
		rfile.seek(pointer_position);
		// Both values are kept as read and are not followed here.
		next_pointer_offset = RCodeUtils.readLong(rfile);
		label_offset = RCodeUtils.readLong(rfile);
	}

	protected void print() {
		System.out.println("Parameter Descriptor Pointer =======");
		System.out.println();
	}

}
