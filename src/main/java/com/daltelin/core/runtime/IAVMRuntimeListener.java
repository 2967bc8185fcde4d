package com.daltelin.core.runtime;

/**
 * Runtime life-cycle callbacks. runtimeStarted fires before ABL is initialized, and
 * runtimeAvailable fires once commands are accepted.
 */
public interface IAVMRuntimeListener
{
    /**
     * An ABL runtime started, ABL is not initialized yet.
     * 
     * @param runtime
     *            IAVMClient
     * 
     */
    void runtimeStarted(IAVMClient runtime);

    /**
     * An ABL runtime is initialized.
     * 
     * @param runtime
     *            IAVMClient
     * 
     */
    void runtimeInitialized(IAVMClient runtime);

    /**
     * An ABL runtime is available and ready for commands.
     * 
     * @param runtime
     *            IAVMClient
     * 
     */
    void runtimeAvailable(IAVMClient runtime);

    /**
     * An ABL runtime has stopped.
     * 
     * @param runtime
     *            IAVMClient
     * 
     */
    void runtimeStopped(IAVMClient runtime);

    void runtimeShutdown(IAVMClient runtime);

}
