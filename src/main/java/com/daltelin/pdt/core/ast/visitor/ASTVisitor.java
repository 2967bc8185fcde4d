/*
 * Supplies the callback surface for walking the AST: three overload families, preVisit, visit and
 * postVisit, with one method per node type, and every one of them returns true and does nothing
 * else. A subclass overrides only the node types it cares about and inherits true for the rest, as
 * the collectors in this package do. Java chooses among the overloads at compile time from the
 * argument's declared type, so the call site that hands over a node decides which callback runs.
 * The class holds no state beyond the public done flag, so the order of callbacks is set entirely
 * by whatever calls them.
 */
package com.daltelin.pdt.core.ast.visitor;

import com.daltelin.pdt.core.ast.Annotation;
import com.daltelin.pdt.core.ast.ArgumentDeclaration;
import com.daltelin.pdt.core.ast.ArgumentList;
import com.daltelin.pdt.core.ast.AssignTarget;
import com.daltelin.pdt.core.ast.Assignment;
import com.daltelin.pdt.core.ast.BlockLabel;
import com.daltelin.pdt.core.ast.BlockStatement;
import com.daltelin.pdt.core.ast.BufferDeclaration;
import com.daltelin.pdt.core.ast.Cast;
import com.daltelin.pdt.core.ast.CompilationUnit;
import com.daltelin.pdt.core.ast.ConstructorDeclaration;
import com.daltelin.pdt.core.ast.DatasetDeclaration;
import com.daltelin.pdt.core.ast.DatasourceDeclaration;
import com.daltelin.pdt.core.ast.DestructorDeclaration;
import com.daltelin.pdt.core.ast.EventDeclaration;
import com.daltelin.pdt.core.ast.EventList;
import com.daltelin.pdt.core.ast.EventWidgetPair;
import com.daltelin.pdt.core.ast.Expression;
import com.daltelin.pdt.core.ast.FieldDeclaration;
import com.daltelin.pdt.core.ast.FieldStatement;
import com.daltelin.pdt.core.ast.FileName;
import com.daltelin.pdt.core.ast.FrameField;
import com.daltelin.pdt.core.ast.FunctionDeclaration;
import com.daltelin.pdt.core.ast.Identifier;
import com.daltelin.pdt.core.ast.IncludeReference;
import com.daltelin.pdt.core.ast.IndexDeclaration;
import com.daltelin.pdt.core.ast.LabelReference;
import com.daltelin.pdt.core.ast.MethodCall;
import com.daltelin.pdt.core.ast.MethodDeclaration;
import com.daltelin.pdt.core.ast.NewInstance;
import com.daltelin.pdt.core.ast.Parameter;
import com.daltelin.pdt.core.ast.ParameterDeclaration;
import com.daltelin.pdt.core.ast.ParameterList;
import com.daltelin.pdt.core.ast.PreprocessorReference;
import com.daltelin.pdt.core.ast.PreprocessorStatement;
import com.daltelin.pdt.core.ast.ProcedureDeclaration;
import com.daltelin.pdt.core.ast.ProcedureName;
import com.daltelin.pdt.core.ast.ProgramName;
import com.daltelin.pdt.core.ast.PropertyDeclaration;
import com.daltelin.pdt.core.ast.PropertyMethod;
import com.daltelin.pdt.core.ast.QualifiedReference;
import com.daltelin.pdt.core.ast.QueryDeclaration;
import com.daltelin.pdt.core.ast.RunStatement;
import com.daltelin.pdt.core.ast.SchemaReference;
import com.daltelin.pdt.core.ast.SimpleToken;
import com.daltelin.pdt.core.ast.StreamDeclaration;
import com.daltelin.pdt.core.ast.TableName;
import com.daltelin.pdt.core.ast.TemptableDeclaration;
import com.daltelin.pdt.core.ast.TriggerBlock;
import com.daltelin.pdt.core.ast.TriggerPhrase;
import com.daltelin.pdt.core.ast.TypeDeclaration;
import com.daltelin.pdt.core.ast.TypeName;
import com.daltelin.pdt.core.ast.UIDeclaration;
import com.daltelin.pdt.core.ast.UsingDeclaration;
import com.daltelin.pdt.core.ast.VariableDeclarationStatement;
import com.daltelin.pdt.core.ast.ViewOptions;
import com.daltelin.pdt.core.ast.Widget;
import com.daltelin.pdt.core.ast.WidgetList;
import com.daltelin.pdt.core.ast.model.IField;
import com.daltelin.pdt.core.ast.model.IStatement;
import com.daltelin.pdt.core.ast.model.ISymbolDeclaration;

