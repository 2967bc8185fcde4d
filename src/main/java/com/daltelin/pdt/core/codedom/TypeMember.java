package com.daltelin.pdt.core.codedom;

import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

import java.util.ArrayList;
import java.util.List;

/**
 * attributes packs several fields into one int. The low four bits (SCOPE_MASK) hold a scope code.
 * NEW, V_TABLE_MASK and OVERLOADED occupy the bits above that. The top four of sixteen bits
 * (ACCESS_MASK) hold an access code.
 */
public abstract class TypeMember extends CodeObject {

	/**
	 * Scope of the type member.
	 */
	public static final int ABSTRACT = 0x1;

	/**
	 * data members only. Scope of the type member.
	 */
	public static final int FINAL = 0x2;

	/**
	 * Scope values 0x1 to 0x5 are exclusive codes, not flags: ABSTRACT | FINAL gives 0x3, which
	 * reads back as STATIC. Access values 0x1000 to 0x6000 work the same way, so set either field
	 * by replacing its four bits.
	 */
	public static final int STATIC = 0x3;

	/**
	 * methods only. methods of class only.
	 */
	public static final int OVERRIDE = 0x4;

	/**
	 * data only. field is a compile time constant.
	 */
	public static final int CONSTANT = 0x5;

	/**
	 * mask to remove bits 5 - 16.
	 */
	public static final int SCOPE_MASK = 0x000F;

	/**
	 * methods only.. NEW.
	 */
	public static final int NEW = 0x0010;

	/**
	 * mask to extract bits 5 - 8. methods only. V-table index or uniquifier about name.
	 */
	public static final int V_TABLE_MASK = 0x00F0;

	/**
	 * methods only. method is overloaded with other methods in class.
	 */
	public static final int OVERLOADED = 0x0100;

	/**
	 * visibility of the field (global/interface visibility) assembly.
	 */
	public static final int ASSEMBLY = 0x1000;

	/**
	 * family and assembly.
	 */
	public static final int FAMILY_AND_ASSEMBLY = 0x2000;

	/**
	 * family only.
	 */
	public static final int FAMILY = 0x3000;

	/**
	 * family or assembly.
	 */
	public static final int FAMILY_OR_ASSEMBLY = 0x4000;

	/**
	 * private.
	 */
	public static final int PRIVATE = 0x5000;

	/**
	 * public.
	 */
	public static final int PUBLIC = 0x6000;

	/**
	 * mask to extract bits 13 - 16.
	 */
	public static final int ACCESS_MASK = 0xf000;
	/**
	 * custom attributes.
	 */
	private List<AttributeDeclaration> customAttributes;
	/**
	 * access modifier of the type member.
	 */
	private int attributes = 0;
	/**
	 * start position and end position.
	 */
	private CodeLine line;
	/**
	 * name of the type member.
	 */
	private String name;
	/**
	 * optional list of comments associated with, rem as a comment statement.
	 */
	private List<CommentStatement> comments;

	/**
	 * Both lists start empty so callers can add to them without a null check. name and line stay
	 * null until set.
	 */
	public TypeMember() {
		comments = new ArrayList<CommentStatement>();
		customAttributes = new ArrayList<AttributeDeclaration>();
	}

	/**
	 * @return Returns the customAttributes.
	 */
	public List<AttributeDeclaration> getCustomAttributes() {
		return customAttributes;
	}

	/**
	 * @return the CodeLine for this member
	 */
	public CodeLine getLine() {
		return line;
	}

	/**
	 * sets the CodeLine for this member
	 * 
	 * @param line
	 *            - the CodeLine for this member
	 */
	public void setLine(CodeLine line) {
		this.line = line;
	}

	/**
	 * @return name of the type member
	 */
	public String getName() {
		return name;
	}

