/*
 * Models an array creation in the code DOM: the element type, an ordered list of initializer
 * expressions, a fixed integer size and an optional size expression. Visitors walk the type, the
 * initializers and then the size expression, in the order getChildren returns them. marshall
 * writes the type code, the TypeReference, the initializer collection, the 32-bit size, and a
 * 16-bit tag. The tag is 0 when no size expression follows, or the expression's own type code when
 * one does. unmarshall reads the same sequence, so the two methods must change together.
 */
package com.daltelin.pdt.core.codedom;

import com.daltelin.pdt.core.codedom.marshall.CodeDomObjectFactory;
import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArrayCreateExpression extends CodeExpression {

	private TypeReference createType;

	/**
	 * Every constructor creates this list empty, directly or through this(), so addInitializer and
	 * unmarshall can append without a null check.
	 */
	private List<CodeExpression> initializers;

	/**
	 * Defaults to 0 and is written on the wire even when a size expression is also set.
	 */
	private int size;

	private CodeExpression sizeExpression = null;

	public ArrayCreateExpression() {
		initializers = new ArrayList<CodeExpression>();
	}

	public ArrayCreateExpression(TypeReference createType) {
		this();
		this.createType = createType;
	}

	public ArrayCreateExpression(String createType) {
		this(new TypeReference(createType));
	}

	public TypeReference getCreateType() {
		return createType;
	}

	public void setCreateType(TypeReference createType) {
		this.createType = createType;
	}

	public void setSizeExpression(CodeExpression expression) {
		sizeExpression = expression;
	}

	public CodeExpression getSizeExpression() {
		return sizeExpression;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	@Override
	public void accept(CodeDomVisitor visitor) {
		// When visit returns false the children are skipped, but postVisit still runs if the
		// visitor is not done.
		boolean continueVisit = visitor.preVisit(this);
		if (continueVisit && !visitor.isDone()) {
			continueVisit = visitor.visit(this);
			if (continueVisit && !visitor.isDone()) {
				for (CodeObject obj : getChildren()) {
					if (obj != null) {
						obj.accept(visitor);
					}
					if (visitor.isDone()) {
						break;
					}
				}
			}
			if (!visitor.isDone()) {
				visitor.postVisit(this);
			}
		}
	}

	/**
	 * The initializers are wrapped in a CodeObjectCollection so a visitor reaches them as one
	 * child. A null size expression stays in the array, and accept skips it.
	 */
	public CodeObject[] getChildren() {
		return new CodeObject[] { createType,
				new CodeObjectCollection(initializers), getSizeExpression() };
	}

	private String substitutionName;

	public String getSubstitutionName() {
		return substitutionName;
	}

	public void setSubstitutionName(String substitutionName) {
		this.substitutionName = substitutionName;
	}

	public void addInitializer(CodeExpression ce) {
		initializers.add(ce);
	}

	/**
	 * Inserts at the given position and shifts later initializers right. An index outside 0 to the
	 * current count throws IndexOutOfBoundsException from the list.
	 */
	public void addInitializer(CodeExpression ce, int index) {
		initializers.add(index, ce);
	}

	public short getType() {
		return 19;
	}

	public void marshall(IIPCOutputMessage msg) throws IPCException {
		IIPCBufferOutputStream bos = msg.getBufferOutputStream();

		bos.writeInt16Item(0, (byte) 0, getType());

		// No type tag precedes the TypeReference, because unmarshall always builds a TypeReference
		// directly.
		createType.marshall(msg);

		CodeObjectCollection ele = new CodeObjectCollection(initializers);
		ele.marshall(msg);

		bos.writeInt32Item(0, (byte) 0, size);
		if (sizeExpression == null) {
			bos.writeInt16Item(0, (byte) 0, (short) 0);
		} else {
			bos.writeInt16Item(0, (byte) 0, sizeExpression.getType());
			sizeExpression.marshall(msg);
		}

	}

	public void unmarshall(IIPCInputMessage msg) throws IPCException {
		IIPCBufferInputStream bis = msg.getBufferInputStream();

		short id = bis.readInt16Item();

		if (id != getType()) {
			throw new IPCException(0L,
					getClass().getName(), "id should have been " + getType()
							+ " received " + id);
		}

		// A fresh TypeReference replaces whatever create type was held before.
		createType = new TypeReference();
		createType.unmarshall(msg);

		/*
		 * Use CodeObjectCollection to unmarshall the initializers
		 */
		CodeObjectCollection ele = new CodeObjectCollection(initializers);
		ele.unmarshall(msg);
		// The size is read after the initializers, matching the write order in marshall.
		size = msg.getBufferInputStream().readInt32Item();

		// a size expression type of 0 means no size expression was sent
		short type = bis.readInt16Item();
		if (type != 0) {
			// Example: if the sender's size expression was an ArgumentReferenceExpression, the tag
			// is 40. The factory makes that class, and its unmarshall then reads and checks 40
			// again from the expression's own header.
			sizeExpression = CodeDomObjectFactory.newCodeObjectExpression(type);
			sizeExpression.unmarshall(msg);
		}

	}

	public List<CodeExpression> getInitializers() {
		return initializers;
	}

	public boolean equals(Object object) {
		if (!(object instanceof ArrayCreateExpression))
			return false;
		ArrayCreateExpression create = (ArrayCreateExpression) object;
		// Size and create type are compared first. The size expression must then be null on both
		// sides or equal on both, and one null with one set returns false at once.
		boolean ret = create.getSize() == size;
		ret = ret && create.getCreateType().equals(createType);
		if (ret) {
			if (create.getSizeExpression() == null && sizeExpression == null) {
				ret = true;
			} else if (create.getSizeExpression() != null && sizeExpression == null) {
				return false;
			} else if (create.getSizeExpression() == null && sizeExpression != null) {
				return false;
			} else {
				ret = create.getSizeExpression().equals(sizeExpression);
			}
		}
		if (ret) {
			// Initializers are compared element by element in order, so the same expressions in a
			// different order are unequal.
			ret = Arrays.equals(create.getInitializers().toArray(
					new CodeExpression[0]), initializers
					.toArray(new CodeExpression[0]));
		}
		return ret;

	}

}
