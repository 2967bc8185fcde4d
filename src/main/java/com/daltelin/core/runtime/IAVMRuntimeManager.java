package com.daltelin.core.runtime;

public interface IAVMRuntimeManager
{
    /**
     * AVMRuntimeManager registers DEFAULT, INTERNAL, EXTERNAL and UNDEFINED as built-in scopes.
     * UIB is not among them.
     */
    public final static String DEFAULT_SCOPE = "DEFAULT";

    public final static String INTERNAL_SCOPE = "INTERNAL";

    public final static String EXTERNAL_SCOPE = "EXTERNAL";

    public final static String UIB_SCOPE = "UIB";

    /**
     * <p/>This scope is deprecated</p>
     */
    @Deprecated
    public final static String UNDEFINED_SCOPE = "UNDEFINED";

    /**
     * Get ABL runtime.
     * 
     * @param name
     *            Name of ABL runtime
     * @return Runtime
     * 
     */
    public IAVMClient getAVMRuntime(String name);

    /**
     * Get all runtimes available.
     * 
     * @return ABL runtimes
     * 
     */
    public IAVMClient[] getAVMRuntimes();

    /**
     * Add a running ABL runtime.
     * 
     * @param avmClient
     *            A runtime that already is running
     * 
     */
    public void addAVMRuntime(IAVMClient avmClient);

    /**
     * A ABL runtime has been shut down.
     * 
     * @param avmClient
     *            An ABL runtime that has shut down
     * 
     */
    public void removeAVMRuntime(IAVMClient avmClient);

    /**
     * Scope names are unique. A null scope or a taken name throws IllegalArgumentException.
     */
    public void registerScope(ICommandScope commandScope);

    public void unregisterScope(ICommandScope commandScope);

    public ICommandScope[] getCommandScopes();

    public void addScopeListener(ICommandScopeListener scopeListener);

    public void removeScopeListener(ICommandScopeListener scopeListener);

    /**
     * Returns null for a null or unknown name.
     */
    public ICommandScope getCommandScope(String scopeName);
}