/**
 * Visitor pattern for the AST.
 */
public abstract class ASTVisitor
{

	/**
	 * Public flag that starts false; none of the callbacks in this class read or set it, so its
	 * meaning comes from whoever drives or extends the visitor.
	 */
	public boolean done = false;

	/**
	 * First of the preVisit overloads, which cover 29 node types, the same set that postVisit
	 * covers; each default answers true without looking at the node.
	 */
	public boolean preVisit(CompilationUnit node)
	{
		return true;
	}

	public boolean preVisit(Cast node)
	{
		return true;
	}

	/**
	 * Procedure, function, method, property method, constructor and destructor declarations each
	 * have preVisit, visit and postVisit overloads; MemberCollector overrides only the visit
	 * member of each.
	 */
	public boolean preVisit(ProcedureDeclaration node)
	{
		return true;
	}

	public boolean preVisit(FunctionDeclaration node)
	{
		return true;
	}

	public boolean preVisit(MethodDeclaration node)
	{
		return true;
	}

	public boolean preVisit(PropertyMethod node)
	{
		return true;
	}

	public boolean preVisit(ConstructorDeclaration node)
	{
		return true;
	}

	public boolean preVisit(DestructorDeclaration node)
	{
		return true;
	}

	public boolean preVisit(TypeDeclaration node)
	{
		return true;
	}

	public boolean preVisit(TemptableDeclaration node)
	{
		return true;
	}
	
	public boolean preVisit(FieldDeclaration node)
	{
		return true;
	}
	
	public boolean preVisit(VariableDeclarationStatement node)
	{
		return true;
	}

	public boolean preVisit(EventDeclaration node)
	{
		return true;
	}

	public boolean preVisit(Expression node)
	{
		return true;
	}

	public boolean preVisit(IndexDeclaration node)
	{
		return true;
	}

	public boolean preVisit(PropertyDeclaration node)
	{
		return true;
	}

	/**
	 * BlockStatement has preVisit and postVisit overloads but, unlike the other 28 types in those
	 * two families, no visit overload of its own in this class.
	 */
	public boolean preVisit(BlockStatement node)
	{
		return true;
	}

	public boolean preVisit(ParameterDeclaration node)
	{
		return true;
	}

	public boolean preVisit(BufferDeclaration node)
	{
		return true;
	}

	public boolean preVisit(DatasetDeclaration node)
	{
		return true;
	}

	public boolean preVisit(StreamDeclaration node)
	{
		return true;
	}

	public boolean preVisit(UIDeclaration node)
	{
		return true;
	}

	public boolean preVisit(TriggerBlock node)
	{
		return true;
	}

	public boolean preVisit(TriggerPhrase node)
	{
		return true;
	}

	public boolean preVisit(FieldStatement node)
	{
		return true;
	}

	public boolean preVisit(RunStatement node)
	{
		return true;
	}

	public boolean preVisit(PreprocessorStatement node)
	{
		return true;
	}

	public boolean preVisit(QueryDeclaration node)
	{
		return true;
	}

	public boolean preVisit(Annotation node)
	{
		return true;
	}

	/**
	 * The postVisit overloads match the preVisit ones type for type, though declared in a
	 * different order; a subclass that overrides only one side still gets true from the other.
	 */
	public boolean postVisit(CompilationUnit node)
	{
		return true;
	}

