/*
 * Keeps the registry of running AVM clients and of command scopes, and tells scope listeners when
 * scopes are added or removed. Construction fills the scope list in a fixed order: first four
 * built-in default scopes, then scopes read from the runtime extension point, whose names must not
 * clash with those already present. Later callers add scopes through registerScope and remove them
 * through unregisterScope, which refuses default and plugin scopes. Callers add and remove
 * runtimes, and getAVMRuntime falls back to a shared runtime when the workspace project of the
 * same name is set to use the workspace AVM.
 */
package com.daltelin.core.runtime;

import com.daltelin.core.util.CoreUtil;
import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;

public class AVMRuntimeManager implements IAVMRuntimeManager
{
    /**
     * Runtime clients in insertion order; addAVMRuntime keeps out nulls and equal duplicates, and
     * getAVMRuntime scans the list while holding fLock.
     */
    private final List<IAVMClient> runtimes;
    /**
     * Scope list, used as its own monitor; getCommandScopes snapshots it in insertion order: the
     * four defaults, then plugin scopes, then scopes from registerScope.
     */
    private final List<ICommandScope> commandScopes;
    /**
     * Listeners with no nulls or duplicates; notifications iterate over a copy of this list.
     */
    private final List<ICommandScopeListener> scopeListeners;
    
    /**
     * Monitor held by getAVMRuntime while it scans runtimes.
     */
    private final Object fLock = new Object();
    
    /**
     * Extension point id read by loadPluginScopes; if no such point is registered, no plugin
     * scopes are loaded.
     */
    private static final String RUNTIME_EXTENSION = "com.daltelin.pdt.core.runtime";
    /**
     * Key of the project persistent property, qualified by PROJECT_PLUGIN_ID, that
     * isProjectUsingSharedAVM checks for "true".
     */
    private static final String P_USEWORKSPACE_AVM = "pvm_use_workspace_avm";
    private static final String PROJECT_PLUGIN_ID = "com.daltelin.pdt.project";

    public AVMRuntimeManager()
    {
        runtimes = new ArrayList<IAVMClient>();
        commandScopes = new ArrayList<ICommandScope>();
        scopeListeners = new ArrayList<ICommandScopeListener>();
        // Defaults go in before plugin scopes, so a plugin scope that reuses a default name such
        // as "DEFAULT" is rejected as a duplicate instead of coming first in name lookups.
        registerDefaultScopes();
        registerPluginScopes();
    }

    /**
     * Adds each plugin scope whose name matches no scope already in the list, and logs and drops
     * the rest. Accepted scopes join the list at once, so a later plugin scope with the same id as
     * an earlier one is also dropped: two extensions that declare id "X" leave only the first.
     */
    private void registerPluginScopes()
    {
        synchronized (commandScopes)
        {
            List<ICommandScope> pluginScopes = loadPluginScopes();

            for (ICommandScope pluginScope : pluginScopes)
            {
                boolean dup = false;
                for (ICommandScope commandScope : commandScopes)
                {
                    if (commandScope.getName().equals(pluginScope.getName()))
                    {
                        OECommonServicesPlugin.log("Duplicate scope " + commandScope.getName() + " found.");
                        dup = true;
                    }
                }
                if (!dup)
                {
                    commandScopes.add(pluginScope);
                }
            }
        }
    }

    /**
     * Adds the DEFAULT, INTERNAL, EXTERNAL and UNDEFINED scopes as anonymous IDefaultScope objects
     * with a null program path; the marker type is what lets unregisterScope refuse them.
     */
    private void registerDefaultScopes()
    {
        synchronized (commandScopes)
        {
            commandScopes.add(new IDefaultScope()
            {
                public String getName()
                {
                    return DEFAULT_SCOPE;
                }

                public IPath getProgramName()
                {
                    return null;
                }
            });
            commandScopes.add(new IDefaultScope()
            {
                public String getName()
                {
                    return INTERNAL_SCOPE;
                }

                public IPath getProgramName()
                {
                    return null;
                }
            });
            commandScopes.add(new IDefaultScope()
            {
                public String getName()
                {
                    return EXTERNAL_SCOPE;
                }

                public IPath getProgramName()
                {
                    return null;
                }
            });

            commandScopes.add(new IDefaultScope()
            {
                public String getName()
                {
                    return UNDEFINED_SCOPE;
                }

                public IPath getProgramName()
                {
                    return null;
                }
            });
        }
    }

