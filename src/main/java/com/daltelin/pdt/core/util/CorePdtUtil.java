package com.daltelin.pdt.core.util;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.preference.CorePreferences;
import com.daltelin.pdt.platform.PlatformPlugin;
import com.daltelin.pdt.platform.PlatformSupport;
import com.daltelin.pdt.platform.Proversion;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.PropertyResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.advanced.MPlaceholder;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.ui.internal.WorkbenchPage;
import org.osgi.framework.Bundle;

/**
 * Common utilities used by Progress OpenEdge PDT plug in
 */
public class CorePdtUtil {

    private static MessageConsole console;
    private static final String TEMP_DIRECTORY = "temp.dir"; //$NON-NLS-1$

    public final static String  CONSOLE_VIEW_ID = "org.eclipse.ui.console.ConsoleView"; //$NON-NLS-1$

    /**
     * Gets the latest available OpenEdge PROGRESS version installed on the machine. Also compares with the plug-in default and if the
     * plug-in default version is installed then returns that as OpenEdge Progress OpenEdge PDT plug in is hardcoded to have a default
     * installed version
     * 
     * Ex: , 10.1A10 , 10.1B01 , 10.1B02
     */
    public static String getDefaultProgressVersion() {
        PlatformSupport platformSupport = PlatformPlugin.getDefault().getPlatformSupport();

        if (OECommonServicesPlugin.PROGRESS_VERSION.equals("")) { //$NON-NLS-1$
            List<String> sortedList = new ArrayList<String>();
            Proversion[] proversion = platformSupport.getProversions();

            for (int i = 0; i < proversion.length; i++) {
                String cProVer = proversion[i].toString();
                // Pads versions with a one-digit major so they sort before two-digit ones. " 9.1E"
                // sorts before "10.1A" because a space sorts before '1'.
                if (cProVer.indexOf(".") == 1) {
                    cProVer = " " + cProVer; //$NON-NLS-1$
                }

                sortedList.add(cProVer);
            }

            Collections.sort(sortedList);

            if (sortedList.size() > 0) {
                // After sorting, the highest version is last. The padding is trimmed off again.
                return sortedList.get(sortedList.size() - 1).trim();
            } else {
                // No installed versions gives null.
                return null;
            }
        } else {
            Proversion proversion = platformSupport.getProversion(OECommonServicesPlugin.PROGRESS_VERSION);
            if (proversion == null) {
                // check if at least the default is installed

                Proversion[] proversions = platformSupport.getProversions();
                if (proversions != null && proversions.length > 0) {
                    for (int i = 0; i < proversions.length; i++) {
                        if (proversions[i].getVersion().equals(OECommonServicesPlugin.PROGRESS_VERSION) && proversion != null) {
                            return proversions[i].getVersion();
                        }
                    }

                    // check if at least the one with similar version is installed

                    for (int i = 0; i < proversions.length; i++) {
                        // Returns the first installed version that begins with the default. For
                        // example, "10.1B" matches "10.1B02".
                        if (proversions[i].getVersion().startsWith(OECommonServicesPlugin.PROGRESS_VERSION)) {
                            return proversions[i].getVersion();
                        }
                    }

                }
            }

            // The configured default is returned even when it is not installed.
            return OECommonServicesPlugin.PROGRESS_VERSION;
        }

    }

