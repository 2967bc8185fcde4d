package com.daltelin.core.runtime;

import org.eclipse.ui.services.IDisposable;

/**
 * Connection to an AVM instance.
 * 
 */
public interface IAVMConnection extends IDisposable
{
    /**
     * Whether this runtime is connected.
     * 
     * @return If connected
     */
    boolean isConnected();

    /**
     * Send command to the runtime.
     * 
     * @param command
     *            ProgressCommand
     * 
     */
    void sendCommand(ProgressCommand command);

    /**
     * Add listener for communication events.
     * 
     * @param listener
     *            IAVMConnectionListener
     */
    void addAVMConnectionListener(IAVMConnectionListener listener);

    /**
     * Remove listener for communication events.
     * 
     * @param listener
     *            IAVMConnectionListener
     * 
     */
    void removeAVMConnectionListener(IAVMConnectionListener listener);

    /**
     * If this runtime has been disposed.
     * 
     * @return If disposed
     * 
     */
    boolean isDisposed();
}
