package com.daltelin.pdt.core.codedom;

/**
 * Base visitor whose methods all return true, so a subclass overrides only the overloads it needs.
 * Which overload runs depends on the static type of "this" in the accept body that calls it, not
 * on the runtime class. A node whose class does not override accept reaches the overload for the
 * nearest superclass that does.
 */
public class CodeDomVisitor
{
    private boolean done;

    /**
     * Visit the provided CodeObject, returns a boolean to indicate whether the code wishes to
     * continue, or if there's a need to return back up the tree. This should be overridden in the
     * sub-class for each relevant method. The base class returns true.
     * 
     * @param codeObject - The CodeObject to visit
     * @return boolean - true if visit should continue
     */
    public boolean preVisit(com.daltelin.pdt.core.codedom.CodeObject codeObject)
    {
        // Returning false skips the node's visit, its children and its postVisit.
        return true;
    }

    /**
     * Visit the provided CodeObject, returns a boolean to indicate whether to visit the object's
     * children. This should be overridden in the sub-class for each relevant method. The base class
     * returns true.
     * 
     * @param codeObject - The CodeObject to visit
     * @return boolean - true if visit should continue
     */
    public boolean visit(com.daltelin.pdt.core.codedom.CodeObject codeObject)
    {
        // Returning false skips only the children; postVisit still runs unless the walk is done.
        return true;
    }
    
    /**
     * Visit the provided CodeObject post children, returns a boolean to indicate 
     * whether the code wishes to continue, or if there's a need to return 
     * back up the tree. This should be overridden in the sub-class for each relevant method. 
     * The base class returns true.
     * 
     * @param codeObject - The CodeObject to visit
     * @return boolean - true if visit should continue up the tree
     */
    public boolean postVisit(com.daltelin.pdt.core.codedom.CodeObject codeObject)
    {
        // The accept bodies ignore this return value; only setDone stops the walk.
        return true;
    }

    /**
     * Reached by expression classes that inherit CodeExpression.accept instead of overriding it.
     */
    public boolean visit(com.daltelin.pdt.core.codedom.CodeExpression codeObject)
    {
        return true;
    }

    public boolean visit(com.daltelin.pdt.core.codedom.CodeStatement codeObject)
    {
        return true;
    }

    public boolean visit(com.daltelin.pdt.core.codedom.AssignStatement codeObject)
    {
        return true;
    }

    public boolean visit(com.daltelin.pdt.core.codedom.ArgumentReferenceExpression codeObject)
    {
        return true;
    }

    /**
     * Only ArrayCreateExpression and BinaryOperatorExpression have their own preVisit and
     * postVisit; every other node gets the CodeObject versions.
     */
    public boolean preVisit(com.daltelin.pdt.core.codedom.ArrayCreateExpression codeObject)
    {
        return true;
    }

    public boolean visit(com.daltelin.pdt.core.codedom.ArrayCreateExpression codeObject)
    {
        return true;
    }

    public boolean postVisit(com.daltelin.pdt.core.codedom.ArrayCreateExpression codeObject)
    {
        return true;
    }

    public boolean visit(com.daltelin.pdt.core.codedom.ArrayIndexerExpression codeObject)
    {
        return true;
    }

    public boolean visit(com.daltelin.pdt.core.codedom.AttachEventStatement codeObject)
    {
        return true;
    }

    public boolean visit(com.daltelin.pdt.core.codedom.AttributeArgument codeObject)
    {
        return true;
    }

    public boolean visit(com.daltelin.pdt.core.codedom.BaseReferenceExpression codeObject)
    {
        return true;
    }

    public boolean preVisit(com.daltelin.pdt.core.codedom.BinaryOperatorExpression codeObject)
    {
        return true;
    }    
    
    public boolean visit(com.daltelin.pdt.core.codedom.BinaryOperatorExpression codeObject)
    {
        return true;
    }
    
    public boolean postVisit(com.daltelin.pdt.core.codedom.BinaryOperatorExpression codeObject)
    {
        return true;
    }
    
    public boolean visit(com.daltelin.pdt.core.codedom.CastExpression codeObject)
    {
        return true;
    }
    
    public boolean visit(com.daltelin.pdt.core.codedom.CatchClause codeObject)
    {
        return true;
    }
    
    public boolean visit(com.daltelin.pdt.core.codedom.CodeLine codeObject)
    {
        return true;
    }
    
    public boolean visit(com.daltelin.pdt.core.codedom.CodeObjectPropertySource codeObject)
    {
        return true;
    }
    
    public boolean visit(com.daltelin.pdt.core.codedom.Comment codeObject)
    {
        return true;
    }
    
    public boolean visit(com.daltelin.pdt.core.codedom.CommentStatement codeObject)
    {
        return true;
    }
    
    public boolean visit(com.daltelin.pdt.core.codedom.CompileUnit codeObject)
    {
        return true;
    }
    
    public boolean visit(com.daltelin.pdt.core.codedom.ConditionStatement codeObject)
    {
        return true;
    }
    
    public boolean visit(com.daltelin.pdt.core.codedom.DefaultValueExpression codeObject)
    {
        return true;
    }
    
    public boolean visit(com.daltelin.pdt.core.codedom.DelegateCreateExpression codeObject)
    {
        return true;
    }
    
    public boolean visit(com.daltelin.pdt.core.codedom.DelegateInvokeExpression codeObject)
    {
        return true;
    }
    
    public boolean visit(com.daltelin.pdt.core.codedom.DirectionExpression codeObject)
    {
        return true;
    }
    
