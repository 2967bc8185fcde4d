package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

/**
 * Contains information about Comp and Public Digests for a referenced type as 
 * well as whether the referenced type is an Enumeration, Built In, or Dot Net type.
 * The type referenced by this record may not be in the list of super types.  It may
 * appear in a Header Record referenced by an opcode or in a Type Record as the type
 * for a property or method parameter.
 *
 */
public class TypeReferenceDescriptor {

	/**
	 * Fixed record length returned by size(), independent of how many bytes read() consumes.
	 */
	private static final int TYPE_REFERENCE_DESCRIPTOR_SIZE = 36;
	
	/**
	 * Flags are bit masks, so one type can have several set and each is tested on its own.
	 */
	private static final int IS_DOTNET = 1;
	private static final int IS_ENUM = 2;
	private static final int IS_BUILTIN = 4;
	
	private TextArea textArea;
	
	private byte[] compDigest;
	private byte[] publicDigest;
	private int typeNameOffset;
	private int flags;

	private static final int DIGEST_SIZE = 16;

	/**
	 * Constructor
	 * 
	 * @param textArea String data
	 */
	protected TypeReferenceDescriptor(TextArea textArea) {
		this.textArea = textArea;
	}
	
	/**
	 * Read the data for this record
	 * 
	 * @param rfile Random RCode file
	 * @param typeReferencePosition Starting position for this Type Reference record
	 * @throws IOException
	 */
	protected void read(BufferedRandomAccessFile rfile, long typeReferencePosition) throws IOException {
		
		rfile.seek(typeReferencePosition);
		
		// The compile digest comes before the public digest, and each is always 16 bytes.
		this.compDigest = new byte[DIGEST_SIZE];
		rfile.read(this.compDigest);
		this.publicDigest = new byte[DIGEST_SIZE];
		rfile.read(this.publicDigest);
		this.typeNameOffset = RCodeUtils.readLong(rfile);
		this.flags = RCodeUtils.readByte(rfile);
		// Consumes the three reserved bytes so the file pointer ends past the flags.
		rfile.read(new byte[3]);	// reserved
		
	}
	
	/**
	 * @return Referenced type name
	 */
	public String getName() {
		// Returns null when the offset cannot be resolved in the text area, so callers and print()
		// may see null.
		try {
			return this.textArea.getString(this.typeNameOffset);
		}
		catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * @return Size of this record
	 */
	protected int size() {
		
		return TYPE_REFERENCE_DESCRIPTOR_SIZE;
	}
	
	/**
	 * Display type information in the console window
	 */
	protected void print() {
		
		System.out.println("Type Reference Descriptor ====");
		System.out.println("Referenced Type Name: " + this.getName());
		System.out.println("Dot Net Object: " + isDotNetObject());
		
		System.out.print("Comp Digest:    ");
		
		// print() must follow read(); until then both digest arrays are null.
		for (int i = 0; i < this.compDigest.length; i++)
			System.out.print(RCodeUtils.byteToInt(this.compDigest[i]) + " ");
		System.out.println();

		System.out.print("Public Digest:  ");
		
		for (int i = 0; i < this.publicDigest.length; i++)
			System.out.print(RCodeUtils.byteToInt(this.publicDigest[i]) + " ");
		System.out.println();
		System.out.println();
	}
	
	/**
	 * @return Whether referenced type is a Dot Net Object
	 */
	public boolean isDotNetObject() {
		
		if ((this.flags & IS_DOTNET) != 0)
			return true;
		return false;
	}

	/**
	 * @return Whether referenced type is an Enumeration
	 */
	public boolean isEnumeration() {
		
		if ((this.flags & IS_ENUM) != 0)
			return true;
		return false;
	}

	/**
	 * @return Whether referenced type is Built-In 
	 */
	public boolean isBuiltIn() {
		
		if ((this.flags & IS_BUILTIN) != 0)
			return true;
		return false;
	}

}
