/*
 * Runs a Runnable on the UI thread as an Eclipse UI job and reports OK once it returns; the task
 * must be non-null because it is called without a check.
 */
package com.daltelin.pdt.core.runtime;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.progress.UIJob;

public class FgJob extends UIJob {
	Runnable task;
	
	
	public IStatus runInUIThread(IProgressMonitor mon) {
		task.run();
		return Status.OK_STATUS;
	}
	public FgJob(String name, Runnable tsk) {
		super(name);
		task = tsk;		
	}
}