    /**
     * Marker type with no members; unregisterScope throws for any instance of it.
     */
    public interface IDefaultScope extends ICommandScope
    {

    }

    /**
     * Scope type carrying a display label; unregisterScope throws for any instance, including one
     * that was passed to registerScope.
     */
    public interface IPluginScope extends ICommandScope
    {
        String getLabel();
    }

    /**
     * Scope built from one extension element; it holds the element's id as its name and the
     * resolved file's absolute path as a string.
     */
    private static class PluginScope implements IPluginScope
    {
        private final String label;
        private final String name;
        private final String programName;

        public PluginScope(String name, String label, String programName)
        {
            this.label = label;
            this.name = name;
            this.programName = programName;
        }

        public String getName()
        {
            return name;
        }

        /**
         * Builds a new Path from the stored string on each call.
         */
        public IPath getProgramName()
        {
            return new Path(programName);
        }

        public String getLabel()
        {
            return label;
        }
        
        @Override
        public String toString()
        {
            return getName();
        }
    }

    /**
     * Reads every configuration element of every extension at RUNTIME_EXTENSION and returns one
     * PluginScope for each element whose program file resolves; a missing extension point gives an
     * empty list.
     */
    private List<ICommandScope> loadPluginScopes()
    {
        List<ICommandScope> pluginScopes = new ArrayList<ICommandScope>();
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint point = registry.getExtensionPoint(RUNTIME_EXTENSION);
        if (point != null)
        {
            for (IExtension extension : point.getExtensions())
            {
                for (IConfigurationElement configurationElement : extension.getConfigurationElements())
                {
                    String label = configurationElement.getAttribute("label");
                    String id = configurationElement.getAttribute("id");
                    String programName = configurationElement.getAttribute("programName");
                    String extract = configurationElement.getAttribute("extract");
                    
                    // parseBoolean yields true only for "true" in any letter case; an absent
                    // extract attribute (null) means false.
                    boolean shouldExtract = Boolean.parseBoolean(extract);

                    File pluginFile = CoreUtil.getPluginFile(extension.getNamespaceIdentifier(), programName, shouldExtract);
                    // A scope is kept only when the resolved file is non-null and exists on disk;
                    // otherwise the element is logged and skipped.
                    if (pluginFile != null && pluginFile.exists())
                    {
                        pluginScopes.add(new PluginScope(id, label, pluginFile.getAbsolutePath()));

                        // Each child element names a further program, resolved from the same
                        // namespace with the same extract flag; a null result is only logged, the
                        // scope already added stays, and the resolved files are not kept.
                        for (IConfigurationElement requiredProg : configurationElement.getChildren())
                        {
                            String requiredProgramName = requiredProg.getAttribute("programName");
                            pluginFile = CoreUtil.getPluginFile(extension.getNamespaceIdentifier(), requiredProgramName,
                                    shouldExtract);
                            if (pluginFile == null)
                            {
                                OECommonServicesPlugin.log("Failed to find required program " + requiredProgramName + " for scope " + id
                                        + " from plug-in " + configurationElement.getNamespaceIdentifier());
                            }
                        }
                    }
                    else
                    {
                        OECommonServicesPlugin.log("Failed to find program " + programName + " for scope " + id + " from plug-in "
                                + configurationElement.getNamespaceIdentifier());
                    }
                }
            }
        }
        return pluginScopes;
    }

    /**
     * Returns the first runtime whose name equals name. If none matches and the workspace project
     * called name has the shared-AVM property set, it returns the first runtime reporting isShared
     * instead; otherwise null. fLock is released between the two scans, so the project lookup runs
     * without it.
     */
    public IAVMClient getAVMRuntime(String name)
    {
        synchronized (fLock)
        {
            for (IAVMClient runtime : runtimes)
            {
                if (runtime.getName().equals(name))
                {
                    return runtime;
                }
            }
        }
        if (isProjectUsingSharedAVM(name))
        {
            synchronized (fLock)
            {
                // Look for shared AVM
                for (IAVMClient runtime : runtimes)
                {
                    if (runtime.isShared())
                    {
                        return runtime;
                    }
                }
            }
        }

        return null;
    }

    private boolean isProjectUsingSharedAVM(String name)
    {
        // getProject returns a handle even for a project that does not exist; reading a property
        // of a missing or closed project throws CoreException, which is logged and treated as
        // false.
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        if (project != null)
        {
            try
            {
                String value = project.getPersistentProperty(new QualifiedName(PROJECT_PLUGIN_ID, P_USEWORKSPACE_AVM));
                // Compared ignoring case, so "TRUE" also counts; a null value (property never set)
                // gives false.
                if ("true".equalsIgnoreCase(value))
                {
                    return true;
                }
            }
            catch (CoreException e)
            {
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
            }
        }
        return false;
    }

