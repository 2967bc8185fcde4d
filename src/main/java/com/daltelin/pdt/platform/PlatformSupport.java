package com.daltelin.pdt.platform;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Path;

/**
 * Finds the OpenEdge installation of this machine: the directory named by the
 * <code>DLC</code> system property or, if not set, the <code>DLC</code> environment
 * variable. Its <code>version</code> file ("OpenEdge Release 11.7 as of ...") gives
 * the installed version. The installation is looked up on every call.
 */
public class PlatformSupport {

    public static final String DLC = "DLC"; //$NON-NLS-1$
    public static final String VERSION_FILE = "version"; //$NON-NLS-1$

    private static final Pattern RELEASE = Pattern.compile("Release\\s+(\\S+)"); //$NON-NLS-1$
    private static final Pattern ULTRA_CONTROLS = Pattern.compile("^Infragistics.*\\.v(\\d+\\.\\d+)\\..*\\.dll$", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$

    /**
     * Returns the installation of the given version, or null if it is not installed.
     */
    public Proversion getProversion(String version) {
        if (version == null)
            return null;
        for (Proversion proversion : getProversions()) {
            if (proversion.getVersion().equalsIgnoreCase(version))
                return proversion;
        }
        return null;
    }

    /**
     * Returns the installed OpenEdge versions, never null.
     */
    public Proversion[] getProversions() {
        String dlc = System.getProperty(DLC, System.getenv(DLC));
        if (dlc == null || dlc.length() == 0)
            return new Proversion[0];
        File versionFile = new File(dlc, VERSION_FILE);
        try (BufferedReader reader = new BufferedReader(new FileReader(versionFile))) {
            String line = reader.readLine();
            Matcher m = RELEASE.matcher(line != null ? line : ""); //$NON-NLS-1$
            if (m.find())
                return new Proversion[] { new Proversion(m.group(1), new Path(new File(dlc).getAbsolutePath())) };
        } catch (IOException e) {
        }
        return new Proversion[0];
    }

    /**
     * Returns the version of the UltraControls installed with the given OpenEdge version
     * (taken from the Infragistics assembly names in its bin/infragistics/winforms folder),
     * or null if there are none.
     */
    public String getUltraControlVersion(String oeVersion) {
        Proversion proversion = getProversion(oeVersion);
        if (proversion == null)
            return null;
        String[] names = proversion.getExePath("infragistics").append("winforms").toFile().list(); //$NON-NLS-1$ //$NON-NLS-2$
        if (names != null) {
            for (String name : names) {
                Matcher m = ULTRA_CONTROLS.matcher(name);
                if (m.matches())
                    return m.group(1);
            }
        }
        return null;
    }

    /**
     * Returns the process environment as properties.
     */
    public Properties getEnvironment() {
        Properties env = new Properties();
        env.putAll(System.getenv());
        return env;
    }
}
