package com.daltelin.pdt.platform;

import com.daltelin.pdt.platform.util.INIReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * An installed OpenEdge version: its version string (e.g. "11.7", "10.2A", "10.1B01")
 * and its installation directory (DLC).
 */
public class Proversion {

    private static final String CODEPAGE_SECTION = "Codepage.JavaName"; //$NON-NLS-1$

    private final String version;
    private final IPath dlc;
    private ClassLoader openEdgeClassLoader;

    public Proversion(String version, IPath dlc) {
        this.version = version;
        this.dlc = dlc;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Returns the number before the dot: 11 for "11.7".
     */
    public int getMajorVersion() {
        int dot = version.indexOf('.');
        return Integer.parseInt(dot < 0 ? version : version.substring(0, dot));
    }

    /**
     * Returns the number after the dot: 2 for "10.2A", 0 if there is none.
     */
    public int getMinorVersion() {
        int i = version.indexOf('.') + 1;
        int end = i;
        while (i > 0 && end < version.length() && Character.isDigit(version.charAt(end)))
            end++;
        return end > i ? Integer.parseInt(version.substring(i, end)) : 0;
    }

    public IPath getDLC() {
        return dlc;
    }

    /**
     * Returns the path of the given file in the installation's bin folder.
     */
    public IPath getExePath(String file) {
        return dlc.append("bin").append(file); //$NON-NLS-1$
    }

    /**
     * Returns the path of the given file in the installation's lib folder.
     */
    public IPath getLibPath(String file) {
        return dlc.append("lib").append(file); //$NON-NLS-1$
    }

    /**
     * Returns the OpenEdge work directory: WRKDIR if set, else the current directory.
     */
    public IPath getWorkpath() {
        String wrk = System.getenv("WRKDIR"); //$NON-NLS-1$
        return new Path(wrk != null ? wrk : System.getProperty("user.dir")); //$NON-NLS-1$
    }

    /**
     * Returns a class loader over the jar files of the installation's java folder.
     */
    public synchronized ClassLoader getOpenEdgeClassLoader() {
        if (openEdgeClassLoader == null) {
            List<URL> urls = new ArrayList<URL>();
            File[] files = dlc.append("java").toFile().listFiles(); //$NON-NLS-1$
            if (files != null) {
                for (File file : files) {
                    if (file.getName().endsWith(".jar")) { //$NON-NLS-1$
                        try {
                            urls.add(file.toURI().toURL());
                        } catch (MalformedURLException e) {
                        }
                    }
                }
            }
            openEdgeClassLoader = new URLClassLoader(urls.toArray(new URL[urls.size()]), Proversion.class.getClassLoader());
        }
        return openEdgeClassLoader;
    }

    /**
     * Returns the Java name of an OpenEdge code page, from the [Codepage.JavaName] section
     * of the installation's properties/international.properties, or null if it is not mapped.
     */
    public String getJavaCodePage(String progressCp) {
        INIReader reader = new INIReader();
        try (InputStream in = new FileInputStream(dlc.append("properties").append("international.properties").toFile())) { //$NON-NLS-1$ //$NON-NLS-2$
            reader.load(in);
        } catch (IOException e) {
            return null;
        }
        return reader.getProperty(CODEPAGE_SECTION, progressCp);
    }

    @Override
    public String toString() {
        return version;
    }
}
