/*
 * Reads one element reference record: indexes into the type and dispatch tables, a name offset,
 * type and flag bytes, then a run of shorts ending in an alignment byte. getName resolves the name
 * through the text area and returns null on an IOException. getType looks the referenced type up
 * in the descriptor array passed to the constructor. Only the static flag is tested.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

/**
 * Class name: ElementReferenceDescriptor
 * 
 * Description: Contains information on an element reference contained in the
 * RCode.
 * 
 */

public class ElementReferenceDescriptor {
	
	private TextArea textArea;

	/**
	 * Value returned by size(); read does not consult it.
	 */
	private static final int ELEMENT_REFERENCE_SIZE = 23;
	
	/**
	 * Masks for element_flags; isStatic tests STATIC (0x04), so flags 0x06 report static.
	 */
	private static final int IS_101B = 0x01;
	private static final int HIERARCHY = 0x02;
	private static final int STATIC = 0x04;
	
	private int type_table_index;
	private int dispatch_table_index;
	private int element_name_offset;
	private int element_type;
	private int element_flags;
	private int ci_num;
	private int field_position;
	private int crc_value;
	private int olsigoff;
	private int getter_function_index;
	private int setter_function_index;
	private TypeReferenceDescriptor[] typeDescriptors;

protected ElementReferenceDescriptor (TextArea textArea, TypeReferenceDescriptor[] typeDescriptors) {
	this.textArea = textArea;
	this.typeDescriptors = typeDescriptors;
}

/**
 * Fields are read in on-disk order, ending with one alignment byte.
 */
protected void read (BufferedRandomAccessFile rfile, long element_reference_position) throws IOException {

		// first we set the file pointer correctly
		rfile.seek(element_reference_position);

		// getType indexes the shared descriptor array with this, e.g. 3 returns
		// typeDescriptors[3].
		type_table_index = RCodeUtils.readShort(rfile);
		dispatch_table_index = RCodeUtils.readShort(rfile);
		element_name_offset = RCodeUtils.readLong(rfile);
		element_type = RCodeUtils.readByte(rfile);
		element_flags = RCodeUtils.readByte(rfile);
		ci_num = RCodeUtils.readShort(rfile);
		field_position = RCodeUtils.readShort(rfile);
		crc_value = RCodeUtils.readShort(rfile);
		olsigoff = RCodeUtils.readShort(rfile);
		getter_function_index = RCodeUtils.readShort(rfile);
		setter_function_index = RCodeUtils.readShort(rfile);
		
		// alignment byte
		rfile.read(new byte[1]);
	}

	protected void print () {
		
		System.out.println("Element Reference Descriptor =====");
		System.out.println("Name: " + getName());
		System.out.println("Type Index: " + type_table_index);
		// print calls getType, so the index read must fall inside the array.
		System.out.println("Referenced Type Name: " + getType().getName());
		System.out.println("Element Type: " + element_type);
		System.out.println();
	}

	public String getName() {
		
		try {
			return textArea.getString(element_name_offset);
		} catch (IOException e){
			return null;
		}
	}
	
	public TypeReferenceDescriptor getType () {
		return typeDescriptors[type_table_index];
	}

	protected int size() {
		return ELEMENT_REFERENCE_SIZE;
	}

    public boolean isStatic()
    {
        if ((element_flags & STATIC)!=0) return true;
        return false;
    }

}
