/*
 * Finds a native assembly for the default installed version and keeps a local copy of it current.
 * getDllPathName asks CorePdtUtil for the default version, looks up its Proversion and returns the
 * OS path of assemblyName plus ".dll" from that version's executable path. installAssembly copies
 * that file to a target path when the timestamps differ, then gives the copy the source's
 * timestamp so a later call skips the copy. getAssemblyLoadDirectory builds a directory under the
 * OSGi configuration area from the SWT bundle id.
 */
package com.daltelin.pdt.core.util;

import com.daltelin.core.OS.OSFile;
import com.daltelin.pdt.platform.PlatformPlugin;
import com.daltelin.pdt.platform.PlatformSupport;
import com.daltelin.pdt.platform.Proversion;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class JNIHelper {

    public static String getAssemblyLoadDirectory() {

        String dirName = null;
        String bundleLocation = null;

        String configArea = System.getProperty("osgi.configuration.area");

        if (configArea != null) {
            // Drops the six-character prefix, so "file:/C:/eclipse/configuration" becomes
            // "C:/eclipse/configuration".
            if (configArea.startsWith("file:/")) {
                configArea = configArea.substring(6);
            }

            Bundle swtBundle = Platform.getBundle("org.eclipse.swt.win32.win32.x86");

            if (swtBundle != null) {
                bundleLocation = Long.toString(swtBundle.getBundleId());
                // With bundle id 42 the result is the configuration area plus
                // "/org.eclipse.osgi/bundles/42/1/.cp"; it stays null when the property or the
                // bundle is absent.
                dirName = configArea + "/org.eclipse.osgi/bundles/" + bundleLocation + "/1/.cp";
            }
        }

        return dirName;
    }

    public static void installAssembly(String assemblyName, String absolutePath) {

        // Figure out if its time to put a new one...
        //
        String srcAssembly = getDllPathName(assemblyName);

        File dest = new File(absolutePath);
        File src = null;
        if (srcAssembly != null)
            src = new File(srcAssembly);

        if (src != null && src.exists()) {

            // Any difference in timestamps triggers a copy, whether the source is newer or older.
            // A missing destination reports 0, so it is copied too.
            if ((dest.lastModified() != src.lastModified())) {
                // Copy it now.
                //
                OSFile.fileCopy(srcAssembly, absolutePath);
                dest.setLastModified(src.lastModified());
            }
        }
    }

    public static String getDllPathName(String assemblyName) {

        String fullAssemblyPath = null;

        PlatformSupport platformSupport = PlatformPlugin.getDefault().getPlatformSupport();

        String selectedVersion = CorePdtUtil.getDefaultProgressVersion();

        Proversion proversion = platformSupport.getProversion(selectedVersion);

        String dlcHome = null;

        if (proversion != null) {
            dlcHome = proversion.getDLC().toString();
        }

        if ((dlcHome != null) && !dlcHome.equals("")) {

            // Version 10.0 and older give no path, so the method returns null; 10.1 and any major
            // version above 10 are accepted.
            if ((proversion.getMajorVersion() > 10) || ((proversion.getMajorVersion() == 10 && proversion.getMinorVersion() != 0))) {

                org.eclipse.core.runtime.IPath platformPath = proversion.getExePath(assemblyName + ".dll");
                fullAssemblyPath = platformPath.toOSString();
            }

        }

        return fullAssemblyPath;
    }

}
