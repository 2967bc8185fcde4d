/*
 * Parses the fixed header of an r-code object found at a given offset in a file. The constructor
 * checks its arguments, stores the file and offset, and then calls the overridable read(). read()
 * seeks to the offset and reads the fields in file order. It rejects a wrong magic number and
 * calls checkVersion() as soon as the compiler version is known. The parsed values live in
 * protected fields that subclasses fill through their own read(). isClass() and getVersion()
 * expose results, and print() dumps every field.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

public class RCodeHeader {
	public static final int VERSION_POSITION = 14;
	/**
	 * The magic number at the start of every R-code object.
	 */
	public static final long OBJECT_MAGIC_NUMBER = 1456395017;

	public static final int CRVERS90A = 900;

	public static final int CRVERS90B = 908;

	public static final int CRVERS91C4 = 909;

	public static final int CRVERS100A = 1005;

	public static final int CRVERS100B = 1006;

	public static final int CRVERS101A = 1007;

	public static final int CRVERS101B = 1008;

	public static final int CRVERS101C = 1009;

	protected static final int COMPILER_VERSION = CRVERS101C;

	public static final int HEADER_SIZE = 68;

	protected int magic_number;

	protected int time_stamp;

	protected int signature_size;
	
	protected int md5;

	protected int max_file_number;

	protected int compiler_version;

	protected boolean demo_version;

	protected int segment_table_size;

	protected int type_block_size;

	protected int rcode_size;

	protected int serial_restriction;

	protected int expiration_date;

	protected BufferedRandomAccessFile rfile;

	final long header_position;

	/**
	 * Because read() is called from here, a subclass override of read() and checkVersion() runs
	 * before the subclass constructor body. A null file or a negative offset throws
	 * IllegalArgumentException before any I/O.
	 */
	protected RCodeHeader(BufferedRandomAccessFile rfile, long header_position) throws IOException, RCodeReadException {
		if (rfile == null || header_position < 0) {
			throw new IllegalArgumentException("Invalid file entry.");
		}
		this.rfile = rfile;
		this.header_position = header_position;
		this.read();
	}

	/**
	 * Reads in the header data from the file
	 * 
	 * @throws IOException
	 * @throws RCodeReadException
	 */

	protected void read() throws IOException, RCodeReadException {
		// Reads are sequential from header_position, so the order of the lines below is the
		// on-disk layout; moving or removing one shifts every later field.
		rfile.seek(header_position);
		this.magic_number = RCodeUtils.readLong(rfile);
		// A mismatch stops parsing at once, leaving every later field unset.
		if (magic_number != OBJECT_MAGIC_NUMBER) {
			throw new RCodeReadException("Version number was " + magic_number + " expected " + OBJECT_MAGIC_NUMBER);
		}
		this.time_stamp = RCodeUtils.readLong(rfile);
		this.signature_size = RCodeUtils.readShort(rfile);
		this.md5 = RCodeUtils.readShort(rfile);
		this.max_file_number = RCodeUtils.readShort(rfile);
		this.compiler_version = RCodeUtils.readShort(rfile);
		// Checked before reading further, so an unsupported compiler version is rejected without
		// consuming the rest of the header.
		checkVersion();
		// These bytes are read only to advance the position; their contents are discarded.
		rfile.read(new byte[13]);
		this.demo_version = rfile.read() == 1;
		this.segment_table_size = RCodeUtils.readShort(rfile);
		this.serial_restriction = RCodeUtils.readLong(rfile);
		this.expiration_date = RCodeUtils.readLong(rfile);
		// Skipped bytes keep the following type block size and r-code size aligned.
		rfile.read(new byte[20]);
		this.type_block_size = RCodeUtils.readLong(rfile);
		this.rcode_size = RCodeUtils.readLong(rfile);
	}

	protected void print() {
		System.out.println("RCode Header ============");
		System.out.println("Magic Number: " + this.magic_number);
		System.out.println("Time Stamp: " + this.time_stamp);
		System.out.println("Expiration Date:" + this.expiration_date);
		System.out.println("Signature Size: " + this.signature_size);
		System.out.println("MD5 offset: " + this.md5);
		System.out.println("Compiler Version: " + this.compiler_version);
		System.out.println("Demo r-code: " + this.demo_version);
		System.out.println("Segment Table Size: " + this.segment_table_size);
		System.out.println("Restricted to Serial: " + this.serial_restriction);
		System.out.println("OTM Segment Size: " + this.type_block_size);
		System.out.println("RCode size: " + this.rcode_size);
		System.out.println();
	}

	/**
	 * Method check that the P4GL compiler version of the r-code is a supported
	 * version. Does not check cross version support.
	 * 
	 * @throws RCodeReadException
	 *             If the version is not supported.
	 */

	protected void checkVersion() throws RCodeReadException {

		// The version must equal one of the CRVERS constants listed here; for example 1100 fails
		// and throws, which is why RCodeHeaderV11 replaces this check.
		if (this.compiler_version != CRVERS101C && this.compiler_version != CRVERS100B
				&& this.compiler_version != CRVERS90A && this.compiler_version != CRVERS100A
				&& this.compiler_version != CRVERS91C4 && this.compiler_version != CRVERS90B
				&& this.compiler_version != CRVERS101A && this.compiler_version != CRVERS101B
				&& this.compiler_version != CRVERS101C) {
			throw new RCodeReadException("Compiler version was " + this.compiler_version + " expected "
					+ CRVERS101C);
		}

	}

	/**
	 * Is the r-code a class or api definition.
	 * 
	 * @return True, if r-code has a type block definition.
	 */
	public boolean isClass() {
		// A type block size of zero or less means there is no type block: 0 gives false, 120 gives
		// true.
		return this.type_block_size > 0 ? true : false;
	}
	
	public int getVersion(){
		return this.compiler_version;
	}
}
