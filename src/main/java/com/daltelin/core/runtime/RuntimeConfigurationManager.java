package com.daltelin.core.runtime;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.io.File;

/**
 * Knows where the named runtime configurations ({@link RuntimeConfiguration})
 * are stored: one XML file per configuration in the "runtimes" folder of the
 * plug-in's state location.
 */
public class RuntimeConfigurationManager
{
    private static RuntimeConfigurationManager manager;

    private final File configDirectory;

    private RuntimeConfigurationManager(File configDirectory)
    {
        this.configDirectory = configDirectory;
    }

    public static synchronized RuntimeConfigurationManager getDefault()
    {
        if (manager == null)
        {
            manager = new RuntimeConfigurationManager(
                    OECommonServicesPlugin.getDefault().getStateLocation().append("runtimes").toFile());
        }
        return manager;
    }

    /**
     * @param configName name of the runtime configuration
     * @return the file the configuration is written to and read from
     */
    public File getConfigFile(String configName)
    {
        configDirectory.mkdirs();
        return new File(configDirectory, configName + ".xml");
    }
}
