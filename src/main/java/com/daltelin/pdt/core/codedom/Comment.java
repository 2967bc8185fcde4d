package com.daltelin.pdt.core.codedom;

import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

public class Comment extends CodeObject {
	//Content of the comment
	private String comment;
	/**
	 * Defaults to false, so a comment is plain unless set otherwise.
	 */
	private boolean docComment;

	public Comment() {
	}
	/**
	 * @param content	Content of the comment
	 */
	public Comment(String content) {
		this();
		setComment(content);
	}
	/**
	 * Getter for the content
	 * @return	Content of the comment
	 */
	public String getComment() {
		return comment;
	}
	/**
	 * Setter for the content
	 * @param content	Content of the comment
	 */
	public void setComment(String content) {
		comment = content;
	}
	
	public boolean isDocComment() {
		return docComment;
	}
	
	public void setDocComment(boolean docComment) {
		this.docComment = docComment;
	}
	/**
	 * Accept a visitor
	 * @param visitor		CodeDomVisitor
	 */	
	public void accept(CodeDomVisitor visitor) {
		boolean visit = visitor.preVisit(this);
		if(visit && !visitor.isDone()) {
			visit = visitor.visit(this);
			if(visit && !visitor.isDone()) {
				for(CodeObject element:getChildren()) {
					if(element != null) {
						element.accept(visitor);
					}
					if(visitor.isDone()) {
						break;
					}
				}
			}
			if(!visitor.isDone()) {
				visitor.postVisit(this);
			}
		}
	}

	/**
	 * getType method overrides abstract method in CodeObject
	 * @return short the type
	 */
	public short getType() {
		// CommentStatement's stream carries this value right after its own type.
		return 4;
	}

	/**
	 * method sets the information about the Comment
	 * @param outMessage		The {@link com.galletro.ipccom.IIPCOutputMessage IIPCOutputMessage}
	 * that is written to 
	 * @throws			{@link com.galletro.ipccom.IPCException IPCException}
	 *
	 */
	public void marshall(IIPCOutputMessage outMessage) throws IPCException {
		// Field order here is type 4, text, doc flag. Unmarshall reads in the same order, so both
		// must change together.
		IIPCBufferOutputStream out = outMessage.getBufferOutputStream();
		// Write the object type		
		out.writeInt16Item(0, (byte)0, this.getType());
	// Write the content attribute
		out.writeStringItem(0, (byte)0, comment, 301989888);
		//If set to true writes it as document comment
		out.writeBoolItem(0, (byte)0, docComment);
	}

	/**
	 * method sets the information about the Comment
	 * @param inMessage		The {@link  com.galletro.ipccom.IIPCInputMessage IIPCInputMessage}
	 * that is read
	 * @throws			{@link com.galletro.ipccom.IPCException IPCException}
	 *	
	 */
	public void unmarshall(IIPCInputMessage inMessage) throws IPCException {
		// The object is rejected when the leading type is not 4, before any field is read.
		IIPCBufferInputStream in = inMessage.getBufferInputStream();
		// check the type
		short type = in.readInt16Item();
		// If its not the right type than throw an exception
		if (type != this.getType()) {
			throw new IPCException(0,
				this.getClass().getName(),
				"id should have been " + this.getType() + " received " + type);
		}
		// Read the comment
		comment = in.readStringItem();
		// Read if its document comment
		docComment = in.readBoolItem();
	}
	/**
	 * method used to check if two objects are equal
	 * @param object Object to compare
	 * @return true if the two objects are equal else 
	 * false
	 *
	 */
	public boolean equals(Object object) {
		// Only the text is compared and docComment is ignored, so a doc comment and a plain
		// comment with the same text are equal.
		boolean returnValue = false;
		// The other object is a comment object
		if (object instanceof Comment){
			// Cast the other object to a Comment
			Comment candidate = (Comment)object;
			// Compare the content of the two comments
			if (candidate.getComment().equals(comment)){
				returnValue = true;
			}
		}
		return returnValue;
	}
	/**
	 * method used to get String representation
	 * @return String representation of this comment
	 */
	public String toString() {
		// Returns the text itself, which is null when no content has been set.
		return (comment);
	}
}
