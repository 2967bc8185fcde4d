package com.daltelin.pdt.platform;

/**
 * Shared access to the OpenEdge platform information of this machine.
 * It is not a bundle activator: the instance is created on first use.
 */
public class PlatformPlugin {

    private static PlatformPlugin plugin;

    private final PlatformSupport platformSupport = new PlatformSupport();

    /**
     * Returns the shared instance.
     */
    public static synchronized PlatformPlugin getDefault() {
        if (plugin == null) {
            plugin = new PlatformPlugin();
        }
        return plugin;
    }

    /**
     * Returns the support object that knows the installed OpenEdge versions.
     */
    public PlatformSupport getPlatformSupport() {
        return platformSupport;
    }
}
