package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;
import java.util.Arrays;

/**
 * One buffer entry from r-code. read must be called before any getter, since names and flags come
 * only from the values it reads.
 */
public class BufferDescriptor
{

	/**
	 * Bit masks tested against flags (and, for INT_PROC_BUFFER, extentionFlag).
	 */
	private static final int GLOBAL_BUFFER = 0x01; /* GLOBAL Buffer */
	private static final int SHARE_PRESELECT = 0x02; /* SHARED Buf with preselected DB */
	private static final int CREATE = 0x04; /* CREATE Buffer (isn't global) */
	private static final int WORKFILE = 0x08; /* WORK-TABLE Buffer (isn't global) */
	private static final int NO_UNDO = 0x10; /* Definitional */
	private static final int OLD_SHARED = 0x20; /* BUFFER SHARING */
	private static final int WRK_FILE = 0x40; /* Definitional */
	private static final int NEW_SHARED = 0x80; /* Definitional */
	private static final int DATA_FILE = 0x0100; /* file (DATA table) buffer */
	private static final int CM_CRC = 0x0200; /* Company data matches for multi companies */
	private static final int PARAMETER_BUFFER = 0x0400; /* Buffer for parameter */
	private static final int INT_PROC_BUFFER = 0x0800; /* Buffer defined by internal proc */
	private static final int CAN_FIND = 0x1000; /* Buffer defined for use by CAN-FIND */
	private static final int SOME_FIELDS = 0x2000; /*
													 * Buffer contains at least one field which is not argument
													 * position.
													 */
	private static final int EXPLICIT_BUFFER = 0x4000; /*
													 * Buffer must be excplictly reflected at least once. Initially
													 * put out for DYNAMIC temp tables where we don't know what all
													 * their buffers are, others will come through FYI. However, its
													 * value is that the database can not just try to reflect all
													 * REBUILD buffers and fail for DYNAMIC temp tables. This flag is
													 * also available for any other buffer that needs extra special
													 * handling.
													 */

	/* Temp Table Flags */
	private static final int TEMP_TABLE_BUFFER = 0x01;
	/**
	 * Temp-table bits. TEMP_TABLE_BYREF is tested against flags2.
	 */
	private static final int PREFETCH_TT = 0x02;
	private static final int PREFETCH = 0x04;

	private static final int FIELD_NULL_TERM = 0x08;
	private static final int NEW_GLOBAL_TT = 0x10; /* Global Def of a temp table */
	private static final int REINIT_TRIM = 0x20; /* Trim Space in REINIT */
	private static final int REINIT_TXS = 0x40; /*
												 * Keep N-I-C-E amount of TXS around in REINIT
												 */
	private static final int TEMP_TABLE_BYREF = 0x80; /*
													 * accept a temp table by ref for a static temp table param
													 */

	/* BI flags.... */

	private static final int BI_IMAGE = 0x01;
	private static final int NO_BIND = 0x02;
	private static final int NAMESPACE_HACK = 0x04;
	private static final int INHERITED = 0X08;
	private static final int PROTECTED = 0x10;
	private static final int TT_OFBUFINHERITED = 0x20;
	/* OE101B bindings */
	private static final int SMCI_NSPACE_EMPTY = 0x40; /* Null namespace */
	private static final int SMCI101BREF = 0x0080; /*
													 * OE101B-style bindings. Requests massaging around code to convert
													 * broken names in calling table to valid IMS, and then back to
													 * what was asked for.
													 */
	private static final int SMCIHIERREF = 0x0100;
	private static final int SMCI_XMLNAME = 0x0200;
	private static final int SMCI_EXTENDED = 0x0400;
	private static final int SMCI_STATIC = 0x0800;

	private static final int FTPROCHEAD = 0x00000001; /*
														 * head buffer for a dynamic dataset
														 */
	private static final int FTPROCBUF = 0x00000002; /*
														 * if dataset, this is an occurence of its base. If TT, then this
														 * is a real buf.
														 */
	private static final int FTPROCBUFG = 0x00000004; /*
														 * TT version of FTPROCBUF - may be housed under stack 2
														 */
	private static final int FTPROCPSEU = 0x00000008;
	private static final int FTFCNHEAD = 0x00000010;

