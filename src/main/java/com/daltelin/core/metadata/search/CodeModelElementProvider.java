package com.daltelin.core.metadata.search;

import com.daltelin.core.metadata.ICodeModel;
import com.daltelin.core.metadata.IOpenEdgeElement;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Runs a gatherer over the code model while reporting progress. Stepping is offered only when an
 * initial gatherer was given.
 */
public class CodeModelElementProvider implements ISteppedCodeElementProvider
{
  private final ICodeModel codeModel;
  private final IOpenEdgeElementGatherer gatherer;
  private final IOpenEdgeElementGatherer initialGatherer;
  
  public CodeModelElementProvider(ICodeModel codeModel, IOpenEdgeElementGatherer gatherer)
  {
    // Without an initial gatherer, supportsStepping is false and getInitialElements returns an
    // empty array.
    this(codeModel, gatherer, null);
  }
  
  public CodeModelElementProvider(ICodeModel codeModel, IOpenEdgeElementGatherer gatherer,
                                   IOpenEdgeElementGatherer initialGatherer)
  {
    this.codeModel = codeModel;
    this.gatherer = gatherer;
    this.initialGatherer = initialGatherer;
  }

  @Override
  public IOpenEdgeElement[] getCodeElements(IProgressMonitor monitor)
              throws InterruptedException, CoreException
  {
     return internalSearch(monitor, gatherer);
  }

  @Override
  public boolean supportsStepping()
  {
    if (initialGatherer != null)
      return true;
    return false;
  }

  @Override
  public IOpenEdgeElement[] getInitialElements(IProgressMonitor monitor)
      throws InterruptedException, CoreException
  {
    if (initialGatherer == null)
      return new IOpenEdgeElement[0];
    return internalSearch(monitor, initialGatherer);
  }
  
  private IOpenEdgeElement[] internalSearch(IProgressMonitor monitor, IOpenEdgeElementGatherer myGatherer)
      throws InterruptedException, CoreException
  {
    try
    {
      IOpenEdgeElement[] elements = new IOpenEdgeElement[0];
      
      // A null model yields an empty result. The finally block still calls monitor.done even
      // though beginTask was never called.
      if (codeModel == null)
      {
        return elements;
      }
      
      // each lib and the builtin data
      int noLibraries = codeModel.getLibraries().length;
      // One unit of work per library plus one for the builtin data. For example, 3 libraries give
      // 4 units. The proxy reports one unit for each element of type 2.
      int totalWork = noLibraries + 1;
  
      if (codeModel != null && myGatherer != null)
      {      
        // start the monitor
        monitor.beginTask("Searching...", totalWork);
      
        // do a traditional visitor search to generate the events to the monitor visitor
        codeModel.accept(new CodeElementMonitoredVisitorProxy(monitor, myGatherer));
      } else {
        // With no gatherer there is nothing to walk, so the amount of work is reported as unknown.
        monitor.beginTask("Searching...", IProgressMonitor.UNKNOWN);
      }
      // was the monitor canceled?
      if(monitor.isCanceled())
      {
        // Cancellation during the walk surfaces as InterruptedException. The finally block still
        // closes the monitor.
        throw new InterruptedException();
      }
     
      // use the sub-monitor to gather the results
      if (myGatherer != null)
        elements = myGatherer.gatherCodeElements(new SubProgressMonitor(monitor, totalWork));
        
      // was the monitor canceled?
      if(monitor.isCanceled())
      {
        throw new InterruptedException();
      }
      
      // A gatherer that returns null still produces an empty array, so callers never receive null.
      if (elements != null)
        return elements;
      
      return new IOpenEdgeElement[0];
      
    } finally {
      monitor.done();
    }
  }
  
  /**
   * Wraps the gatherer so that a cancelled monitor halts the walk and progress is counted per
   * element of type 2.
   */
  private class CodeElementMonitoredVisitorProxy implements IOpenEdgeElementVisitor {

	  private final IProgressMonitor monitor;
	  private final IOpenEdgeElementVisitor visitor;
	  
	  public CodeElementMonitoredVisitorProxy(IProgressMonitor monitor, IOpenEdgeElementVisitor visitor)
	  {
       this.monitor = monitor;
       this.visitor = visitor;
    }
    
    public boolean isDone()
    {
      if (monitor.isCanceled() || visitor.isDone())
        return true;
      return false;
	  }

    public boolean visit(IOpenEdgeElement element)
    {
      // A cancelled monitor stops the walk here, and the wrapped visitor is no longer called.
      if (monitor.isCanceled())
        return false;
      
      // passes are reported for built in and each library
      if (element.getType() == 2)
        monitor.worked(1);
      // non progress monitor visitor
      return visitor.visit(element);
    }

  }

}
