package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IASTToken;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * initialize must be called before any token getter, and setAttachedNode before
 * isTokenInDeclaringNodeFile.
 */
public class Comment {
	/** The node to which the comment is attached.*/
	private IASTNode node;
	/** The IASTToken that the comment originated from. */
	private IASTToken commentToken;
	
	/**
	 * Sets the "node" to which this comment is related.
	 * 
	 * @param node
	 *            The Node that this Comment is being attached to.
	 */
	protected void setAttachedNode(IASTNode node) {
		this.node = node;

	}
	
	public void initialize(IASTToken token) {
		this.commentToken = token;
	}

	public int getTokenStart() {
		return commentToken.getTokenStart();		
	}
	
	public String getFilename() {
		// A comment from the main file has no include token, so its filename is null.
		if (commentToken.getIncludeToken() != null) {
			return commentToken.getIncludeToken().getFileName();
		}
		return null;
	}
	
	public String getText() {
		return commentToken.getText();
	}
	
	public int getStartPosition() {
		return commentToken.getTokenStart();
	}
	
	public int getLength() {
		return commentToken.getTokenLength();
	}
	
	public boolean isTokenInMainFile() {
		if (commentToken.getIncludeToken() == null) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public boolean isTokenInDeclaringNodeFile() {
		
		// Reference comparison; it is also true when both include tokens are null.
		if (commentToken.getIncludeToken() == node.getIncludeToken()) {
			return true;
		}
		return false;
	}
	
	public String getFormattedComment() {
		Pattern p = Pattern.compile("/\\*(.*)\\*/", Pattern.DOTALL);
		Matcher m = p.matcher(getText());
		if (m.matches()) {
			return m.group(1).replaceAll("\\r\\n[ ,\t]*\\*", "").replaceAll("\\n[ ,\t]*\\*", "");
		}
		else return getText();	
		
	}
	
	public IASTNode getDeclaringNode() {
		return node;
	}
	
	public IASTToken getCommentToken() {
		return this.commentToken;
	}
}
