package com.daltelin.pdt.core.codedom;

import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

/**
 * A statement whose only content is one Comment.
 */
public class CommentStatement extends CodeStatement {

	private Comment comment;

	public CommentStatement() {
		super();
	}

	/**
	 * @param comment	Comment
	 */
	public CommentStatement(Comment comment) {
		this();
		setComment(comment);
	}

	/**
	 * getter for comment
	 * @return comment  Comment in the statement
	 */
	public Comment getComment() {
		return comment;
	}
	
	/**
	 * setter for comment
	 * @param comnt	Comment to be set
	 */
	public void setComment(Comment comnt) {
		comment = comnt;
	}
	/**
	 * accept method overrides abstract method in CodeObject
	 * @param visitor		CodeDomVisitor
	 */
	public void accept(CodeDomVisitor visitor) {
		boolean visit = visitor.preVisit(this);
		if (visit && !visitor.isDone()) {
			visit = visitor.visit(this);
			if (visit && !visitor.isDone()) {
				for (CodeObject obj : getChildren()) {
					if (obj != null)
						obj.accept(visitor);
					if (visitor.isDone())
						break;
				}
			}
			if (!visitor.isDone()) {
				visitor.postVisit(this);
			}
		}
	}

	/**
	 * Returns the comment as the only child
	 */
	public CodeObject[] getChildren() {
		// This overrides CodeStatement, so the inherited line is not visited. A null comment is
		// skipped by accept.
		return new CodeObject[] { comment };
	}

	/**
	 * getType method overrides abstract method in CodeObject
	 * @return short the type
	 */
	public short getType() {
		return 3;
	}

	/**
	 * marshall method of CommentStatement - writes out the CommentStatement
	 * to message
	 * @param outMessage		The {@link com.galletro.ipccom.IIPCOutputMessage IIPCOutputMessage}
	 * that is written to 
	 * @throws			{@link com.galletro.ipccom.IPCException IPCException}
	 *
	 */
	public void marshall(IIPCOutputMessage outMessage) throws IPCException {
		// Layout is type 3 followed directly by the Comment's own output (4, text, flag). Unlike a
		// collection element, no extra type precedes the nested object.
		IIPCBufferOutputStream out = outMessage.getBufferOutputStream();
		// Write out the type
		out.writeInt16Item(0, (byte)0, this.getType());
		// Write out the comment
		comment.marshall(outMessage);
	}

	/**
	 * unmarshall method overrides abstract method in CodeObject
	 * @param inMessage		The {@link com.galletro.ipccom.IIPCInputMessage IIPCInputMEssage}
	 * that is read
	 *	@throws			{@link com.galletro.ipccom.IPCException IPCException}
	 *
	 */
	public void unmarshall(IIPCInputMessage inMessage) throws IPCException {
		// The line is neither read nor written here. A fresh Comment always replaces any existing
		// one.
		IIPCBufferInputStream in = inMessage.getBufferInputStream();
		// check the type
		short type = in.readInt16Item();
		// If its not the right type than throw an exception
		if (type != this.getType()) {
			throw new IPCException(0,
				this.getClass().getName(),
				"id should have been " + this.getType() + " received " + type);
		}
		// Create the comment obejct
		comment = new Comment();
		// Use the comment object to unmarshall the comment
		comment.unmarshall(inMessage);
	}
	/**
	 * method used to get String representation
	 * @return String representation of this statement
	 */
	public String toString() {
		// A null comment prints as "Comment: null".
		return (new StringBuilder("Comment: ")).append(comment).toString();
	}

	/**
	 * method used to check if two objects are equal
	 * @param object Object to compare
	 * @return true if the two objects are equal else 
	 * false
	 *
	 */
	public boolean equals(Object object) {
		// Equality depends only on the comments' text; the line and the doc flag take no part.
		boolean returnValue = false;
		if(object instanceof CommentStatement) {
			CommentStatement candidate = (CommentStatement)object;
			if(candidate.getComment().equals(comment)) {
				returnValue = true;
			}
		}
		return returnValue;
	}
}
