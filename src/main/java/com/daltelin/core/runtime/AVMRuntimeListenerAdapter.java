/*
 * Implements every runtime listener callback with an empty body, so a subclass overrides only the
 * runtime events it needs and ignores the rest.
 */
package com.daltelin.core.runtime;

/**
 * Empty implementation of an {@link IAVMRuntimeListener}.
 */
public class AVMRuntimeListenerAdapter implements IAVMRuntimeListener {

	public void runtimeAvailable(IAVMClient runtime) {
	}
	
	public void runtimeInitialized(IAVMClient runtime) {
	}
	
	public void runtimeStarted(IAVMClient runtime) {
	}
	
	public void runtimeStopped(IAVMClient runtime) {
	}
	
	public void runtimeShutdown(IAVMClient rutime) {
	}

}
