package com.daltelin.core.runtime;

import com.daltelin.core.util.Semaphore;
import com.daltelin.pdt.platform.Proversion;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An AVM runtime is an instance of an Advanced Business Language program that can be controlled through
 * this interface.
 * 
 */
public interface IAVMClient
{
    /**
     * Name of the AVM. This is a unique string.
     * @return Runtime name
     */
    String getName();

    /**
     * Whether this runtime is a shared ABL runtime.
     * 
     * @return If this a shared runtime
     */
    boolean isShared();

    /**
     * Whether a shared TTY is opened.
     * 
     * @return If TTY is opened
     * 
     */
    boolean isTTY();

    /**
     * Whether this runtime is connected. An ABL runtime that is not connected is either not started yet or stopped.
     * 
     * @return If connected
     * 
     */
    boolean isConnected();

    /**
     * Whether this runtime is available.
     * 
     * @return If available
     * 
     */
    boolean isAvailable();

    /**
     * Stop the ABL runtime.
     * @param montior IProgressMonitor
     */
    void stop(IProgressMonitor montior);

    /**
     * Start the ABL runtime.
     * 
     * @param monitor IProgressMonitor
     * @throws CoreException
     */
    void start(IProgressMonitor monitor) throws CoreException;

    /**
     * Restart the ABL runtime.
     * 
     * @param monitor IProgressMonitor
     * @throws CoreException
     */
    void restart(IProgressMonitor monitor) throws CoreException;

    /**
     * Run a command on the ABL runtime.
     * 
     * @param command ProgressCommand
     * 
     */
    void runProgressCommand(ProgressCommand command);

    /**
     * The OpenEdge version of this Progress runtime.
     * 
     * @return Progress version
     * 
     */
    Proversion getProversion();

    /**
     * Add listener for ABL runtime events.
     * 
     * @param listener
     *            IAVMRuntimeListener
     * 
     */
    void addAVMRuntimeListener(IAVMRuntimeListener listener);

    /**
     * Remove listener for ABL runtime events.
     * 
     * @param listener
     *            IAVMRuntimeListener
     * 
     */
    void removeAVMRuntimeListener(IAVMRuntimeListener listener);

    /**
     * Get this runtime's configuration.
     * 
     * @return Runtime configuration
     * 
     */
    IAVMRuntimeConfiguration getConfiguration();

    /**
     * If VPM is running on this process
     * 
     * @return If VPM is running
     * 
     */
    boolean isAppBuilderRunning();

    /**
     * Get runtime semaphore.
     * 
     * @return Semaphore
     * 
     */
    Semaphore getRuntimeSemaphore();

    /**
     * Sets connection to used by this runtime.
     * 
     * @param conn
     *            IAVMConnection
     * 
     */
    void connect(IAVMConnection conn);

    /**
     * Sets the runtime process.
     * 
     * @param pro
     *            Process
     * 
     */
    void setRuntimeProcess(Process pro);

    /**
     * Returns -1 is VPM is not running <> else the windowID.
     * @return int window thread id
     */
    public int getWindowThreadId();
    
    /**
     * Bring the TTY dialog to the top all other native UI
     */
    void bringToTop();
}
