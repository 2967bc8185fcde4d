/*
 * Represents a named property read from a target expression, with an optional ITypeInfo set
 * separately. The target is the single child that accept walks. marshall writes this tag, the
 * property name, the target's tag, then the target's own data. unmarshall reads that sequence back
 * and uses the target's tag to build the right CodeExpression through CodeDomObjectFactory before
 * handing the message to it.
 */
package com.daltelin.pdt.core.codedom;

import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.pdt.core.codedom.marshall.CodeDomObjectFactory;
import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

public class PropertyReferenceExpression extends CodeExpression {

	private String propertyName;
	private CodeExpression targetObject;
	/**
	 * Not part of the marshalled form or of equals; it stays null until setTypeInfo is called,
	 * including after unmarshall.
	 */
	private ITypeInfo typeInfo;

	public PropertyReferenceExpression() {
		super();
	}

	public PropertyReferenceExpression(CodeExpression target, String property) {
		this();
		setTargetObject(target);
		setPropertyName(property);
	}


	public void setTargetObject(CodeExpression targetObject) {
		this.targetObject = targetObject;
	}

	/**
	 * @return CodeExpression
	 */
	public CodeExpression getTargetObject() {
		return targetObject;
	}

	/**
	 * @return String
	 */
	public String getPropertyName() {
		return propertyName;
	}

	/**
	 * Sets the propertyName.
	 * 
	 * @param propertyName
	 *            The propertyName to set
	 */
	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	/**
	 * preVisit gates everything, and visit then decides whether children are walked. Each non-null
	 * child is visited in getChildren order, and the walk stops once the visitor reports done.
	 * postVisit still runs when visit returned false, but not when preVisit returned false.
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
		return new CodeObject[] {getTargetObject()};
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.daltelin.pdt.core.codedom.CodeObject#getType()
	 */
	public short getType() {
		return 8;
	}

	public void marshall(IIPCOutputMessage msg) throws IPCException {
		IIPCBufferOutputStream bos = msg.getBufferOutputStream();
		bos.writeInt16Item(0, (byte) 0, getType());
		bos.writeStringItem(0, (byte) 0, propertyName, 301989888);
		// The target's tag is written here and again inside targetObject.marshall: the reader uses
		// the first copy to pick the class, and the target checks the second. targetObject must be
		// non-null.
		bos.writeInt16Item(0, (byte) 0, targetObject.getType());
		targetObject.marshall(msg);
	}

	public void unmarshall(IIPCInputMessage msg) throws IPCException {
		IIPCBufferInputStream bis = msg.getBufferInputStream();
		short id = bis.readInt16Item();
		if (id != getType())
			throw new IPCException(0, getClass().getName(), "id should have been " + getType()
					+ " received " + id);
		propertyName = bis.readStringItem();
		id = bis.readInt16Item();
		targetObject = CodeDomObjectFactory.newCodeObjectExpression(id);
		targetObject.unmarshall(msg);
	}

	public boolean equals(Object obj) {
		if (obj instanceof PropertyReferenceExpression) {
			final PropertyReferenceExpression propRef = (PropertyReferenceExpression) obj;
			return propRef.getPropertyName().equals(propertyName)
					&& propRef.getTargetObject().equals(targetObject);
		}
		return false;
	}

	public String toString() {
		return targetObject + ":" + propertyName;
	}

	public void setTypeInfo(ITypeInfo typeInfo) {
		this.typeInfo = typeInfo;
	}

	public ITypeInfo getTypeInfo() {
		return typeInfo;
	}
}
