/*
 * Adapts the code DOM visitor so that node kinds funnel into three catch-all hooks. Each typed
 * visit overload here forwards to visitCodeObject, and the preVisit and postVisit overloads shown
 * forward to preVisitCodeObject and postVisitCodeObject. All three hooks return true, so an
 * unmodified instance lets an accept method such as EntryPointMethod's descend into every child. A
 * subclass can override one hook to act on each node, or override a single typed overload to treat
 * one node kind differently while the rest keep the shared behavior.
 */
package com.daltelin.pdt.core.codedom;

/**
 * Declares no fields, so whatever a traversal collects or decides has to live in a subclass that
 * overrides the hooks.
 */
public class DomObjectVisitor extends CodeDomVisitor
{

	public DomObjectVisitor()
	{
		super();
		
	}

	/* (non-Javadoc)
	 * @see com.daltelin.pdt.core.codedom.CodeDomVisitor#visit(com.daltelin.pdt.core.codedom.ArgumentReferenceExpression)
	 */
	public boolean visit(ArgumentReferenceExpression codeObject)
	{
		// Every visit overload below has this same one-line body. It compiles only because each
		// node class is a CodeObject, so the call binds to visitCodeObject(CodeObject) whatever
		// the overload's parameter type.
		return visitCodeObject(codeObject);
	}

	/* (non-Javadoc)
	 * @see com.daltelin.pdt.core.codedom.CodeDomVisitor#preVisit(com.daltelin.pdt.core.codedom.ArrayCreateExpression)
	 */
	@Override
	public boolean preVisit(ArrayCreateExpression codeObject)
	{
		// ArrayCreateExpression and CodeObject are the only node types with preVisit overloads in
		// this class. A node of any other type reaches a preVisit declared in CodeDomVisitor.
		return preVisitCodeObject(codeObject);
	}

	/* (non-Javadoc)
	 * @see com.daltelin.pdt.core.codedom.CodeDomVisitor#postVisit(com.daltelin.pdt.core.codedom.ArrayCreateExpression)
	 */
	@Override
	public boolean postVisit(ArrayCreateExpression codeObject)
	{
		// Pairs with the preVisit above. The accept methods shown ignore postVisit's return value,
		// so this result does not change the walk there.
		return postVisitCodeObject(codeObject);
	}
	
	/* (non-Javadoc)
	 * @see com.daltelin.pdt.core.codedom.CodeDomVisitor#visit(com.daltelin.pdt.core.codedom.ArrayCreateExpression)
	 */
	public boolean visit(ArrayCreateExpression codeObject)
	{
		// Returning false here, unlike from preVisit, still lets the node's postVisit run in
		// accept methods like EntryPointMethod's, but skips its children.
		return visitCodeObject(codeObject);
	}
	
	public boolean visit(AssignStatement codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(AttachEventStatement codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(AttributeArgument codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(BaseReferenceExpression codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(BinaryOperatorExpression codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(CastExpression codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(CatchClause codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(CodeExpression codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(CodeLine codeObject)
	{
		return visitCodeObject(codeObject);
	}

	@Override
	public boolean preVisit(CodeObject codeObject)
	{
		// Overload resolution picks this whenever the argument's static type is CodeObject rather
		// than a more specific node class.
		return preVisitCodeObject(codeObject);
	}

	public boolean visit(CodeObject codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean postVisit(CodeObject codeObject)
	{
		return postVisitCodeObject(codeObject);
	}

	public boolean visit(CodeObjectPropertySource codeObject)
	{
		return visitCodeObject(codeObject);
	}


	public boolean visit(CodeStatement codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(Comment codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(CommentStatement codeObject)
	{
		return visitCodeObject(codeObject);
	}


	public boolean visit(CompileUnit codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(ConditionStatement codeObject)
	{
		return visitCodeObject(codeObject);
	}


	public boolean visit(DefaultValueExpression codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(DelegateCreateExpression codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(DelegateInvokeExpression codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(DirectionExpression codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(DOMTypeDeclaration codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(DOMVariableDeclaration codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(EntryPointMethod codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(EventReferenceExpression codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(FieldReferenceExpression codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(IndexerExpression codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(IterationStatement codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(LabeledStatement codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(MemberEvent codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(MemberField codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(MemberMethod codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(MemberProperty codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(MethodInvokeExpression codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(MethodReferenceExpression codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(MethodReturnStatement codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(Namespace codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(NamespaceImport codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(ObjectCreateExpression codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(ObjectDeleteStatement codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(ParameterDeclarationExpression codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(PrimitiveExpression codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(PropertyReferenceExpression codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(PropertySetValueReferenceExpression codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(RemoveEventStatement codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(ThisReferenceExpression codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(TryCatchFinallyStatement codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(TypeConstructor codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(TypeMember codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(TypeOfExpression codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(TypeParameter codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(TypeReference codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(TypeReferenceExpression codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(VariableReferenceExpression codeObject)
	{
		return visitCodeObject(codeObject);
	}
	
	public boolean visit(CodeObjectCollection codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(ArrayIndexerExpression codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(LanguageMethodReferenceExpression codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(DOMConstructor codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(DOMDestructor codeObject)
	{
		return visitCodeObject(codeObject);
	}

	public boolean visit(CodeSnippetStatement codeObject)
	{
		return visitCodeObject(codeObject);
	}
	
	/**
	 * Default pre-visit hook. True lets accept go on to visit the node, while a subclass returning
	 * false makes accept skip the node's visit, its children and its postVisit entirely.
	 */
	public boolean preVisitCodeObject(CodeObject codeObject)
	{
		return true;
	}
	
	/**
	 * Default post-visit hook, reached after the children. The accept method shown discards its
	 * result, so overriding it matters there only for its side effects.
	 */
	public boolean postVisitCodeObject(CodeObject codeObject)
	{
		return true;
	}
	
	/**
	 * Default visit hook shared by every typed visit overload above. Returning false prunes the
	 * node's subtree while postVisit still runs. Stopping the whole walk is separate: accept
	 * checks visitor.isDone() between steps, and nothing in this class changes that.
	 */
	public boolean visitCodeObject(CodeObject codeObject)
	{
		return true;
	}
	

}
