/*
 * Collects non-generic type infos during a visitor walk, then returns them as an ITypeInfo array.
 * visit returns true for element types 1, 2, 3, 1555 and 1556. It keeps type elements that pass
 * gather and returns false for those and for every other type.
 */
package com.daltelin.core.metadata.search;

import com.daltelin.core.metadata.IOpenEdgeElement;
import com.daltelin.core.metadata.ITypeInfo;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class TypeInfoGatherer implements IOpenEdgeElementGatherer
{
  private final List<IOpenEdgeElement> types;

  public TypeInfoGatherer()
  {
    types = new ArrayList<IOpenEdgeElement>();
  }
  
  public IOpenEdgeElement[] gatherCodeElements(IProgressMonitor monitor)
  {
    return types.toArray(new ITypeInfo[types.size()]);
  }

  /**
   * Never reports completion, so accept checks never stop this gatherer.
   */
  public boolean isDone()
  {
    return false;
  }

  public boolean visit(IOpenEdgeElement element)
  {
    switch (element.getType()) {
      // container elements: keep visiting their children
      case 1:
      case 2:
      case 3:
      case 1555:
      case 1556:   
        return true;
      // type info element
      case 6:
        if (gather((ITypeInfo) element))
	          types.add(element);
        return false;
      default:
        return false;
    }
  }

  public boolean gather(ITypeInfo ti)
  {
    if (ti.isGeneric())
      return false;
    return true;
  }

}