	/**
	 * Offset of the following descriptor, as read. It is not interpreted here.
	 */
	protected int next_buffer_offset;
	private int name_offset;
	private int buffer_id;
	private int file_name_offset;
	private int database_descriptor_offset; // is zero if not a database buffer
	private int program_variable_offset;
	private int flags;
	private int template_offset;
	private int template_length;
	private int index_info_offset;
	private int workfile_name_offset;
	private int workfile_checksum;
	private int file_last_change_date;
	private int field_names_offset;
	private int field_count;
	private int fields_offset;
	private int file_label_offset;
	private int buffer_crc;
	private int procedure_id;
	private int flags2;
	private int shared_buffer_offset;
	private int field_info_offset;
	private int reint_fields_offset;
	private int compile_field_info_offset;
	private int companion_buffer_index;
	private int attribute_element_index;
	private int extentionFlag;

	private int[] field_names_offsets;

	private int buffer_types;

	private BufferFieldInfo[] field_descriptors;
	private int reint_fields_count;

	private Segment segment;

	protected BufferDescriptor(Segment segment)
	{
		this.segment = segment;
	}

	protected void read(BufferedRandomAccessFile rfile, long buffer_position) throws IOException
	{

		// Fields are read strictly in sequence after this seek, including the padding reads.
		// Moving, adding or dropping any line shifts every later field.
		rfile.seek(buffer_position);

		next_buffer_offset = RCodeUtils.readLong(rfile);
		buffer_id = RCodeUtils.readShort(rfile);
		rfile.read(new byte[2]); // void 2 bytes for padding
		file_name_offset = RCodeUtils.readLong(rfile);
		database_descriptor_offset = RCodeUtils.readLong(rfile); // is zero if not a database buffer
		program_variable_offset = RCodeUtils.readLong(rfile);
		name_offset = RCodeUtils.readLong(rfile);
		flags = RCodeUtils.readShort(rfile);
		rfile.read(new byte[2]); // void 2 bytes for padding
		template_offset = RCodeUtils.readLong(rfile);
		template_length = RCodeUtils.readShort(rfile);
		rfile.read(new byte[2]); // void 2 bytes for padding
		index_info_offset = RCodeUtils.readLong(rfile);
		workfile_name_offset = RCodeUtils.readLong(rfile);
		workfile_checksum = RCodeUtils.readShort(rfile);
		rfile.read(new byte[2]); // void 2 bytes for padding
		file_last_change_date = RCodeUtils.readLong(rfile);
		field_names_offset = RCodeUtils.readLong(rfile);
		field_count = RCodeUtils.readShort(rfile);
		rfile.read(new byte[2]); // void 2 bytes for padding
		fields_offset = RCodeUtils.readLong(rfile);
		file_label_offset = RCodeUtils.readLong(rfile);
		buffer_crc = RCodeUtils.readLong(rfile);
		procedure_id = RCodeUtils.readShort(rfile);
		rfile.read(new byte[2]); // void 2 bytes for padding
		buffer_types = RCodeUtils.readLong(rfile);
		// flags2 is a single byte followed by 3 padding bytes, so only its low 8 bits exist.
		flags2 = RCodeUtils.readByte(rfile);
		rfile.read(new byte[3]); // void 3 bytes for padding
		shared_buffer_offset = RCodeUtils.readLong(rfile);
		field_info_offset = RCodeUtils.readLong(rfile);
		reint_fields_offset = RCodeUtils.readLong(rfile);
		reint_fields_count = RCodeUtils.readShort(rfile);
		rfile.read(new byte[2]); // void 2 bytes for padding
		compile_field_info_offset = RCodeUtils.readLong(rfile);
		companion_buffer_index = RCodeUtils.readShort(rfile);
		attribute_element_index = RCodeUtils.readShort(rfile);
		extentionFlag = RCodeUtils.readShort(rfile);

		// Field name and field info offsets are relative to the segment's position, not to
		// buffer_position.
		long buffer_start_offset = segment.getPosition();

		// With a field count of 0 or less, field_names_offsets and field_descriptors stay null.
		// getFieldNames then returns an empty array.
		if (field_count > 0)
		{

			// Allocated even when field_names_offset is 0. In that case every entry stays 0, and
			// each name is looked up at text offset 0.
			field_names_offsets = new int[field_count];
			if (field_names_offset > 0)
			{
				long names_offset = buffer_start_offset + field_names_offset;
				// This seek leaves the descriptor header, so the whole fixed header must be read
				// before this point.
				rfile.seek(names_offset);
				for (int i = 0; i < field_count; i++)
				{
					field_names_offsets[i] = RCodeUtils.readLong(rfile);
				}
			}

			if (field_info_offset > 0)
			{
				// Field info entries vary in size. Each one starts where the previous ended,
				// according to getSize.
				field_descriptors = new BufferFieldInfo[field_count];
				long field_info_position = buffer_start_offset + field_info_offset;

				for (int i = 0; i < field_count; i++)
				{
					field_descriptors[i] = new BufferFieldInfo(this);
					field_descriptors[i].read(rfile, field_info_position);
					field_info_position += field_descriptors[i].getSize();
				}
			}
		}
	}

