package com.daltelin.core.runtime;

import com.daltelin.pdt.platform.Proversion;

import java.util.Properties;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;

/**
 * Configuration for ABL runtime, this configurations describes how the ABL runtime should be started.<br />
 * It contains information such as working directory, version used and dynamics configuration among others.
 * 
 * 
 */
public interface IAVMRuntimeConfiguration
{
    /**
     * Get current working directory for ABL runtime.
     * 
     * @return Path to working directory
     * 
     */
    IPath getWorkingDirectory();

    /**
     * Get temporary directory. Used to temporary files to be stored.
     * 
     * @return Path to temp dir.
     * 
     */
    IPath getTempDirectory();

    /**
     * Get OpenEdge version used on this ABL runtime.
     * 
     * @return OpenEdge version
     * 
     */
    Proversion getProversion();

    /**
     * Whether the ABL runtime uses shared TTY or not.
     * 
     * @return If shared TTY is used
     * 
     */
    boolean useTTY();

    /**
     * Whether the TTY is hidden or not
     * 
     * @return If TTY is hidden
     * 
     */
    boolean isHideTTY();

    /**
     * Get startup parameter for this ABL runtime.
     * 
     * @return Startup parameters
     * 
     */
    String getStartupParameters();

    /**
     * Get environment variables set up for this ABL runtime.
     * 
     * @return Environment variables
     * 
     */
    Properties getEnvironment();

    /**
     * Whether Dynamics is enabled or not.
     * 
     * @return If dynamics is enabled
     * 
     */
    boolean enableDynamics();

    /**
     * Path to configuration .xml file used by Dynamics.
     * 
     * @return Dynamics configuration file
     * 
     */
    IPath getDynamicsConfigurationFile();

    /**
     * OpenEdge session configuration for Dynamics, such as NetBean, STD or other.
     * 
     * @return Session configuration
     * 
     */
    String getDynamicsSessionType();

    /**
     * Whether default startup parameters should be used or not.
     * 
     * @return If default startup parameters should be added
     * 
     */
    boolean addDefaultStartupParameter();
    
    /**
     * @return boolean <code>true</code> to dock the Appbuilder, <code>false</code> to prevent 
     * automatic docking.
     */
    public boolean dockAppbuilder();

    /**
     * Get status for configuration. Each configuration is validated before used to start up a ABL runtime
     * 
     * @return Status of configuration
     * 
     */
    IStatus getConfigurationStatus();

    /**
     * Web alias pairs used by this ABL runtime.
     * 
     * @return Web alias
     * 
     */
    String[] getWebAlias();

    /**
     * Path to propath location where rcode is compiled to.
     * 
     * @return Rcode dir location
     * 
     */
    IPath getRCodePath();

    /**
     * Path to propath location for assemblies.
     * 
     * @return Assemblies location
     * 
     */
    IPath getAssembliesPath();

    /**
     * Whether CLR is pre loaded. If not then CLR is loaded lazy.
     * 
     * @return If CLR is pre loaded
     * 
     */
    boolean isUsePreloadCLR();
}
