/*
 * A trigger block node in the syntax tree that follows the usual preVisit, visit, children and
 * postVisit order. getEventWidgetPairs returns a new list of the direct children of one node type,
 * in tree order, and the list is empty when there are none.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

import java.util.ArrayList;
import java.util.List;

public class TriggerBlock extends BlockStatement
{
    private static final long serialVersionUID = 1l;

    public TriggerBlock()
    {
        super();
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
				this.acceptChildren(visitor, this);
			}

			visitor.postVisit(this);
		}
	}

	public List<IASTNode> getEventWidgetPairs()
	{
	    List<IASTNode> nodes = new ArrayList<IASTNode>();
	    for (IASTNode node = getFirstChild1(); node != null; node = node.getNextSibling1())
	    {
	        if (node.getType() == 127)
	        {
	            nodes.add(node);
	        }
	    }
	    return nodes;
	}
}