	public boolean postVisit(Cast node)
	{
		return true;
	}

	public boolean postVisit(ConstructorDeclaration node)
	{
		return true;
	}

	public boolean postVisit(DestructorDeclaration node)
	{
		return true;
	}

	public boolean postVisit(ProcedureDeclaration node)
	{
		return true;
	}

	public boolean postVisit(FunctionDeclaration node)
	{
		return true;
	}

	public boolean postVisit(MethodDeclaration node)
	{
		return true;
	}

	public boolean postVisit(PropertyMethod node)
	{
		return true;
	}

	public boolean postVisit(TypeDeclaration node)
	{
		return true;
	}

	public boolean postVisit(TemptableDeclaration node)
	{
		return true;
	}
	
	public boolean postVisit(FieldDeclaration node)
	{
		return true;
	}
	
	public boolean postVisit(VariableDeclarationStatement node)
	{
		return true;
	}

	public boolean postVisit(EventDeclaration node)
	{
		return true;
	}

	public boolean postVisit(Expression node)
	{
		return true;
	}

	public boolean postVisit(IndexDeclaration node)
	{
		return true;
	}

	public boolean postVisit(PropertyDeclaration node)
	{
		return true;
	}

	public boolean postVisit(BlockStatement node)
	{
		return true;
	}

	public boolean postVisit(ParameterDeclaration node)
	{
		return true;
	}

	public boolean postVisit(BufferDeclaration node)
	{
		return true;
	}

	public boolean postVisit(DatasetDeclaration node)
	{
		return true;
	}

	public boolean postVisit(StreamDeclaration node)
	{
		return true;
	}

	public boolean postVisit(UIDeclaration node)
	{
		return true;
	}

	public boolean postVisit(TriggerBlock node)
	{
		return true;
	}

	public boolean postVisit(TriggerPhrase node)
	{
		return true;
	}

	public boolean postVisit(FieldStatement node)
	{
		return true;
	}

	public boolean postVisit(RunStatement node)
	{
		return true;
	}

	public boolean postVisit(PreprocessorStatement node)
	{
		return true;
	}

	public boolean postVisit(QueryDeclaration node)
	{
		return true;
	}

	public boolean postVisit(Annotation node)
	{
		return true;
	}

	/**
	 * The visit family is the widest, with 61 overloads: one per node class plus the interface
	 * types IField, ISymbolDeclaration and IStatement. Many of its types, such as TypeName,
	 * Identifier or SimpleToken, have no preVisit or postVisit counterpart.
	 */
	public boolean visit(CompilationUnit node)
	{
		return true;
	}
	
	public boolean visit(ConstructorDeclaration node)
	{
		return true;
	}

	public boolean visit(Cast node)
	{
		return true;
	}

	public boolean visit(TypeName node)
	{
		return true;
	}

	public boolean visit(Annotation node)
	{
		return true;
	}

	public boolean visit(ArgumentDeclaration node)
	{
		return true;
	}

	public boolean visit(ArgumentList node)
	{
		return true;
	}

	public boolean visit(BufferDeclaration node)
	{
		return true;
	}

	public boolean visit(DatasetDeclaration node)
	{
		return true;
	}

	public boolean visit(DatasourceDeclaration node)
	{
		return true;
	}

	public boolean visit(DestructorDeclaration node)
	{
		return true;
	}

	public boolean visit(Expression node)
	{
		return true;
	}

	public boolean visit(EventList node)
	{
		return true;
	}

	public boolean visit(EventWidgetPair node)
	{
		return true;
	}

	public boolean visit(FileName node)
	{
		return true;
	}

	public boolean visit(FieldDeclaration node)
	{
		return true;
	}

	public boolean visit(FunctionDeclaration node)
	{
		return true;
	}

	public boolean visit(IncludeReference node)
	{
		return true;
	}

	public boolean visit(Identifier node)
	{
		return true;
	}

	public boolean visit(MethodDeclaration node)
	{
		return true;
	}

