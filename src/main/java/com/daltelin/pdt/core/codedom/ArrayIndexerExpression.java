/*
 * Models indexing into an array: a target expression and an ordered list of index expressions.
 * Visitors see the indices, wrapped as one collection child, before the target. The wire format
 * puts the target first: type code 26, the target's type code, the target itself, then the index
 * collection. unmarshall reads in that same order and uses the target's code to build the matching
 * expression class through CodeDomObjectFactory.
 */
package com.daltelin.pdt.core.codedom;

import com.daltelin.pdt.core.codedom.marshall.CodeDomObjectFactory;
import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

import java.util.ArrayList;
import java.util.List;

public class ArrayIndexerExpression extends CodeExpression {
	/**
	 * Initialized at declaration, so the no-argument constructor and unmarshall both start from an
	 * empty list.
	 */
	private List<CodeExpression> indices = new ArrayList<CodeExpression>();

	private CodeExpression targetObject;

	public ArrayIndexerExpression() {
	}

	public ArrayIndexerExpression(CodeExpression targetObject,
			CodeExpression[] indices) {
		this();
		// Indices are copied into the list in array order; a null array throws
		// NullPointerException here.
		for (CodeExpression index : indices) {
			this.indices.add(index);
		}
		setTargetObject(targetObject);
	}

	public void setTargetObject(CodeExpression target) {
		targetObject = target;
	}

	public CodeExpression getTargetObject() {
		return targetObject;
	}

	/**
	 * Returns a newly allocated array, so replacing its slots does not alter the stored list.
	 */
	public CodeExpression[] getIndices() {
		return indices.toArray(new CodeExpression[indices.size()]);
	}

	@Override
	public void accept(CodeDomVisitor visitor) {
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

	@Override
	public CodeObject[] getChildren() {

		return new CodeObject[] {
				new CodeObjectCollection(indices), getTargetObject() };
	}

	@Override
	public short getType() {
		return 26;
	}

	@Override
	public void marshall(IIPCOutputMessage msg) throws IPCException {
		IIPCBufferOutputStream bos = msg.getBufferOutputStream();

		bos.writeInt16Item(0, (byte) 0, getType());

		// The target's type code is written separately, ahead of its own data, so the reader can
		// pick the class before calling its unmarshall.
		bos.writeInt16Item(0, (byte) 0, targetObject.getType());
		targetObject.marshall(msg);

		/*
		 * Use CodeObjectCollection to marshall the collection of code object
		 */
		CodeObjectCollection ele = new CodeObjectCollection(indices);
		ele.marshall(msg);

	}

	@Override
	public void unmarshall(IIPCInputMessage msg) throws IPCException {
		IIPCBufferInputStream bis = msg.getBufferInputStream();

		short id = bis.readInt16Item();
		if (id != getType()) {
			throw new IPCException(0L,
					this.getClass().getName(), "id should have been "
							+ getType() + " received " + id);
		}
		short type = bis.readInt16Item();
		targetObject = CodeDomObjectFactory.newCodeObjectExpression(type);
		targetObject.unmarshall(msg);
		// The collection is given the field's own list, the same list that marshall wrapped on the
		// sending side.
		CodeObjectCollection newIndices = new CodeObjectCollection(indices);
		newIndices.unmarshall(msg);
	}

}
