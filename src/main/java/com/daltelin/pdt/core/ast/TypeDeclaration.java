/*
 * Models a class or interface declaration in the syntax tree. Names, package, modifiers and
 * inherited or implemented types are read from child nodes by node type. Block-statement
 * behaviour, such as child statements, nesting level, block type, scopes and binding cleanup, is
 * passed to a private BlockStatement that is bound to this node when it is constructed.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IBlockStatement;
import com.daltelin.pdt.core.ast.model.IScope;
import com.daltelin.pdt.core.ast.model.IStatement;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

import java.util.ArrayList;
import java.util.List;

public class TypeDeclaration extends AbstractDeclarationStatement implements IBlockStatement
{
	private static final long serialVersionUID = 1l;
    
    /**
     * The delegate is bound to this node in the constructor, so its statement and scope queries
     * work on this declaration's children.
     */
    private BlockStatement blockDelegate = null;

    public TypeDeclaration()
    {
        blockDelegate = new BlockStatement();
        blockDelegate.setNode(this);
    }

    @Override
    public void accept(ASTVisitor visitor)
    {
        if (!visitor.done)
        {
            if (!visitor.preVisit(this))
            {
                return;
            }

            boolean visitChildren = visitor.visit(this);

            if (!visitor.done && visitChildren)
            {
                acceptChildren(visitor, this);
            }

            visitor.postVisit(this);
        }
    }

    @Override
    public String getName()
    {
        // Falls back to the inherited name when there is no TypeName child.
        TypeName node = (TypeName) getChild(186);
        if (node != null)
        {
            return node.getName();
        }
        return super.getName();
    }

    public String getClassName()
    {
        TypeName node = (TypeName) getChild(186);
        if (node != null)
        {
            return node.getClassName();
        }
        return null;
    }
    
    public String getPackageName()
    {
        TypeName node = (TypeName) getChild(186);
        if (node != null)
        {
            // The package is the qualified name up to its last dot: "a.b.Shape" gives "a.b". A
            // name with no dot, or with its only dot at index 0, gives null.
            String pname = node.getQualifiedName();
            int lastdot = pname.lastIndexOf('.');
            if (lastdot > 0)
            {
                return pname.substring(0, lastdot);
            }
        }
        return null;
    }

    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(getText() + " - " + getName());
        return sb.toString();
    }

    public boolean isInterface()
    {
        // Interface versus class is decided only by the type of the first child.
        if (getFirstChild1().getType() == 573)
        {
            return true;
        }
        return false;
    }

    @Override
    public int getDeclarationType()
    {
        // Interfaces report the interface node type; every other declaration reports the type that
        // isFinal and isAbstract look up as the class child.
        return isInterface() ? 573 : 356;
    }
    
    /**
     * Returns the type names listed in the IMPLEMENTS clause; child nodes
     * that are not type names are skipped.
     * 
     * @return TypeName[] 
     */
    public TypeName[] getImplements()
    {
        // Only TypeName children of the implements node are collected, and the result is an empty
        // array when there is no such clause.
        List impl = new ArrayList();
        IASTNode node = getChild(851);
        if (node != null)
        {
            for (IASTNode child = node.getFirstChild1(); child != null; child = child.getNextSibling1())
            {
                if (child.getType() == 186)
                {
                    impl.add(child);
                }
            }
        }
        return (TypeName[]) impl.toArray(new TypeName[impl.size()]);
    }

    public boolean isFinal()
    {
        // Returns true only when the first-level class child itself has a first-level child of the
        // final-modifier type; isAbstract runs the same check with its own type.
        IASTNode child = this.getChildFirstLevel(356);
        if (child != null)
        {
            child = child.getChildFirstLevel(360);
            if (child != null)
            {
                return true;
            }
            return false;
        }
        return false;
    }
    
    public boolean isAbstract()
    {
        IASTNode child = this.getChildFirstLevel(356);
        if (child != null)
        {
            child = child.getChildFirstLevel(361);
            if (child != null)
            {
                return true;
            }
            return false;
        }
        return false;
    }
    
    /**
     * The node is either a TypeName or null
     * 
     * @return TypeName or null
     */
    public TypeName getInherits()
    {
        // Reads the inherits clause under the first child and returns only the first TypeName that
        // getChild finds there.
        IASTNode classnode = this.getFirstChild1();
        if (classnode != null)
        {
            IASTNode inherits = classnode.getChildFirstLevel(844);
            if (inherits != null)
            {
                return (TypeName) inherits.getChild(186);
            }
        }
        return null;
    }

    /**
     * Returns the TypeName nodes listed in the INHERITS clause, i.e. the
     * interfaces extended by an interface declaration.
     *
     * @return
     */
    public TypeName[] getSuperInterfaces()
    {
        // Unlike getInherits, this searches this node with getChild and collects every TypeName
        // child of the clause, giving an empty array when the clause is absent.
        List superInterfaces = new ArrayList();
        IASTNode node = getChild(844);
        if (node != null)
        {
            for (IASTNode child = node.getFirstChild1(); child != null; child = child.getNextSibling1())
            {
                if (child.getType() == 186)
                {
                    superInterfaces.add(child);
                }
            }
        }
        return (TypeName[]) superInterfaces.toArray(new TypeName[superInterfaces.size()]);
    }
    
    @Override
    public IStatement getFirstChildStatement()
    {
        return blockDelegate.getFirstChildStatement();
    }
    
    @Override
    public IStatement getLastChildStatement()
    {
        return blockDelegate.getLastChildStatement();
    }
    
    @Override
    public int getNestingLevel()
    {
        return blockDelegate.getNestingLevel();
    }

    @Override
    public int getBlockType()
    {
        return blockDelegate.getBlockType();
    }

    @Override
    public void addScope(IScope scope)
    {
        blockDelegate.addScope(scope);
    }
    
    @Override
    public IScope getScope()
    {
        return blockDelegate.getScope();
    }
    
    @Override
    public IScope getScope(int scopeType)
    {
        return blockDelegate.getScope(scopeType);
    }
    
    @Override
    public String getLabel()
    {
        // Type declarations carry no label, so this does not consult the delegate.
        return null;
    }
    
    @Override
    public void clearBindings()
    {
        blockDelegate.clearBindings();
    }
}
