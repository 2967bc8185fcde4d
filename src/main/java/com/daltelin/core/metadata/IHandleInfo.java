package com.daltelin.core.metadata;

/**
 * A handle is a variable that also exposes attributes, methods and events.
 */
public interface IHandleInfo extends IVariableInfo {

        IAttributeInfo [] getAttributes();
        
        IMethodInfo [] getMethods();
        
        IEventInfo [] getEvents();
        
        /**
         * True if this handle is a system handle. 
         */
        boolean isSystemHandle();
        
}
