/*
 * Treats an entry point as a member method with its own visitor walk: preVisit, then visit, then
 * each non-null child, then postVisit, stopping as soon as the visitor reports done.
 */
package com.daltelin.pdt.core.codedom;

public class EntryPointMethod extends MemberMethod 
{
	public EntryPointMethod() {
		super();
	}
	
	@Override
	public void accept(CodeDomVisitor visitor)
	{
		boolean preVisitOK = visitor.preVisit(this);

		if (preVisitOK && !visitor.isDone())
		{
			// Visit Object
			boolean visitOK = visitor.visit(this);
		
			// Visit Object Children
			if (visitOK && !visitor.isDone())
			{
				for(CodeObject child : getChildren())
				{
					if (child != null)
					{
						child.accept(visitor);
					}					
					if (visitor.isDone())
					{
						break;
					}
				}
			}
			
			// Visit end of object
			if (!visitor.isDone())
			{
				visitor.postVisit(this);
			}
		}
	}	
}
