/*
 * Models an indexing expression: a target expression plus a list of index expressions, with IPC
 * serialization and visitor traversal. marshall and unmarshall must mirror each other field by
 * field: own type code, then the indices, then the target.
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

public class IndexerExpression extends CodeExpression {
	
	private List<CodeExpression> indices = new ArrayList<CodeExpression>();
	private CodeExpression targetObject;
	
	@Override
	public void accept(CodeDomVisitor visitor) {
		boolean doVisitChildren = visitor.preVisit(this);
		if (doVisitChildren && !visitor.isDone()) {
			doVisitChildren = visitor.visit(this);
			if (doVisitChildren && !visitor.isDone()) {
				CodeObject[] children = getChildren();
				for (CodeObject element : children) {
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

	@Override
	public CodeObject[] getChildren() {
		return new CodeObject[] { new CodeObjectCollection<CodeExpression>(indices),
				targetObject };
	}

	@Override
	public short getType() {
		return 36;
	}

	@Override
	public void marshall(IIPCOutputMessage message) throws IPCException {
		IIPCBufferOutputStream bos = message.getBufferOutputStream();
		// Requires targetObject to be non-null. The target's code is written before the target
		// itself so unmarshall can pick its concrete class through CodeDomObjectFactory; for the
		// nodes in this document, whose marshall also starts with their own code, that code
		// therefore appears twice in a row.
		bos.writeInt16Item(0, (byte) 0, getType());
		CodeObjectCollection<CodeExpression> coll = new CodeObjectCollection<CodeExpression>(indices);
		coll.marshall(message);
		bos.writeInt16Item(0, (byte) 0, targetObject.getType());
		targetObject.marshall(message);
	}

	@Override
	public void unmarshall(IIPCInputMessage message) throws IPCException {
		IIPCBufferInputStream bis = message.getBufferInputStream();
		short exprType = bis.readInt16Item();
		if (exprType != getType())
			throw new IPCException(0L, this.getClass().getName(),
					"id should have been "
							+ getType() + " received "
							+ exprType);
		// The collection is built over this node's own indices list before reading, in the same
		// position marshall wrote it.
		CodeObjectCollection<CodeExpression> coll = new CodeObjectCollection<CodeExpression>(indices);
		coll.unmarshall(message);
		exprType = bis.readInt16Item();
		// The factory turns the code just read into an empty expression of the matching class,
		// which then reads its own data from the message.
		targetObject = CodeDomObjectFactory.newCodeObjectExpression(exprType);
		targetObject.unmarshall(message);
	}
}