    /**
     * Utility method that reads the properties of specified plugin
     * 
     * @param pluginID
     *            plugin ID Ex: com.daltelin.pdt.editors
     * @param propertyName
     *            . Ex: ABLIntellisensePlugin.quick_assist_process_cntrl_help.label
     * @return String
     */
    public static String getPluginProperty(String pluginID, String propertyName) {
        String result = null;

        // Reads plugin.properties from the bundle root, without locale lookup because the third
        // argument is false.
        Bundle b = Platform.getBundle(pluginID);
        InputStream inputStream = null;

        try {
            inputStream = FileLocator.openStream(b, new Path("plugin.properties"), false); //$NON-NLS-1$
            PropertyResourceBundle pluginProperties = new PropertyResourceBundle(inputStream);
            // A missing key throws MissingResourceException, which is not caught here. An
            // unreadable file gives null.
            result = pluginProperties.getString(propertyName);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Gets the DLC location for the latest available OpenEdge PROGRESS version installed on the machine. Also compares with the plug-in
     * default and if the plug-in default version is installed then returns that as OpenEdge Progress OpenEdge PDT plug in is hardcoded to
     * have a default installed version
     */
    public static String getDefaultProgressDLC() {
        String version = getDefaultProgressVersion();
        PlatformSupport platformSupport = PlatformPlugin.getDefault().getPlatformSupport();
        // Null when no version is installed, when the version is unknown, or when it has no DLC.
        Proversion proversion = platformSupport.getProversion(version);

        if (proversion != null) {
            org.eclipse.core.runtime.IPath dlc = proversion.getDLC();

            if (dlc == null) {
                return null;
            } else {
                return dlc.toOSString();
            }
        } else {
            return null;
        }
    }

    /**
     * Gets the latest available UltraControl version installed on the machine. Also compares with the plug-in default and if the plug-in
     * default version is installed then returns that as OpenEdge Progress OpenEdge PDT plug in is hardcoded to have a default installed
     * version
     */
    public static String getDefaultUltraControlVersion() {
        PlatformSupport platformSupport = PlatformPlugin.getDefault().getPlatformSupport();
        return platformSupport.getUltraControlVersion(getDefaultProgressVersion());
    }

    /**
     * Write messages to console
     * 
     * @param msg
     * @return void
     */
    public static void console(String msg) {
        // One shared console is created lazily and registered with the console manager only once.
        if (console == null) {
            console = new MessageConsole("ABL Console", null); //$NON-NLS-1$
            ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { console });
        }
        // Every message opens and closes its own stream. Errors while writing are ignored.
        MessageConsoleStream consoleStream = console.newMessageStream();
        try {
            consoleStream.println(msg);
            consoleStream.close();
        } catch (Exception e) {
        }
    }

    /**
     * Write messages to console
     * 
     * @param msg
     * @param messageType
     * @return void
     */
    public static void console(String msg, String messageType) {
        // The preference for messageType must not be null. Messages of type "consoleCriticalMsg"
        // are printed whatever it says.
        String consolePref = CorePreferences.getPreference(messageType);

        if (consolePref.equals("true") || messageType.equals("consoleCriticalMsg")) { //$NON-NLS-1$ //$NON-NLS-2$
            console(msg);
        }
    }

    /**
     * 
     * Get line delimiter of a given project
     * 
     * @param proj
     *            IProject
     */
    public static String getLineDelimeter(IProject proj) {
        return getStoredValue(proj);
    }

    private static IScopeContext getScopeContext(IProject project) {
        if (project != null) {
            // A null project falls back to instance (workspace) scope.
            return new ProjectScope(project);
        } else
            return new InstanceScope();
    }

    private static String getStoredValue(IProject project) {
        IScopeContext[] scopeContext = new IScopeContext[1];

        scopeContext[0] = getScopeContext(project);
        IEclipsePreferences node = scopeContext[0].getNode("org.eclipse.core.runtime"); //$NON-NLS-1$

        // Without a stored line.separator preference, the JVM's own line separator is used.
        return node.get("line.separator", System.getProperties().getProperty("line.separator")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * 
     * Check equality of two strings
     * 
     * @return boolean true if same false otherwise
     */
    public static boolean safeEquals(String a, String b) {
        // Two nulls are not equal here.
        if (a == null || b == null)
            return false;

        if (a == b)
            return true;

        return a.equals(b);
    }

    /**
     * 
     * Check equality of two strings ignoring case
     * 
     * 
     * @return boolean true if same false otherwise
     */
    public static boolean safeEqualsIgnoreCase(String a, String b) {
        if (a == null || b == null)
            return false;

        if (a == b)
            return true;

        return a.equalsIgnoreCase(b);
    }

    /**
     * A hash code of a string that is equal for strings that are equal ignoring case ({@link String#equalsIgnoreCase}).
     */
    public static int hashCodeIgnoreCase(String s) {
        int h = 0;
        for (int i = 0; i < s.length(); i++)
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        return h;
    }

    /**
     * 
     * Check the string is neither null nor blank
     * 
     * @return boolean true if not null and not blank otherwise false
     */
    public static boolean isNotEmptyOrNull(String a) {
        // A string of only whitespace counts as empty.
        return (a == null) ? false : (a.trim().length() > 0);
    }

    /**
     * Null safe cloning of the specified array.
     * 
     * <p>
     * This is same as Object.clone() but will throw an IllegalArgumentException if the specified array is null.
     * 
     * @param <T>
     *            the array type parameter
     * @param a
     *            the array to be cloned
     * @return a clone of the specified array
     * @throws IllegalArgumentException
     *             if the specified array is null
     * 
     */
    public static <T> T[] cloneArray(T[] a) {
        if (a == null)
            throw new IllegalArgumentException("array to copy cannot be null"); //$NON-NLS-1$

        // An empty array is returned as is, not copied.
        if (a.length == 0)
            return a;

        // The copy is made with the runtime component type, so a String[] stays a String[] instead
        // of becoming an Object[].
        T[] clone = (T[]) Array.newInstance(a.getClass().getComponentType(), a.length);
        System.arraycopy(a, 0, clone, 0, a.length);
        return clone;
    }

    /**
     * Indicates if ABL is case sensitive or not.
     */
    public static boolean isABLCaseSensitive() {
        // Always false, so normalizeABLIdentifier always upper-cases.
        return false;
    }

    /**
     * Returns the equivalence of two ABL identifiers. If the ABL is case sensitive compares using equals otherwise it compares with
     * equalIgnoreCase.
     */
    public static boolean equivalentABLIdentifier(String s1, String s2) {
        if (s1 == null || s2 == null)
            return false;

        return isABLCaseSensitive() ? s1.equals(s2) : s1.equalsIgnoreCase(s2);
    }

    /**
     * Normalizes an ABL identifier according to current ABL case sensitivity settings. If the ABL is case sensitive returns the input name
     * since it's already normalized otherwise converts the name to all uppercase since AbL is always case insensitive on this platform.
     * 
     * @param name
     *            identifier to normalize
     * @return normalized identifier
     * @exception org.eclipse.core.runtime.AssertionFailedException
     *                if name is null
     */
    public static String normalizeABLIdentifier(String name) {
        Assert.isNotNull(name);

        return isABLCaseSensitive() ? name : name.toUpperCase();
    }

    /**
     * Creates a temporary file in the temporary directory of the specified plugin.
     * 
     * @param plugin
     *            The plugin to retrieve information about.
     * @param prefix
     *            The file prefix
     * @param ext
     *            the file extension
     * @return the file object pointing to the file.
     * @throws IOException
     */
    public static File createTempFile(String prefix, String ext, Plugin plugin) throws IOException {
        // Build the temporary directory and make sure it exists.
        File tmpDir = getPluginTemporaryDirectory(plugin).toFile();
        // The return value is ignored, because mkdirs also returns false when the directory
        // already exists.
        tmpDir.mkdirs();
        // File.createTempFile needs a prefix of at least three characters. A null ext gives
        // ".tmp".
        return File.createTempFile(prefix, ext, tmpDir);
    }

    /**
     * Retrieves the path to the temporary files directory for the specified plugin.
     * 
     * @param plugin
     *            The plugin to retrieve information from.
     * @return the location of the plugin tmp directory
     */
    public static IPath getPluginTemporaryDirectory(Plugin plugin) {
        return plugin.getStateLocation().append(TEMP_DIRECTORY);
    }

    /**
     * Determines if the source file specified is encrypted or not. It should be noted that it determines this based on the first character
     * in the file, which _should_ be either a DC1 (0x11) or a DC3 (0x13) character.
     * 
     * @param fileName
     *            the name of the file being tested
     * @return true if the source is encrypted, false if this is not encrypted.
     */
    public static boolean isSourceEncrypted(String fileName) {
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(fileName);
            // An empty file reads -1, which is not encrypted. An unreadable file is also reported
            // as not encrypted.
            int c = fis.read();
            return isSourceEncrypted(c);
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (fis != null)
                    fis.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Determines if the source specified is encrypted or not.
     * 
     * @param sourceDoc
     *            the document being tested
     * @return true if the documnet is encryped, false if it is not.
     */
    public static boolean isSourceEncrypted(IDocument sourceDoc) {
        try {
            // An empty document is never encrypted.
            if (sourceDoc.getLength() <= 0)
                return false;
            return isSourceEncrypted(sourceDoc.getChar(0));
        } catch (BadLocationException e) {
            return false;
        }
    }

    /**
     * Determines if the source is encrypted.
     * 
     * @param firstCharacter
     *            The first character of the file or document being tested
     * @return true if encrypted, false if it is not.
     */
    public static boolean isSourceEncrypted(int firstCharacter) {

        return ((firstCharacter == 0x11) || (firstCharacter == 0x13));
    }

    /**
     * Holds the results of findViewInWorkbench. Fields are written in place and left untouched
     * when nothing is found.
     */
    public static class ViewData {

        public String perspectiveId = null;
        public IViewReference vr = null;
        public IWorkbenchPage page = null;
        public MPerspective perspective = null;
    }

    /**
     * Tries to find a view in the active window and, optionally, in all other workbench windows.
     * 
     * @param id
     * @param secondaryId
     * @param perspectiveId
     * @param searchAllWindows
     * @param viewData
     */
    public static void findViewInWorkbench(String id, String secondaryId, String perspectiveId, boolean searchAllWindows, ViewData viewData) {

        // Searches the active window first, so a view found there wins over other windows.
        IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

        IWorkbenchPage activePage = null;

        if (activeWindow != null) {
            activePage = activeWindow.getActivePage();
            CorePdtUtil.findViewInPage(activePage, id, secondaryId, perspectiveId, viewData);
        }

        // search for the view in all windows
        if ((viewData.vr == null) && searchAllWindows) {

            // Only reached if the active window gave no view and searchAllWindows is set.
            IWorkbenchWindow windows[] = PlatformUI.getWorkbench().getWorkbenchWindows();

            for (IWorkbenchWindow w : windows) {
                // skip active, already searched
                if (w == activeWindow)
                    continue;

                // Each window is searched only in its active page. The loop stops at the first
                // window with a match.
                CorePdtUtil.findViewInPage(w.getActivePage(), id, secondaryId, perspectiveId, viewData);
                // break if we have found one
                if (viewData.vr != null)
                    break;
            }
        }
    }

    /**
     * Find the view in the given page. Optionally will search through the perspecitves.
     * 
     * @param page
     * @param id
     * @param secondaryId
     * @param perspectiveId
     *            if not null and not the page's current perspective, only the open perspective with this id is searched.
     * @param viewData
     */
    public static void findViewInPage(IWorkbenchPage page, String id, String secondaryId, String perspectiveId, ViewData viewData) {
        IViewReference find = null;

        if (page == null)
            return;

        // The internal WorkbenchPage is needed to turn a model part back into a view reference.
        if ((perspectiveId != null) && (page instanceof WorkbenchPage)) {
            IPerspectiveDescriptor activePerspective = page.getPerspective();

            // The model is searched only when the requested perspective is not the active one.
            // Otherwise the normal lookup below is used.
            if ((activePerspective == null) || !activePerspective.getId().equals(perspectiveId)) {

                WorkbenchPage wpage = (WorkbenchPage) page;
                // search the open perspectives matching the requested id
                for (IPerspectiveDescriptor pds : page.getOpenPerspectives()) {

                    if (pds.getId().equals(perspectiveId)) {

                        EModelService modelService = page.getWorkbenchWindow().getService(EModelService.class);
                        MPerspective p = (MPerspective) modelService.find(pds.getId(), page.getWorkbenchWindow().getService(MWindow.class));
                        if (p != null) {
                            // Model part ids join the id and secondary id with a colon. For
                            // example, "a.b" and "x" give "a.b:x".
                            String partId = (secondaryId == null) ? id : id + ':' + secondaryId;
                            // The first placeholder that refers to an MPart wins.
                            for (MPlaceholder ph : modelService.findElements(p, partId, MPlaceholder.class, null))
                                if ((find == null) && (ph.getRef() instanceof MPart))
                                    find = wpage.getViewReference((MPart) ph.getRef());
                        }

                        if (find != null) {
                            // A match here sets vr and perspective but not page.
                            viewData.vr = find;
                            viewData.perspective = p;
                            break;
                        }
                    }
                }

            } else {
                find = page.findViewReference(id, secondaryId);
                // This overwrites vr even with null, and records the page searched.
                viewData.vr = find;
                viewData.page = page;
            }

        } else {
            find = page.findViewReference(id, secondaryId);
            viewData.vr = find;
            viewData.page = page;
        }
    }

    /**
     * Finds the view identified by the specified ID in the current page of the active workbench window. Returns <code>null</code> if not
     * found.
     * 
     * @param viewID
     *            the id of the view extension to use
     * 
     * @return the view part or <code>null</code>
     */
    public static IViewPart getView(String viewID) {
        return getView(viewID, false);
    }

    /**
     * Finds the view identified by the specified ID in the current page of the active workbench window. Returns <code>null</code> if not
     * found.
     * 
     * @param viewID
     *            the id of the view extension to use
     * @param restore
     *            if <code>true</code> the view will be restored if it is not visible
     * 
     * @return the view part or <code>null</code>
     */
    public static IViewPart getView(String viewID, boolean restore) {
        IViewReference reference = getViewReference(viewID);
        if (reference != null)
            return reference.getView(restore);

        return null;
    }

    /**
     * Finds the view identified by the specified ID in the current page of the active workbench window. Returns <code>null</code> if not
     * found.
     * 
     * @param viewID
     *            the id of the view extension to use
     * 
     * @return the view reference or <code>null</code>
     */
    public static IViewReference getViewReference(String viewID) {
        if (!isNotEmptyOrNull(viewID))
            return null;

        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (window == null) {
            // With no active window, every page of every window is searched and the first match is
            // returned.
            for (IWorkbenchWindow aWindow : PlatformUI.getWorkbench().getWorkbenchWindows()) {
                for (IWorkbenchPage page : aWindow.getPages()) {
                    IViewReference viewReference = page.findViewReference(viewID);
                    if (viewReference != null)
                        return viewReference;
                }
            }
        } else {
            IWorkbenchPage page = window.getActivePage();
            // With an active window, only its active page is searched.
            if (page != null)
                return page.findViewReference(viewID);
        }

        return null;
    }

    /**
     * Returns whether the specified array is not <code>null</code> and that it contains at least one element.
     * 
     * @param a
     *            an array
     * @return <code>false</code> if <code>null</code> or size of 0, <code>true</code> else.
     */
    public static <T> boolean isNotEmptyOrNull(T[] a) {
        if (a == null || a.length <= 0)
            return false;

        return true;
    }
}
