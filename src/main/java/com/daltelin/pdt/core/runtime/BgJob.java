/*
 * Runs a Runnable inside an Eclipse background job and keeps the job's progress monitor so the
 * task can fetch it through getMonitor while it runs.
 */
package com.daltelin.pdt.core.runtime;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Implementation of Job that is used to run code in background
 * 
 */
public class BgJob extends Job {
	Runnable task;
	/**
	 * Null until run starts; it is set before the task is called.
	 */
	IProgressMonitor monitor = null;
	
	
	public IStatus run(IProgressMonitor mon) {
		monitor = mon;
		if (task != null)
			task.run();
		return Status.OK_STATUS;
	}
	public BgJob(String name, Runnable tsk) {
		super(name);
		task = tsk;		
	}
	
	public IProgressMonitor getMonitor()
	{
		return monitor;
	}
}
