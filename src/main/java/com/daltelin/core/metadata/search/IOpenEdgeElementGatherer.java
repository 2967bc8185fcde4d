/*
 * Joins the element visitor contract with a call that returns, as an array, the elements gathered
 * during a visit.
 */
package com.daltelin.core.metadata.search;

import com.daltelin.core.metadata.IOpenEdgeElement;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IOpenEdgeElementGatherer extends IOpenEdgeElementVisitor
{

  IOpenEdgeElement[] gatherCodeElements(IProgressMonitor monitor) throws InterruptedException, CoreException;

}
