package com.daltelin.pdt.core.codedom;

import com.daltelin.pdt.core.ast.model.ISymbolDeclaration;
import com.daltelin.pdt.core.codedom.marshall.ICodeDomMarshall;
import com.daltelin.pdt.core.codedom.marshall.ICodeDomUnmarshall;


/**
 * 
 * 
 * <p><b>Synopsis</b> The base class for CodeDOM objects.
 * 
 * <p>All core objects that make up the CodeDOM inherit from the CodeObject class. This class
 * provides a base from which language-specific code generation and code parsing functionality can be
 * derived.
 * 
 */
public abstract class CodeObject implements ICodeDomMarshall, ICodeDomUnmarshall
{
    /** The symbol declaration associated with this object, if any. */
    public ISymbolDeclaration declaration = null;
    
    /**
     * Creates a new CodeObject instance.
     */
    public CodeObject()
    {

    }

    /**
     * The walk every node repeats: preVisit, then visit, then each non-null child in getChildren
     * order, then postVisit. Subclasses copy this body so the overloads for their own type are
     * chosen.
     */
    public void accept(CodeDomVisitor visitor)
    {
        boolean visitChildren;
        boolean keepRunning = visitor.preVisit(this);
        if (keepRunning && !visitor.isDone())
        {
            visitChildren = visitor.visit(this);
            if (visitChildren && !visitor.isDone())
            {
                for (CodeObject child : getChildren())
                {
                    if (child != null)
                        child.accept(visitor);
                    if (visitor.isDone())
                        break;
                }
            }
            if (!visitor.isDone())
                visitor.postVisit(this);
        }
    }

    /**
     * Leaf nodes keep this, so the walk calls only preVisit, visit and postVisit on them.
     */
    public CodeObject[] getChildren()
    {
        //empty set by default
        return new CodeObject[0];
    }

    /**
     * Every class that is marshalled must override this, because the base throws.
     */
    public short getType()
    {
        throw new NotImplementedException();
    }
    
    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj)
    {
        // Subclasses that are compared must override this; the base throws for any argument, even
        // the same object.
        throw new NotImplementedException();
    }

}
