/*
 * Listener interface whose single callback receives the IAVMConnection that disconnected.
 */
package com.daltelin.core.runtime;

public interface IAVMConnectionListener
{
    void avmDisconnected(IAVMConnection conn);
}
