package com.daltelin.pdt.platform;

import java.net.URL;

import org.osgi.framework.Bundle;

/**
 * A class loader that finds classes and resources in a bundle, after its parent.
 */
public class BundleProxyClassLoader extends ClassLoader {

    private final Bundle bundle;

    public BundleProxyClassLoader(Bundle bundle, ClassLoader parent) {
        super(parent);
        this.bundle = bundle;
    }

    @Override
    public Class findClass(String name) throws ClassNotFoundException {
        return bundle.loadClass(name);
    }

    @Override
    protected URL findResource(String name) {
        return bundle.getResource(name);
    }
}