    public boolean visit(com.daltelin.pdt.core.codedom.DOMTypeDeclaration codeObject)
    {
        return true;
    }
    
    public boolean visit(com.daltelin.pdt.core.codedom.DOMVariableDeclaration codeObject)
    {
        return true;
    }
    
    public boolean visit(com.daltelin.pdt.core.codedom.EntryPointMethod codeObject)
    {
        return true;
    }
    
    public boolean visit(com.daltelin.pdt.core.codedom.EventReferenceExpression codeObject)
    {
        return true;
    }
    
    public boolean visit(com.daltelin.pdt.core.codedom.FieldReferenceExpression codeObject)
    {
        return true;
    }
    
    public boolean visit(com.daltelin.pdt.core.codedom.IndexerExpression codeObject)
    {
        return true;
    }
    
    public boolean visit(com.daltelin.pdt.core.codedom.IterationStatement codeObject)
    {
        return true;
    }

    
    public boolean visit(com.daltelin.pdt.core.codedom.LabeledStatement codeObject)
    {
        return true;
    }
    
    public boolean visit(com.daltelin.pdt.core.codedom.MemberEvent codeObject)
    {
        return true;
    }
    
    public boolean visit(com.daltelin.pdt.core.codedom.MemberField codeObject)
    {
        return true;
    }
    
    public boolean visit(com.daltelin.pdt.core.codedom.MemberMethod codeObject)
    {
        return true;
    }
    
    public boolean visit(com.daltelin.pdt.core.codedom.MemberProperty codeObject)
    {
        return true;
    }
    
    public boolean visit(com.daltelin.pdt.core.codedom.MethodInvokeExpression codeObject)
    {
        return true;
    }
    
    public boolean visit(com.daltelin.pdt.core.codedom.MethodReferenceExpression codeObject)
    {
        return true;
    }
    
    public boolean visit(com.daltelin.pdt.core.codedom.LanguageMethodReferenceExpression codeObject)
    {
        return true;
    }
    
    public boolean visit(com.daltelin.pdt.core.codedom.MethodReturnStatement codeObject)
    {
        return true;
    }
    
    public boolean visit(com.daltelin.pdt.core.codedom.Namespace codeObject)
    {
        return true;
    }
    
    public boolean visit(com.daltelin.pdt.core.codedom.NamespaceImport codeObject)
    {
        return true;
    }
    
    public boolean visit(com.daltelin.pdt.core.codedom.ObjectCreateExpression codeObject)
    {
        return true;
    }
    
    public boolean visit(com.daltelin.pdt.core.codedom.ObjectDeleteStatement codeObject)
    {
        return true;
    }
    
    public boolean visit(com.daltelin.pdt.core.codedom.ParameterDeclarationExpression codeObject)
    {
        return true;
    }
    
    public boolean visit(com.daltelin.pdt.core.codedom.PrimitiveExpression codeObject)
    {
        return true;
    }
    
    public boolean visit(com.daltelin.pdt.core.codedom.PropertyReferenceExpression codeObject)
    {
        return true;
    }
    
    public boolean visit(com.daltelin.pdt.core.codedom.PropertySetValueReferenceExpression codeObject)
    {
        return true;
    }
    
    public boolean visit(com.daltelin.pdt.core.codedom.RemoveEventStatement codeObject)
    {
        return true;
    }
    
    public boolean visit(com.daltelin.pdt.core.codedom.ThisReferenceExpression codeObject)
    {
        return true;
    }
    
    public boolean visit(com.daltelin.pdt.core.codedom.TryCatchFinallyStatement codeObject)
    {
        return true;
    }
    
    public boolean visit(com.daltelin.pdt.core.codedom.TypeConstructor codeObject)
    {
        return true;
    }
    
    public boolean visit(com.daltelin.pdt.core.codedom.TypeMember codeObject)
    {
        return true;
    }
    
    public boolean visit(com.daltelin.pdt.core.codedom.TypeOfExpression codeObject)
    {
        return true;
    }
    
    public boolean visit(com.daltelin.pdt.core.codedom.TypeParameter codeObject)
    {
        return true;
    }
    
    public boolean visit(com.daltelin.pdt.core.codedom.TypeReference codeObject)
    {
        return true;
    }
    
    public boolean visit(com.daltelin.pdt.core.codedom.TypeReferenceExpression codeObject)
    {
        return true;
    }
    
    public boolean visit(com.daltelin.pdt.core.codedom.VariableReferenceExpression codeObject)
    {
        return true;
    }
    
    /**
     * CodeObjectCollection is generic, so this one overload serves every element type.
     */
    public boolean visit(com.daltelin.pdt.core.codedom.CodeObjectCollection<?> codeObject)
    {
        return true;
    }

    public boolean visit(DOMConstructor constructor)
    {
        return true;
    }

    public boolean visit(DOMDestructor destructor)
    {
        return true;
    }

    public boolean visit(CodeSnippetStatement snippet)
    {
        return true;
    }
    
    /**
     * Return whether the walk is complete, setting to true will stop all further
     * processing.
     * @return true once the walk is complete
     */
    public boolean isDone()
    {
        // accept checks this after preVisit, after visit and after each child, so setting it stops
        // the walk partway through a node.
        return done;
    }
    
    /**
     * Set whether code dom walk is complete, setting to true will stop all further
     * processing.  
     * @param done - true to stop the walk
     */
    public void setDone(boolean done)
    {
        // The walk never resets this flag. A visitor reused after setDone(true) runs only the
        // root's preVisit, because accept calls preVisit before checking isDone.
        this.done = done;
    }
}
