/*
 * A named command scope; getProgramName may be null, as it is for AVMRuntimeManager's default
 * scopes.
 */
package com.daltelin.core.runtime;

import org.eclipse.core.runtime.IPath;

public interface ICommandScope
{
    public String getName();

    public IPath getProgramName();
}
