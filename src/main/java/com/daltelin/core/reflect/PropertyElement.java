package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

/**
 * 
 * Property Element Class.
 * 
 * The body of a property element: the variable layout (see VariableElement)
 * followed by the access of its getter and setter, given with the privilege
 * bits of the element descriptor (0x01 public, 0x02 protected, 0x04 private),
 * 0 when the property has no getter or setter.
 *
 * <pre>
 *  short  dType (42: class type named by the type name offset)
 *  short  extent (0 none, 32769 indeterminate)
 *  4 bytes skipped
 *  long   property name offset into the text area
 *  long   type name offset into the text area
 *  short  getter privileges
 *  short  setter privileges
 *  4 bytes skipped
 * </pre>
 *  
 */
public class PropertyElement extends VariableElement
{
	protected static final int PROPERTY_DESCRIPTOR_SIZE = 24;

	private static final int PUBLIC = 0x01;
	private static final int PROTECTED = 0x02;

	private int getter_privileges;
	private int setter_privileges;

	protected PropertyElement(TextArea textArea, IAccessorInformation accessor)
	{
		super(textArea, accessor);
	}

	@Override
	protected void read(BufferedRandomAccessFile rfile, long element_position) throws IOException
	{
		super.read(rfile, element_position);

		this.getter_privileges = RCodeUtils.readShort(rfile);
		this.setter_privileges = RCodeUtils.readShort(rfile);
	}

	@Override
	protected void print()
	{
		System.out.println("Property Element ======");
		System.out.println("Property Name: " + this.getName());
		System.out.println("Data Type: " + this.getDataType());
		System.out.println("Extent: " + this.extent);
		System.out.println("Getter Privileges: " + this.getter_privileges);
		System.out.println("Setter Privileges: " + this.setter_privileges);
		System.out.println();
	}

	@Override
	protected int size()
	{
		return PROPERTY_DESCRIPTOR_SIZE;
	}

	/**
	 * @return the access of the getter, null if the property has none
	 */
	public IAccessorInformation getGetter()
	{
		return accessorOf(this.getter_privileges);
	}

	/**
	 * @return the access of the setter, null if the property has none
	 */
	public IAccessorInformation getSetter()
	{
		return accessorOf(this.setter_privileges);
	}

	private IAccessorInformation accessorOf(int privileges)
	{
		if (privileges == 0)
			return null;
		return new AccessorInformation((privileges & PUBLIC) != 0, (privileges & PROTECTED) != 0, isStatic(), isAbstract());
	}
}
