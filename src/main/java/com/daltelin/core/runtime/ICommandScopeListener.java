/*
 * Callbacks AVMRuntimeManager invokes after it registers or unregisters a command scope.
 */
package com.daltelin.core.runtime;

public interface ICommandScopeListener
{
    public void scopeAdded(ICommandScope scope);

    public void scopeRemoved(ICommandScope scope);
}
