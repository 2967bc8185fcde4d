package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

import java.util.ArrayList;
import java.util.List;

public class TriggerPhrase extends BlockStatement
{
	private static final long serialVersionUID = 1l;

	public TriggerPhrase()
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

	/** gets the events and/or widgets for this trigger block. processes the
	 *  children object of the TBLOCK node and collects all the EVENT objects
	 *  into a list.
	 * 
	 * @return
	 */
	public List getEvents()
	{	
		// Searches type 125 nodes inside type 180 children only. The children of every such node
		// are flattened into one list.
		ArrayList events = new ArrayList();
		for (IASTNode tblockNode = getFirstChild1(); tblockNode != null; tblockNode = tblockNode.getNextSibling1())
		{
			if ( tblockNode.getType()== 180 )
			{
				for (IASTNode elistNode = tblockNode.getFirstChild1(); elistNode != null; elistNode = elistNode
						.getNextSibling1())
				{
					if ( elistNode.getType() == 125 )
					{
						events.addAll(elistNode.getChildren());
					}
				}
			}
		}
		return events;
	}
	
	/** gets the trigger phrase event string. processes all EVENT objects that 
	 * belong to this trigger phrase and 
	 * returns back an comma seperated string of all events.
	 * 
	 * @return comma seperated string consisting of event names
	 */
	private String getEventString()
	{	
		ArrayList events = new ArrayList();		
		for (IASTNode tblockNode = getFirstChild1(); tblockNode != null; tblockNode = tblockNode.getNextSibling1())
		{
			if ( tblockNode.getType()== 180 )
			{
				for (IASTNode elistNode = tblockNode.getFirstChild1(); elistNode != null; elistNode = elistNode
						.getNextSibling1())
				{
					if ( elistNode.getType() == 125 )
					{
                        // A type 469 node directly after the event list marks the trigger
                        // persistent.
                        boolean persistent = (elistNode.getNextSibling1() != null && elistNode.getNextSibling1().getType() == 469);
						List<IASTNode> elistChildren = elistNode.getChildren(); 
						String eventNames = null;
						if ( elistChildren.size() != 0 )
						{
	    					// One event prints bare. Several events print in List.toString form,
	    					// e.g. "[A, B]".
	    					if ( elistChildren.size() == 1)
	    						eventNames = elistChildren.get(0).toString();
	    					else
	    						eventNames = elistChildren.toString();
                            if (persistent)
                                events.add(eventNames+" (PERSISTENT) ");
                            else
                                events.add(eventNames);
						}
					}
				}
			}
		}
		// The whole result is again in List.toString form, so a single entry still gets brackets,
		// e.g. "[A]".
		return events.toString();
	}
	
	/** returns the string representation of this Trigger. 
	 * 
	 * @return ON [event names] OF [Statement Qualifier]
	 */
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append("ON ");
		sb.append(getEventString());
		sb.append(" OF ");
		
		// print out the object that this event was attached to ...
		// go up the parent tree to until we run into the 
		// Compilation Unit node.
		IASTNode node = getParent();
		// Walks every ancestor up to the compilation unit. The names of all matching ancestors are
		// appended, innermost first, with no separator.
		while ( !(node instanceof ICompilationUnit) )
		{
			if ( node.getType() == 226 || 
				 node.getType() == 187 ||
				 node.getType() == 191 || 
				 node.getType() == 160 || 
				 node.getType() == 107 )
			{
				Identifier id = (Identifier)node.getChildFirstLevel( 140 );
				if ( id != null )
				{
					sb.append(id.getName());
				}
			}
			node = node.getParent();
		}
		
		return sb.toString();
	}
}