	public boolean visit(PropertyMethod node)
	{
		return true;
	}


	public boolean visit(MethodCall node)
	{
		return true;
	}

	/**
	 * Fully qualified because java.lang is imported implicitly, so the bare name Number would mean
	 * java.lang.Number rather than the AST node class.
	 */
	public boolean visit(com.daltelin.pdt.core.ast.Number node)
	{
		return true;
	}

	public boolean visit(Parameter node)
	{
		return true;
	}

	public boolean visit(ParameterDeclaration node)
	{
		return true;
	}

	public boolean visit(ParameterList node)
	{
		return true;
	}

	public boolean visit(PreprocessorReference node)
	{
		return true;
	}

	public boolean visit(PreprocessorStatement node)
	{
		return true;
	}

	public boolean visit(ProcedureDeclaration node)
	{
		return true;
	}

	public boolean visit(ProcedureName node)
	{
		return true;
	}

	public boolean visit(ProgramName node)
	{
		return true;
	}

	public boolean visit(PropertyDeclaration node)
	{
		return true;
	}

	public boolean visit(SchemaReference node)
	{
		return true;
	}

	public boolean visit(QueryDeclaration node)
	{
		return true;
	}

	public boolean visit(RunStatement node)
	{
		return true;
	}

	public boolean visit(SimpleToken node)
	{
		return true;
	}

	public boolean visit(StreamDeclaration node)
	{
		return true;
	}

	public boolean visit(TableName node)
	{
		return true;
	}

	public boolean visit(TemptableDeclaration node)
	{
		return true;
	}

	public boolean visit(TriggerBlock node)
	{
		return true;
	}

	public boolean visit(TriggerPhrase node)
	{
		return true;
	}

	public boolean visit(TypeDeclaration node)
	{
		return true;
	}

	public boolean visit(UIDeclaration node)
	{
		return true;
	}

	/**
	 * Widget and WidgetList have overloads separate from UIDeclaration. Overriding
	 * visit(UIDeclaration) therefore does not catch an argument declared as Widget, because this
	 * more exact overload is chosen for it.
	 */
	public boolean visit(Widget node)
	{
		return true;
	}

	public boolean visit(UsingDeclaration node)
	{
		return true;
	}

	public boolean visit(VariableDeclarationStatement node)
	{
		return true;
	}

	public boolean visit(ViewOptions node)
	{
		return true;
	}

	public boolean visit(WidgetList node)
	{
		return true;
	}

	public boolean visit(Assignment node)
	{
		return true;
	}

	/**
	 * Assignment and AssignTarget are separate overloads, so handling both an assignment and its
	 * target takes two overrides.
	 */
	public boolean visit(AssignTarget node)
	{
		return true;
	}

	public boolean visit(NewInstance node)
	{
		return true;
	}

	/**
	 * The three interface overloads are chosen when the argument's declared type is IField,
	 * ISymbolDeclaration or IStatement. An argument declared as a concrete class with its own
	 * overload, such as FieldDeclaration, binds to that more specific overload instead, even if
	 * the class also implements one of these interfaces.
	 */
	public boolean visit(IField node)
	{
		return true;
	}

	public boolean visit(ISymbolDeclaration node)
	{
		return true;
	}

	public boolean visit(IStatement node)
	{
		return true;
	}

	public boolean visit(EventDeclaration node)
	{
		return true;
	}

	public boolean visit(FrameField node)
	{
		return true;
	}

	public boolean visit(IndexDeclaration node)
	{
		return true;
	}

	public boolean visit(FieldStatement node)
	{
		return true;
	}

	public boolean visit(QualifiedReference qualifiedReference)
	{
		return true;
	}

	/**
	 * BlockLabel and LabelReference have visit overloads only, so a subclass that tracks labels
	 * has just these two callbacks to override.
	 */
	public boolean visit(BlockLabel node)
	{

		return true;
	}

	public boolean visit(LabelReference node)
	{
		return true;
	}
}
