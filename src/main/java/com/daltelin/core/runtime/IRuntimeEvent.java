/*
 * Event carrying an integer type, such as RUNTIME_READY, RUNTIME_START or RUNTIME_STOP, and a
 * source object.
 */
package com.daltelin.core.runtime;

public interface IRuntimeEvent
{    
    int RUNTIME_READY = 6;
    int RUNTIME_START = 7;
    int RUNTIME_STOP = 8;        
    
    int getEventType();
    Object getEventSource();
}
