/*
 * Single callback that receives each IRuntimeEvent delivered to this listener.
 */
package com.daltelin.core.runtime;

public interface IRuntimeListener
{
    public void handleEvent(IRuntimeEvent event);
}
