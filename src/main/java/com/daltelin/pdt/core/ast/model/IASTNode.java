package com.daltelin.pdt.core.ast.model;

import antlr.collections.AST;
import antlr.collections.ASTEnumeration;

import com.daltelin.pdt.core.ast.CommentGroup;
import com.daltelin.pdt.core.ast.Identifier;
import com.daltelin.pdt.core.ast.Problem;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

/**
 * Interface that all AST node types implement.
 */
public interface IASTNode extends IASTToken, Comparable<Object> 
{

	/**
	 * Same signature as IStatement.isSupportedInOutline, so a class implementing both interfaces
	 * supplies one method for both.
	 */
	public boolean isSupportedInOutline();

	public IASTNode getContainingOutlineNode();
	/**
	 * Compares this node with the given object.
	 * @param aO
	 * 		  The Object to be compared (<b>needs to be an AST node</b>)
	 * @return
	 * 		   the result of comparing the current node with the given parameter.
	 */
	@Override
	public int compareTo(Object aO);

	/**
	 * This overloads equals(Object) and does not override it. A call through an Object-typed
	 * reference never reaches this method.
	 */
	public boolean equals(AST aNode);

	public boolean equalsTree(AST aTree);

	public boolean equalsTreePartial(AST aTree);

	/**
	 * Results come back as an antlr ASTEnumeration, not a List.
	 */
	public ASTEnumeration findAll(AST aTree);

	public ASTEnumeration findAllPartial(AST aSubtree);

	public void addProblem(Problem problem);

	public IASTNode getFirstChild1();

	public IASTNode getNextSibling1();

	/**
	 * Get the number of children of the ast
	 *
	 * @return Returns the number of children for the ast
	 */
	public int getNumberOfChildren();

    public String toCode();

	public String toStringTree();

	/**
	 * Any IOException from the writer is passed on to the caller.
	 */
	public void xmlSerialize(Writer out) throws IOException;

	public void xmlSerializeNode(Writer out) throws IOException;

	public void xmlSerializeRootClose(Writer out) throws IOException;

	public void xmlSerializeRootOpen(Writer out) throws IOException;

	/**
	 * getStartPosition and getLength match IStatement's signatures, so one implementation serves a
	 * class that is both node and statement.
	 */
	public int getStartPosition();

	public int getLength();
	
	public void accept(ASTVisitor visitor);
	
	public IASTNode getParent();
	
	/**
	 * Both getContainingScope forms also appear in IStatement with the same return type, so they
	 * merge in classes implementing both.
	 */
	public IScope getContainingScope ();
	
	public IScope getContainingScope (int scopeType) ;
	
	public List getProblemList () ;
	
	public ICompilationUnit getCompilationUnit ();
	
	public String getName ();
	
	public IASTNode getChildFirstLevel (int i) ;
	
	public IASTNode getChild (int i) ;
	
	public boolean isFoldingBlock();
	
	public IASTNode getPrevSibling();
	
	public List<IASTNode> getChildren();
	
	public Identifier getIdentifier();	
	
	public IStatement getContainingStatement ();
	
	public boolean isStatement ();
	
	public CommentGroup getAttachedComments();
	
	public void setFirstChild(IASTNode aTarget);
	
	public void setNextSibling1(IASTNode aTarget);
	
	public IASTNode getFirstChildRealToken ();
	
	public IASTNode getLastChildRealToken ();
	
}
