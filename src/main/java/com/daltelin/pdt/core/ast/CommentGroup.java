/*
 * Collects the Comment objects attached to one AST node, in the order they are added. Only package
 * or subclass code can add comments, while readers get an unmodifiable view. getFormattedComments
 * joins each comment's formatted text, putting a newline after every entry.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommentGroup {
	private final List<Comment> comments;
	private final IASTNode node;

	public CommentGroup(IASTNode node)  {
		this.comments = new ArrayList<Comment>();
		this.node = node;
	}
	
	public List<Comment> getComments() {
		return Collections.unmodifiableList(comments);
	}
	
	protected void addComment(Comment c) {
		comments.add(c);
	}
	
	public String getFormattedComments() {
		StringBuilder sb = new StringBuilder();
		for (Comment comment : comments) {
			sb.append(comment.getFormattedComment());
			sb.append("\n");
		}
		return sb.toString();
	}
	
	public IASTNode getDeclaringNode() {
		return node;
	}
}