	protected void print()
	{

		System.out.println("Buffer Descriptor ======");
		System.out.println("Name: " + getName());
		if (file_name_offset > 0)
		{
			System.out.println("File Name: " + getFileName());
		}
		System.out.println("Buffer Id: " + buffer_id);
		System.out.println("Procedure ID: " + procedure_id);

		System.out.println("Shared: " + isShared());
		System.out.println("Global Shared: " + isGlobalShared());
		System.out.println("No Undo: " + isNoUndo());
		System.out.println("By Reference: " + isByReference());
		System.out.println("New Shared: " + isNewShared());

		System.out.println("Field Count: " + field_count);
		System.out.println("Field Names: " + Arrays.toString(getFieldNames()));
		System.out.println();

		if (field_descriptors != null)
		{
			for (BufferFieldInfo fieldDescriptor : field_descriptors)
			{
				fieldDescriptor.print();
			}
		}
	}

	/**
	 * get the list of field names for this buffer
	 * 
	 * @return the field names, or an empty array if they are not available
	 */
	public String[] getFieldNames()
	{
		// Never returns null. A single failed lookup discards every name and yields an empty
		// array.
		TextArea textArea = getTextArea();
		if (field_names_offsets != null)
		{
			try
			{
				String[] fieldNames = new String[field_names_offsets.length];
				for (int i = 0; i < field_names_offsets.length; i++)
				{
					fieldNames[i] = textArea.getString(field_names_offsets[i]);
				}
				return fieldNames;
			}
			catch (IOException e)
			{
				return new String[0];
			}
		}
		else
		{
			return new String[0];
		}
	}

	/**
	 * get the name (matches database, if present) attribute
	 * 
	 * @return the name, or null if it could not be read
	 */
	public String getName()
	{
		// Returns null when the text area cannot be read.
		try
		{
			return getTextArea().getString(name_offset);
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/**
	 * get the file name or table attribute
	 * 
	 * @return the file name, or null if it could not be read
	 */
	public String getFileName()
	{
		try
		{
			return getTextArea().getString(file_name_offset);
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/**
	 * Tests to see if a temp-table is static.
	 * 
	 * @return true if the temp-table is static and not dynamic otherwise return false
	 */
	public boolean isTempTableStatic()
	{

		// Tests the INT_PROC_BUFFER bit (0x0800) of extentionFlag, not of flags.
		if ((extentionFlag & INT_PROC_BUFFER) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Tests to see if a buffer is a new shared buffer.
	 * 
	 * @return true if the buffer is new shared buffer otherwise false
	 */
	public boolean isNewShared()
	{

		if ((flags & NEW_SHARED) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Tests to see if a buffer is no-undo.
	 * 
	 * @return true if the buffer is a NO-UNDO buffer otherwise false
	 */
	public boolean isNoUndo()
	{

		if ((flags & NO_UNDO) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Tests to see if a buffer is global-shared.
	 * 
	 * @return true if the buffer is global-shared otherwise false
	 */
	public boolean isGlobalShared()
	{

		if ((flags & GLOBAL_BUFFER) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Tests to see if a buffer is a shared buffer.
	 * 
	 * @return true if the buffer is a shared otherwise false
	 */
	public boolean isShared()
	{

		// OLD_SHARED (0x20) and NEW_SHARED (0x80) are separate bits, so isShared and isNewShared
		// can both be true.
		if ((flags & OLD_SHARED) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Test to see if this buffer can be passed by reference.
	 * 
	 * @return true if its passed by reference otherwise false
	 */
	public boolean isByReference()
	{

		// Masking with 0xffff leaves 0x80 unchanged, so this tests bit 0x80 of flags2.
		if ((flags2 & (TEMP_TABLE_BYREF & 0xffff)) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Names and file names are offsets into the owning segment's text area.
	 */
	protected TextArea getTextArea()
	{
		return segment.getTextArea();
	}
}
