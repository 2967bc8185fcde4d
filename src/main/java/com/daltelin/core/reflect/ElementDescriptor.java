/*
 * Reads a type element header: index position, privilege flags and kind, then the name offset into
 * the inherited name_offset field. The privilege bits answer the is... queries one mask each, and
 * setElement attaches the detailed element that print then prints after the header.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

/**
 * Class name: ElementDescriptor
 * 
 * Description: Contains field, method, constructor and event descriptor
 * information.
 * 
 */

public class ElementDescriptor extends OO4GLClassElement implements
		IAccessorInformation {

	/**
	 * Value returned by size(); read itself consumes three shorts, six reserved bytes and one
	 * readLong field.
	 */
	protected static final int ELEMENT_DESCRIPTOR_SIZE = 16; 

	/**
	 * Bits combine in privileges, so privileges 0x21 reports both public and static, and 0x18 a
	 * final constructor.
	 */
	private static final int PUBLIC = 0x01;
	private static final int PROTECTED = 0x02;
	private static final int PRIVATE = 0x04;
	private static final int CONSTRUCTOR = 0x08;
	private static final int FINAL = 0x10;
	private static final int STATIC = 0x20;
	private static final int ABSTRACT = 0x40;

	private int index_position;
	private int privileges;
	private int kind;
	private OO4GLClassElement element;
	private ElementXInfo elementXInfo;

	protected ElementDescriptor(TextArea textArea) {
		super(textArea);
	}

	/**
	 * Reads are in on-disk order; changing one moves every field after it.
	 */
	protected void read(BufferedRandomAccessFile rfile,
			long type_element_offset) throws IOException {

		// first we set the file pointer correctly
		rfile.seek(type_element_offset);

		index_position = RCodeUtils.readShort(rfile);
		privileges = RCodeUtils.readShort(rfile);
		kind = RCodeUtils.readShort(rfile);

		// skip over reserved bytes in between
		rfile.read(new byte[6]);

		// name_offset belongs to OO4GLClassElement, which resolves getName from it through the
		// text area.
		name_offset = RCodeUtils.readLong(rfile);
	}

	protected void print() {
		System.out.println("Type Element Header =========");
		System.out.println("Privileges: " + privileges);
		System.out.println("Index Position: " + index_position);
		System.out.println("Kind: " + kind);
		System.out.println("Element Name: " + getName());
		System.out.println("Private: " + isPrivate());
		System.out.println("Public: " + isPublic());
		System.out.println("Protected: " + isProtected());
		System.out.println("Static: " + isStatic());
		System.out.println("Abstract: " + isAbstract());
		System.out.println();
		if (getElement() != null)
			getElement().print();
		if (elementXInfo != null)
			elementXInfo.print();
	}

	protected int size() {
		return ELEMENT_DESCRIPTOR_SIZE;
	}

	public OO4GLClassElement getElement() {
		return element;
	}

	public int getKind() {
		return kind;
	}

	public boolean isPublic() {

		if ((privileges & PUBLIC) != 0)
			return true;
		return false;
	}

	public boolean isProtected() {
		if ((privileges & PROTECTED) != 0)
			return true;
		return false;
	}

	public boolean isPrivate() {
		if ((privileges & PRIVATE) != 0)
			return true;
		return false;
	}

	public boolean isStatic() {
		if ((privileges & STATIC) != 0)
			return true;
		return false;
	}

	public boolean isConstructor() {
		if ((privileges & CONSTRUCTOR) != 0)
			return true;
		return false;
	}

	public boolean isAbstract() {

		if ((privileges & ABSTRACT) != 0)
			return true;
		return false;
	}

	public boolean isFinal() {
		if ((privileges & FINAL) != 0)
			return true;
		return false;
	}
	
	public void setElement(OO4GLClassElement element) {
		this.element = element;
	}
	
}
