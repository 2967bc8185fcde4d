/*
 * Reads an r-code header from a file position, decoding its fields in a fixed order through
 * RCodeUtils and storing them in the inherited fields. It stops with an RCodeReadException when
 * the magic number or compiler version is not accepted.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

public class RCodeHeaderV11 extends RCodeHeader {
	public static final int CRVERS110 = 1100;

	protected RCodeHeaderV11(BufferedRandomAccessFile rfile, long header_position) throws IOException,
			RCodeReadException {
		super(rfile, header_position);
	}

	@Override
	protected void read() throws IOException, RCodeReadException {
		// Every field is read in sequence from this offset, so the seek must come first.
		rfile.seek(header_position);
		this.magic_number = RCodeUtils.readLong(rfile);
		if (magic_number != OBJECT_MAGIC_NUMBER) {
			throw new RCodeReadException("Version number was " + magic_number + " expected " + OBJECT_MAGIC_NUMBER);
		}
		this.time_stamp = RCodeUtils.readLong(rfile);
		// This value is discarded; signature_size is later taken from a long field.
		RCodeUtils.readShort(rfile);//signature_size
		this.md5 = RCodeUtils.readShort(rfile);
		this.max_file_number = RCodeUtils.readShort(rfile);
		this.compiler_version = RCodeUtils.readShort(rfile);
		// The version is checked before the remaining fields are read, so an unsupported version
		// stops reading here.
		checkVersion();
		// Skips 13 bytes that no field keeps.
		rfile.read(new byte[13]);
		// Only a byte value of exactly 1 sets demo_version.
		this.demo_version = rfile.read() == 1;
		this.segment_table_size = RCodeUtils.readShort(rfile);
		this.serial_restriction = RCodeUtils.readLong(rfile);
		this.expiration_date = RCodeUtils.readLong(rfile);
		rfile.read(new byte[16]);
		this.signature_size = RCodeUtils.readLong(rfile);
		this.type_block_size = RCodeUtils.readLong(rfile);
		this.rcode_size = RCodeUtils.readLong(rfile);
	}

	@Override
	protected void checkVersion() throws RCodeReadException {

		// Any one of the listed version constants is accepted; any other value throws.
		if (this.compiler_version != CRVERS101C && this.compiler_version != CRVERS100B
				&& this.compiler_version != CRVERS90A && this.compiler_version != CRVERS100A
				&& this.compiler_version != CRVERS91C4 && this.compiler_version != CRVERS90B
				&& this.compiler_version != CRVERS101A && this.compiler_version != CRVERS101B
				&& this.compiler_version != CRVERS101C && this.compiler_version != CRVERS110) {
			throw new RCodeReadException("Compiler version was " + this.compiler_version + " expected "
					+ CRVERS110);
		}

	}

}