	/**
	 * name of the member.
	 * 
	 * @param name
	 *            type member name.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Repeated per class so the visitor overload is chosen by the static type of this. The rules
	 * are the same: preVisit false skips postVisit too, and visit false skips only the children.
	 */
	public void accept(CodeDomVisitor visitor) {
		boolean visitChildren = visitor.preVisit(this);
		if (visitChildren)
			if (!visitor.isDone()) {
				visitChildren = visitor.visit(this);
				if (visitChildren)
					if (!visitor.isDone()) {
						CodeObject[] objects = getChildren();
						for (CodeObject element : objects) {
							if (element != null)
								element.accept(visitor);
							if (visitor.isDone())
								break;
						}
					}
				if (!visitor.isDone())
					visitor.postVisit(this);
			}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.daltelin.pdt.core.codedom.CodeObject#getChildren()
	 */
	public CodeObject[] getChildren() {
		// Only the line is visited. Name, attributes, comments and custom attributes are not
		// children.
		return new CodeObject[] {line};
	}

	/**
	 * @hide Returns the access modifiers of the type member.
	 */
	public int getAttributes() {
		return attributes;
	}

	/**
	 * @hide set the access modifiers of the type member.
	 */
	public void setAttributes(int attributes) {
		this.attributes = attributes;
	}

	/**
	 * Specifies that only private access is allowed for this member.
	 * 
	 * @return Returns <code>true</code> if the field is private; otherwise, <code>false</code>.
	 *         The default is <code>false</code>.
	 */
	public boolean isPrivate() {
		// True when the access bits equal PRIVATE whatever the rest holds. For 0x5002, (0x0002 |
		// 0x5000) == 0x5002, so true. For 0x6000, 0x5000 != 0x6000, so false. With attributes at
		// 0, every access and scope check is false.
		if ((attributes & (~ACCESS_MASK) | PRIVATE) == attributes)
			return true;
		else
			return false;
	}

	/**
	 * Specifies that public access is allowed for this member.
	 * 
	 * @return Returns <code>true</code> if the field is public; otherwise, <code>false</code>.
	 *         The default is <code>false</code>.
	 */
	public boolean isPublic() {
		if ((attributes & (~ACCESS_MASK) | PUBLIC) == attributes)
			return true;
		else
			return false;
	}

	/**
	 * Specifies that protected access is allowed for this member.
	 * 
	 * @return Returns <code>true</code> if the field is protected; otherwise, <code>false</code>.
	 *         The default is <code>false</code>.
	 */
	public boolean isProtected() {
		// Protected is FAMILY (0x3000) alone; FAMILY_AND_ASSEMBLY and FAMILY_OR_ASSEMBLY give
		// false.
		if ((attributes & (~ACCESS_MASK) | FAMILY) == attributes)
			return true;
		else
			return false;
	}

	/**
	 * Specifies that the member is constant field; that is, the field's value cannot be
	 * modified.
	 * 
	 * @return Returns <code>true</code> if the field is a literal; otherwise, <code>false</code>.
	 */
	public boolean isFinal() {
		// Same test on the scope bits: 0x6002 is final, but 0x6003 (STATIC) is not.
		if ((attributes & (~SCOPE_MASK) | FINAL) == attributes)
			return true;
		else
			return false;
	}

	/**
	 * Specifies that a method have no implementation otherwise
	 * 
	 * @return Returns <code>true</code> if the method is abstract; otherwise, <code>false</code>.
	 */
	public boolean isAbstract() {
		if ((attributes & (~SCOPE_MASK) | ABSTRACT) == attributes)
			return true;
		else
			return false;
	}

	/**
	 * Specifies that the implementation of a method is static.
	 * 
	 * @return Returns <code>true</code> if the method is static; otherwise, <code>false</code>.
	 */
	public boolean isStatic() {
		if ((attributes & (~SCOPE_MASK) | STATIC) == attributes)
			return true;
		else
			return false;
	}

	public void marshall(IIPCOutputMessage msg) throws IPCException {
		IIPCBufferOutputStream bos = msg.getBufferOutputStream();
		bos.writeInt16Item(0, (byte) 0, getType());
		bos.writeStringItem(0, (byte) 0, name, 301989888);
		// Writes only the type id, name and attributes as a 32-bit int. Line, comments and custom
		// attributes are not written by this method.
		bos.writeInt32Item(0, (byte) 0, attributes);
	}

	public void unmarshall(IIPCInputMessage msg) throws IPCException {
		IIPCBufferInputStream bis = msg.getBufferInputStream();
		short id = bis.readInt16Item();
		if (id != getType())
			throw new IPCException(0, getClass().getName(), "id should have been " + getType()
					+ " received " + id);
		name = bis.readStringItem();
		attributes = bis.readInt32Item();
	}

	public boolean equals(Object obj) {
		if (obj instanceof TypeMember) {
			final TypeMember member = (TypeMember) obj;
			// This check compares names only and ignores the class. The argument's name must be
			// non-null, or this throws NullPointerException.
			return member.getName().equals(this.getName());
		}
		return false;
	}

}
