/*
 * Queries license details for one product ID by loading license-manager and product-info classes
 * by name from the installation that proversion describes. If the install directory exists, the
 * constructor sets the Install.Dir system property and loads both classes once, printing any
 * failure instead of throwing it. Each query builds a fresh product-info object through
 * getProductInfo, which in turn builds a fresh license manager. The query then looks up the
 * accessor by name, invokes it, and returns null, 0 or false on any failure. The class loader
 * behind all of this is static, built on first use and shared by every instance.
 */
package com.daltelin.pdt.core.util;

import com.daltelin.core.util.CoreUtil;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.platform.PlatformPlugin;
import com.daltelin.pdt.platform.PlatformSupport;
import com.daltelin.pdt.platform.Proversion;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class OELicenseInfo {

    /**
     * Supplies both the install directory and the parent class loader used for the license
     * classes.
     */
    private Proversion proversion;
    /**
     * Passed to the product-info constructor and to checkExpiration; the getProductID query
     * reports the license manager's value instead of this field.
     */
    private int productID;

    /**
     * Built by getClassLoader from the proversion of the first instance that has one, then reused
     * by every later instance whatever its own proversion.
     */
    private static ClassLoader loader = null; // shared class loader for the license manager classes.

    /**
     * Both classes are resolved only by name through the custom loader, so this class has no
     * compile-time dependency on them and reaches every member by reflection.
     */
    private static final String LICENSE_MANAGER_CLASS = "com.galletro.common.licensemgr.LicenseMgr";
    private static final String LICENSE_PRODUCT_INFO = "com.galletro.common.licensemgr.ProductInfo";
    private static final String LICENSE_CHECK_FILE = "progress.cfg";

    public static final int OE_DEVELOPMENT_SERVER = 109;

    public static final int OE_APPLICATION_SVR_BASIC = 111;

    public static final int OE_APPLICATION_SVR_ENT = 113;

    public static final int OE_STUDIO = 114;

    public static final int PROGRESS_DEV_STUDIO_OE = 157;

    public static final int PROVISION = 243;

    public static final int WEBSPEED_WORKSHOP = 268;

    public static final int WEBSPEED_TS = 270;

    public static final int APPSERVER = 274;

    public static final int WEBSPEED_ENT_TS = 283;

    public static final int WEBVISION = 299;

    public static final int PROVISION_DEVSRVR = 304;

    public static final int WEBVISION_DEVSRVR = 305;

    public static final int WEBSPEED_DEVSRVR = 306;

    public static final int OE_ARCHITECT_PRODUCT_ID = 327;

    public OELicenseInfo(Proversion proversion, int productID)
    {
        super();
        this.proversion = proversion;
        this.productID = productID;

        // Classes are loaded only when the install path from proversion exists on disk; otherwise
        // the object is still built and later queries simply fall back to their defaults.
        String installDLC = getInstallDir();
        if (installDLC != null)
        {
            File installDir = new File(installDLC);
            if (installDir.exists())
            {
                // The property is JVM-wide, is set before the license classes are first loaded
                // below, and is overwritten by each later instance with an existing install
                // directory.
                setInstallDir(installDLC);
                try {
                    // load the license manager and the product info
                    getLicenseManager();
                    // The returned objects are discarded; this call only forces class loading and
                    // initialization early, and any Throwable is printed so construction never
                    // fails here.
                    getProductInfo();
                }
                catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * This method will attempt to verify if a given product is installed on the Progress
     * installation that this Eclipse installation is part of.
     */
    public boolean checkInstalled()
                                   {

        // When the first line of LICENSE_CHECK_FILE matches the plugin version, the result is true
        // without touching the license manager; otherwise the product counts as installed only if
        // a product-info object can be built for productID.
        boolean installed = false;

        // Check the version in the plugin's progress.cfg file.
        boolean cfgMatch = matchesProgressVersion();

        // If the version doesn't match, ask the license manager for the product info.
        if (!matchesProgressVersion())
        {
            Object productInfo = getProductInfo();
            if (productInfo != null)
                installed = true;
        }
        else
            installed = cfgMatch;

        return installed;
    }

    /**
     * This method will check that the first line of the plugin's progress.cfg file
     * matches the Progress version of the plugin.
     */
    private boolean matchesProgressVersion()
    {

        // Stays false when the file is missing or any read fails. An empty file makes readLine
        // return null, and the resulting exception is swallowed here.
        boolean matched = false;

        BufferedReader reader = null;
        try
        {
            // Attempt to get the license check file from the plugin.
            File cfgFile = CoreUtil.getPluginFile("com.daltelin.pdt.core", LICENSE_CHECK_FILE);
            if (cfgFile != null)
            {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(
                        cfgFile)));
                String line = reader.readLine();
                // Only the first line is compared, trimmed and case-insensitively, so a first line
                // of " 11.7 " matches a version constant of "11.7".
                matched = line.trim().equalsIgnoreCase(
                        OECommonServicesPlugin.PROGRESS_VERSION);
            }

        }
        catch (Exception ex)
        {
        }
        finally
        {
            // The reader is closed in finally whether the comparison succeeded or threw, and a
            // failure to close is ignored.
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                }
            }
        }

        return matched;
    }

    /**
     * This will rely on the checkR2Run method in the installed version of OpenEdge.
     * The checkR2Run method is used to check whether run time capability is licensed.
     */
    public boolean checkR2R(int R2Rcode)
    {
        boolean canRun = false;
        try
        {
            Object info = this.getProductInfo();
            if (info != null)
            {
                // The method is looked up with a primitive int parameter; invoke unboxes the
                // Integer argument to match it.
                Method meth = info.getClass().getMethod("checkR2Run", Integer.TYPE);
                Object result = meth.invoke(info, new Integer(R2Rcode));
                // Any failure, including a result that is not a Boolean, lands in the catch and
                // leaves canRun false.
                canRun = ((Boolean) result).booleanValue();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return canRun;
    }

    /**
     * This will gather the product version.
     */
    public String getProductVersion()
    {
        String version = null;
        try
        {
            Object info = this.getProductInfo();
            if (info != null)
            {
                // A null parameter-type array is treated by getMethod as an empty one, so this
                // selects the no-argument accessor.
                Method meth = info.getClass().getMethod("getProductVersion", null);
                Object result = meth.invoke(info);
                version = (String) result;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * This will gather the serial number.
     */
    public String getSerialNumber()
    {
        String serialNumber = null;
        try
        {
            Object info = this.getProductInfo();
            if (info != null)
            {
                Method meth = info.getClass().getMethod("getSerialNumber", null);
                Object result = meth.invoke(info);
                serialNumber = (String) result;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return serialNumber;
    }

    /**
     * This will retrieve the product ID.
     */
    public int getProductID()
    {
        // Returns 0 when the product-info object or the call is unavailable, so 0 cannot be told
        // apart from a failed lookup.
        int productId = 0;
        try
        {
            Object info = this.getProductInfo();
            if (info != null)
            {
                Method meth = info.getClass().getMethod("getProductID", null);
                Object result = meth.invoke(info);
                productId = ((Integer) result).intValue();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return productId;
    }

    /**
     * This will retrieve the control number.
     */
    public String getControlNumber()
    {
        String controlNumber = null;
        try
        {
            Object info = this.getProductInfo();
            if (info != null)
            {
                Method meth = info.getClass().getMethod("getControlNumber", null);
                Object result = meth.invoke(info);
                controlNumber = (String) result;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return controlNumber;
    }

    /**
     * This will retrieve the max user count.
     */
    public int getMaxUserCount()
    {
        // As in getProductID, 0 means either a real count of zero or that the lookup failed.
        int maxUserCount = 0;
        try
        {
            Object info = this.getProductInfo();
            if (info != null)
            {
                Method meth = info.getClass().getMethod("getMaxUserCount", null);
                Object result = meth.invoke(info);
                maxUserCount = ((Integer) result).intValue();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return maxUserCount;
    }

    /**
     * This will request if a license had expired.
     */
    public boolean checkExpiration()
    {
        // Goes to the license manager directly with productID instead of through a product-info
        // object; a manager that cannot be loaded reads as not expired.
        boolean expired = false;
        try
        {
            Object licenseMgr = this.getLicenseManager();
            if (licenseMgr != null)
            {
                Class[] paramTypes = { Integer.TYPE };
                Method meth = licenseMgr.getClass().getMethod("checkExpiration",
                        paramTypes);
                Object result = meth.invoke(licenseMgr, new Integer(productID));
                expired = ((Boolean) result).booleanValue();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return expired;
    }

    /**
     * This will retrieve the product description.
     */
    public String getProductDescription()
    {
        String description = null;
        try
        {
            Object info = this.getProductInfo();
            if (info != null)
            {
                Method meth = info.getClass().getMethod("getProductDescription", null);
                Object result = meth.invoke(info);
                description = (String) result;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return description;
    }

    /* Private helper methods */

    /**
     * Instantiates a License Manager.
     * 
     * @return com.galletro.common.licensemgr.LicenseMgr
     */
    private Object getLicenseManager()
    {
        // The local variable shadows the static field but holds the same shared loader.
        ClassLoader loader = getClassLoader();
        Class mgrClass;
        if (loader != null)
        {
            try
            {
                // The class is initialized on load, and each call creates a new manager through
                // its public no-argument constructor.
                mgrClass = Class.forName(LICENSE_MANAGER_CLASS, true, loader);

                if (mgrClass == null)
                    return null;

                try
                {
                    return (mgrClass.newInstance());
                }
                catch (Throwable e)
                {
                    // Any failure to instantiate, including errors thrown by the constructor, is
                    // reported as null.
                    return null;
                }
            }
            catch (ClassNotFoundException e)
            {
                return null;
            }
        }
        else
            return null;
    }

    /**
     * Creates the ProductInfo object for the product ID using the License Manager
     * 
     * @return com.galletro.common.licensemgr.ProductInfo
     */
    private Object getProductInfo()
    {
        ClassLoader loader = getClassLoader();
        Class info;
        try
        {
            // Any loading failure, including a null loader, ends in the outer catch and returns
            // null.
            info = Class.forName(LICENSE_PRODUCT_INFO, true, loader);
            if (info == null)
                return null;

            // The first public constructor is invoked with the product ID and a newly created
            // license manager, so ProductInfo must expose one taking those two arguments.
            Constructor construct[] = info.getConstructors();

            try
            {
                Object[] params = new Object[2];
                params[0] = new Integer(productID);
                params[1] = this.getLicenseManager();
                return construct[0].newInstance(params);
            }
            catch (Exception e)
            {
                // An empty constructor array, a mismatched signature or an exception from the
                // constructor all yield null.
                return null;
            }
        }
        catch (Exception e)
        { // Can't load class
            return null;
        }
    }

    /**
     * Creates a classloader containing the RDL classes dir, on top of the
     * OpenEdge class loader.
     */
    private ClassLoader getClassLoader()
    {
        // Returns null without caching when proversion is null, so a later instance that has one
        // can still build the shared loader.
        if (loader == null)
        {
            URLClassLoader urlLoader = null;
            PlatformSupport platform = PlatformPlugin.getDefault().getPlatformSupport();

            List<URL> urlList = new ArrayList<URL>();

            ClassLoader baseClassLoader = Thread.currentThread().getContextClassLoader();
            if (proversion == null)
                return null;
            baseClassLoader = proversion.getOpenEdgeClassLoader();

            // add the RDL/classes dir to the list
            String rdl = platform.getEnvironment().getProperty("RDL");
            if (rdl != null)
            {
                IPath classesPath = new Path(rdl).append("classes");
                try
                {
                    // File.toURI adds a trailing slash only when the directory exists, and
                    // URLClassLoader treats only slash-ending URLs as directories.
                    urlList.add(classesPath.toFile().toURI().toURL());
                }
                catch (MalformedURLException e)
                {
                    e.printStackTrace();
                }
            }

            URL[] urls = urlList.toArray(new URL[urlList.size()]);
            // The parent is the proversion's loader, so classes not found under RDL/classes are
            // looked up there first by normal delegation.
            urlLoader = new URLClassLoader(urls, baseClassLoader);

            loader = urlLoader;
        }
        return loader;
    }

    /**
     * @return The install dir of OpenEdge
     */
    private String getInstallDir()
    {
        // Converts the installation's DLC path to the platform's native separator form.
        return proversion.getDLC().toOSString();
    }

    private void setInstallDir(String installDir)
    {
        System.setProperty("Install.Dir", installDir);
    }
}
