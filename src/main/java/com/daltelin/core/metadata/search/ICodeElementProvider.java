/*
 * Declares a source that returns OpenEdge elements as an array under a progress monitor.
 */
package com.daltelin.core.metadata.search;

import com.daltelin.core.metadata.IOpenEdgeElement;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface ICodeElementProvider
{
    
  IOpenEdgeElement[] getCodeElements(IProgressMonitor monitor) throws InterruptedException, CoreException;

}