    /**
     * Empties runtimes, scopes and listeners without telling listeners of the removed scopes;
     * afterwards even the default scopes are gone.
     */
    public void dispose()
    {
        runtimes.clear();
        synchronized (commandScopes)
        {
            commandScopes.clear();
        }
        scopeListeners.clear();
    }

    public IAVMClient[] getAVMRuntimes()
    {
        // Returns a fresh array, so changing it does not change the registry.
        return runtimes.toArray(new IAVMClient[runtimes.size()]);
    }

    public void addAVMRuntime(IAVMClient avmClient)
    {
        // Null and already present (equal) clients are ignored.
        if (avmClient != null && !runtimes.contains(avmClient))
        {
            runtimes.add(avmClient);
        }
    }

    public void removeAVMRuntime(IAVMClient avmClient)
    {
        runtimes.remove(avmClient);
    }

    public void addScopeListener(ICommandScopeListener scopeListener)
    {
        if (scopeListener != null && !scopeListeners.contains(scopeListener))
        {
            scopeListeners.add(scopeListener);
        }
    }

    /**
     * Rejects null and any name already in use, default names included, then adds the scope under
     * the list lock and notifies listeners after releasing it. Example: registering a scope named
     * "INTERNAL" throws IllegalArgumentException.
     */
    public void registerScope(ICommandScope commandScope)
    {
        if (commandScope == null)
        {
            throw new IllegalArgumentException("Command scope must not be null");
        }

        for (ICommandScope scope : getCommandScopes())
        {
            if (scope.getName().equals(commandScope.getName()))
            {
                throw new IllegalArgumentException("Command scope is already defined with this name.");
            }
        }

        synchronized (commandScopes)
        {
            commandScopes.add(commandScope);
        }
        notifyAddScopeListeners(commandScope);
    }

    public void removeScopeListener(ICommandScopeListener scopeListener)
    {
        scopeListeners.remove(scopeListener);
    }

    /**
     * Does nothing for null or for a scope that is not in the list, and throws for default and
     * plugin scopes. Listeners hear of the removal only when the scope was actually removed.
     */
    public void unregisterScope(ICommandScope commandScope)
    {
        if (commandScope == null)
        {
            return;
        }
        if (commandScope instanceof IDefaultScope)
        {
            throw new IllegalArgumentException("A default scope cannot be unregistered");
        }

        if (commandScope instanceof IPluginScope)
        {
            throw new IllegalArgumentException("A plugin scope cannot be unregistered");
        }

        if (commandScopes.contains(commandScope))
        {
            synchronized (commandScopes)
            {
                commandScopes.remove(commandScope);
            }
            notifyRemoveScopeListeners(commandScope);
        }
    }

    /**
     * Iterating over an array copy lets a listener add or remove listeners during its callback
     * without causing a ConcurrentModificationException.
     */
    private void notifyAddScopeListeners(ICommandScope commandScope)
    {
        for (ICommandScopeListener listener : scopeListeners.toArray(new ICommandScopeListener[scopeListeners.size()]))
        {
            listener.scopeAdded(commandScope);
        }

    }

    /**
     * Uses the same copy-then-iterate pattern as notifyAddScopeListeners.
     */
    private void notifyRemoveScopeListeners(ICommandScope commandScope)
    {
        for (ICommandScopeListener listener : scopeListeners.toArray(new ICommandScopeListener[scopeListeners.size()]))
        {
            listener.scopeRemoved(commandScope);
        }

    }

    /**
     * The snapshot is taken under the list lock, so callers can iterate it while scopes change.
     */
    public ICommandScope[] getCommandScopes()
    {
        synchronized (commandScopes)
        {
            return commandScopes.toArray(new ICommandScope[commandScopes.size()]);
        }
    }

    /**
     * A null name returns null; otherwise returns the first scope in registration order with an
     * equal name, or null if none matches.
     */
    public ICommandScope getCommandScope(String scopeName)
    {
        if (scopeName == null)
        {
            return null;
        }
        for (ICommandScope commandScope : getCommandScopes())
        {
            if (commandScope.getName().equals(scopeName))
            {
                return commandScope;
            }
        }
        return null;
    }

}
