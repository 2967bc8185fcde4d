/*
 * Plugin activator. On start it reads the version string and checks the installed license,
 * throwing to abort activation when no check passes. The heavier setup (log options, a fresh
 * temporary directory, the runtime manager, preference defaults and parser preloading) runs later
 * from a one-shot bundle listener once the bundle is ACTIVE. A static instance set in the
 * constructor lets the static helpers reach the workbench, the resource bundle and the log. The
 * log methods map status codes to a severity and drop messages above the configured level, falling
 * back to a file logger before the plugin exists.
 */
package com.daltelin.pdt.core;

import com.daltelin.core.runtime.AVMRuntimeManager;
import com.daltelin.core.runtime.IAVMRuntimeManager;
import com.daltelin.core.runtime.RuntimeServer;
import com.daltelin.core.util.CoreUtil;
import com.daltelin.core.util.FileErrorLogger;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.ASTNode;
import com.daltelin.pdt.core.ast.Keywords;
import com.daltelin.pdt.core.preference.CorePreferences;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.core.util.OELicenseInfo;
import com.daltelin.pdt.platform.PlatformPlugin;
import com.daltelin.pdt.platform.Proversion;

import java.io.File;
import java.util.HashSet;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IActivityManager;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.SynchronousBundleListener;

/**
 * The main plugin class to be used in the desktop.
 */
public class OECommonServicesPlugin
      extends AbstractUIPlugin {

   /**
    * Set by the constructor. getDefault and log read it, and log falls back to file logging while
    * it is null.
    */
   private static OECommonServicesPlugin plugin;

   //Resource bundle.
   private ResourceBundle resourceBundle;
   /**
    * Filled by checkLicense from the check that passed. The check built with 157 wins over the one
    * built with 327.
    */
   private String serialNumber;

   /**
    * Read by loadLogOptions as an integer log level, clamped to at most 4.
    */
   public static final String LOG_LEVEL_ARGUMENT = "oeide.logging";

   /**
    * A comma-separated list of type names, compared ignoring case.
    */
   public static final String LOG_TYPES_ARGUMENT = "oeide.logging.types";
   public static final String LOG_TYPE_IDE = "IDE";
   public static final String LOG_TYPE_IDE_COMMANDS = "IDECommands";

   public static final String UIACTIVITIES_OPENEDGE_CLASSIC_UPDATE =
         "UIActivities.com.openedge.pdt.core.classicSWUpdates.activity";
   /**
    * Used as a key in the workbench preference store when deciding whether the classic updates
    * activity is enabled.
    */
   public static final String UIACTIVITIES_ECLIPSE_CLASSIC_UPDATE =
         "UIActivities.org.eclipse.equinox.p2.ui.sdk.classicUpdate";
   /**
    * The activity id added or removed by updateClassicSoftwareUpdatesMenuVisibility.
    */
   public static final String CLASSIC_SOFTWARE_UPDATES_ENABLEMENT_ACTIVITY =
         "com.daltelin.pdt.core.classicSWUpdates.activity";

   /**
    * True only when logLevel has reached DEBUG. loadLogOptions sets it together with
    * OECommonLogPref.LOG_PREF.
    */
   public static boolean LOG_DEBUG = false;
   /**
    * Levels are ordered so that a message is logged when logLevel is at least its level. At 0 even
    * errors, at level 1, are dropped.
    */
   private static final int OFF = 0;
   private static final int ERROR = 1;
   private static final int WARNING = 2;
   private static final int INFO = 3;
   private static final int DEBUG = 4;
   /**
    * The default is ERROR, so only error-level messages are logged unless system properties raise
    * the level.
    */
   private int logLevel = ERROR;
   private boolean isIDELoggingEnabled = false;
   private boolean isPVMLoggingEnabled = false;

   /**
    * Shared by all callers. Both getProject overloads update it, and setProject overwrites it.
    */
   private static IProject lastUsedProject = null;
   public final static String PLUGIN_ID = "com.daltelin.pdt.core";
   /**
    * Empty until start fills it from the resource key ProVersion, or with the key text itself if
    * that key is missing.
    */
   public static String PROGRESS_VERSION = "";

   private RuntimeServer runtimeServer;
   private AVMRuntimeManager runtimeManager;

   /**
    * The constructor.
    */
   public OECommonServicesPlugin() {
      // Stored first so the static helpers work as soon as the framework constructs the activator.
      plugin = this;
      try {
         // A missing bundle leaves the field null, and getResourceString then returns keys
         // unchanged.
         resourceBundle = ResourceBundle
               .getBundle("com.daltelin.pdt.core.OECommonServicesPluginResources");
      } catch (MissingResourceException x) {
         resourceBundle = null;
      }
   }

   @Override
   public void start(BundleContext context) throws Exception {
      super.start(context);

      final BundleContext bundleContext = context;
      // Works before initialize because getResourceString goes through the instance set in the
      // constructor.
      PROGRESS_VERSION = getResourceString("ProVersion");

      // Throws when the installation record or a license is not found. The exception leaves start
      // before the listener below is registered, so initialize never runs.
      checkLicense();

      // The synchronous listener calls initialize only after a STARTED event for this bundle once
      // its state is ACTIVE, which moves setup after start has returned. It then removes itself so
      // initialize runs once.
      bundleContext.addBundleListener(new SynchronousBundleListener() {

         @Override
         public void bundleChanged(BundleEvent event) {
            if (event.getBundle() == getBundle()) {
               if (event.getType() == BundleEvent.STARTED) {
                  if (getBundle().getState() == Bundle.ACTIVE) {
                     initialize();
                     bundleContext.removeBundleListener(this);
                  }
               }
            }
         }
      });
   }

   /**
    * Log options are loaded first, so messages logged by the later steps are filtered at the
    * configured level.
    */
   private void initialize() {

      loadLogOptions();
      createTemporaryDirectory();

      runtimeManager = new AVMRuntimeManager();
      
      // Initialize the preference defaults
      CorePreferences.initDefaults();
      preLoadASTManager();
   }

   private void loadLogOptions() {

      // Example: -Doeide.logging.types=ide,IDECommands sets both flags and raises logLevel to
      // DEBUG. An unrecognised name is ignored.
      String types = System.getProperty(LOG_TYPES_ARGUMENT);
      if (types != null) {
         String[] logTypes = types.split(",");
         for (String type : logTypes) {
            if (type.equalsIgnoreCase(LOG_TYPE_IDE)) {
               isIDELoggingEnabled = true;
               logLevel = DEBUG;
            } else if (type.equalsIgnoreCase(LOG_TYPE_IDE_COMMANDS)) {
               isPVMLoggingEnabled = true;
            }
         }
      }

      // log level set to ERROR by default
      if (types == null || isIDELoggingEnabled) {
         // The numeric level is read only when no types are given or IDE is among them, so
         // types=IDECommands alone keeps ERROR. A missing or non-numeric property makes parseInt
         // throw NumberFormatException, which is swallowed and keeps the earlier level. With
         // types=IDE and oeide.logging=2, the level ends at WARNING. A value of 9 is clamped to 4.
         try {
            logLevel = Integer.parseInt(System.getProperty(LOG_LEVEL_ARGUMENT));

            // DEBUG being the highest log level to be set. Set it to DEBUG
            // even if more messages are passed.
            if (logLevel > DEBUG)
               logLevel = DEBUG;

         } catch (NumberFormatException exc) {
         }
      }

      // Both flags become true only at DEBUG, for example level 4 or a clamped 7.
      OECommonLogPref.LOG_PREF = logLevel >= DEBUG;
      LOG_DEBUG = logLevel >= DEBUG;
   }

   /**
    * Preload the AST manager
    */
   private void preLoadASTManager()
   {
	   // Touches each class so its static state is built now rather than on first use. The results
	   // are discarded.
	   Keywords.isKeyword("");
	   ASTNode.getTokenNames();
	   ASTManager.getASTManager();
   }

   private void checkLicense() throws Exception {
      // Looks up the platform record for the default version. A null record shows an error dialog
      // on the UI thread, prints the message to stderr and throws.
      String currentInstallVersion = CorePdtUtil.getDefaultProgressVersion();
      Proversion currentProversion = PlatformPlugin.getDefault().getPlatformSupport()
            .getProversion(currentInstallVersion);
      if (currentProversion == null) {
         final String notLocateInstMsg =
               "Unable to locate installation information for OpenEdge version: "
                     + currentInstallVersion;
         // asyncExec queues the dialog for the UI thread, so start does not wait for the user to
         // close it.
         Display.getDefault().asyncExec(new Runnable() {

            @Override
            public void run() {
               MessageDialog.openError(new Shell(), "OpenEdge Installation", notLocateInstMsg);
            }
         });
         System.err.println(notLocateInstMsg);
         throw new Exception(notLocateInstMsg);
      }
      // Two license checks with different product codes. Either one passing is enough to continue.
      OELicenseInfo checkOEA = new OELicenseInfo(currentProversion, 327);
      boolean canRunOEA = checkOEA.checkInstalled();
      OELicenseInfo checkStudio = new OELicenseInfo(currentProversion, 157);
      boolean canRunStudio = checkStudio.checkInstalled();
      
      // Prefer the Progress Developer Studio for OpenEdge serial number,
      // otherwise use the OpenEdge Architect one
      if (canRunStudio)
    	  setSerialNumber(checkStudio.getSerialNumber());
      else if (canRunOEA)
    	  setSerialNumber(checkOEA.getSerialNumber());
      
      // No check passed. It uses the same dialog, stderr and throw steps as above, which aborts
      // start.
      if (!canRunOEA && !canRunStudio) {
         final String notLicensedMsg =
               "Not licensed to run Progress Developer Studio for OpenEdge for version: "
                     + CorePdtUtil.getDefaultProgressVersion();
         Display.getDefault().asyncExec(new Runnable() {

            @Override
            public void run() {
               MessageDialog.openError(new Shell(), "OpenEdge License", notLicensedMsg);
            }
         });
         System.err.println(notLicensedMsg);
         throw new Exception(notLicensedMsg);
      }
   }

   /**
    * Deletes the whole plugin temporary directory and recreates it empty, so files from an earlier
    * session do not carry over.
    */
   private void createTemporaryDirectory() {
      File tmpDir = CorePdtUtil.getPluginTemporaryDirectory(this).toFile();
      CoreUtil.deleteDirectory(tmpDir);
      tmpDir.mkdirs();
   }

   /**
    * This method is called when the plug-in is stopped
    */
   @Override
   public void stop(BundleContext context) throws Exception {
      // The server and manager are disposed and cleared before super.stop. Either may be null if
      // initialize never ran or no server was started.
      if (runtimeServer != null) {
         runtimeServer.dispose();
         runtimeServer = null;
      }
      if (runtimeManager != null) {
         runtimeManager.dispose();
         runtimeManager = null;
      }

      super.stop(context);
   }

   /**
    * Returns the shared instance.
    */
   public static OECommonServicesPlugin getDefault() {
      return plugin;
   }

   /**
    * Returns the string from the plugin's resource bundle, or the key if it
    * is not found.
    */
   public static String getResourceString(String key) {
      // Returns the key itself when there is no bundle or the bundle lacks the key. For example, a
      // missing "ProVersion" yields "ProVersion".
      ResourceBundle bundle = getDefault().getResourceBundle();
      try {
         return (bundle != null) ? bundle.getString(key) : key;
      } catch (MissingResourceException e) {
         return key;
      }
   }

   /**
    * Returns the plugin's resource bundle,
    */
   public ResourceBundle getResourceBundle() {
      return resourceBundle;
   }

   // Retrieve the active IWorkbenchPage
   public static IWorkbenchPage getActivePage() {
      // Returns null when there is no active workbench window, such as on a non-UI thread.
      OECommonServicesPlugin r = OECommonServicesPlugin.getDefault();
      IWorkbenchWindow window = r.getWorkbench().getActiveWorkbenchWindow();
      if (window == null) {
         return null;
      }

      return r.getWorkbench().getActiveWorkbenchWindow().getActivePage();
   }

   // Returns the active resource from editor
   public static IResource getEditorResource() {
      // For a multi-page FormEditor, the input of the active inner page is preferred, then the
      // form's own input. The adapter gives null for inputs not backed by a workspace resource.
      if (OECommonServicesPlugin.getActivePage() == null)
         return null;

      IEditorPart editor = OECommonServicesPlugin.getActivePage().getActiveEditor();
      if (editor instanceof FormEditor) {
         FormEditor mpeditor = (FormEditor) editor;
         // instanceof is false for null, so a form with no active page falls back to the form's
         // own input.
         if (mpeditor.getActiveEditor() instanceof IEditorPart) {
            return mpeditor.getActiveEditor().getEditorInput().getAdapter(IResource.class);
         }
         return mpeditor.getEditorInput().getAdapter(IResource.class);
      }
      if (editor == null) {
         return null;
      }
      return editor.getEditorInput().getAdapter(IResource.class);
   }

   // Returns the active resource from selection
   public static IResource getSelectedResource() {

      if (OECommonServicesPlugin.getActivePage() == null)
         return null;

      // Only the first element of a non-empty structured selection counts, and only if it is a
      // resource.
      ISelection selection = OECommonServicesPlugin.getActivePage().getSelection();

      if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
         IStructuredSelection ssel = (IStructuredSelection) selection;
         Object x = ssel.getFirstElement();
         if (x instanceof IResource) {
            return (IResource) x;
         }
      }
      
      return null;
   }

   // Returns the active editor full path
   public static IPath getEditorPath() {
      // A workspace resource gives its file-system location. Otherwise an input that exposes a
      // path gives that path, and anything else gives null.
      IResource resource = getEditorResource();
      if (resource == null) {
         if (OECommonServicesPlugin.getActivePage() == null)
            return null;

         IEditorPart editor = OECommonServicesPlugin.getActivePage().getActiveEditor();
         if (editor == null) {
            return null;
         }
         IEditorInput input = editor.getEditorInput();
         if (input == null) {
            return null;
         }
         if (input instanceof IPathEditorInput) {
            return ((IPathEditorInput) input).getPath();
         }
         return null;
      }
      return resource.getLocation();
   }

   public static IWorkspace getWorkspace() {
      return ResourcesPlugin.getWorkspace();
   }

   public static IProject getProject(String projectName) {
      // Any member found at the root yields its project, which is also remembered as the last used
      // project.
      IResource p = (getWorkspace().getRoot().findMember(projectName));
      if (p == null) {
         return null;
      }
      lastUsedProject = p.getProject();
      return p.getProject();
   }

   /**
    * Prefers the project of the active editor's resource, without touching lastUsedProject.
    * Otherwise it takes the project from the first selected marker or resource and stores it, or
    * clears it for an empty or other selection. A null selection keeps the previous value, so the
    * last used project is returned.
    */
   public static IProject getProject() {
      IResource ed = getEditorResource();
      if (ed != null) {
         return ed.getProject();
      }

      ISelection selection;
      
      try {
    	  // A runtime exception here, such as a NullPointerException from a missing active window,
    	  // makes the method return null.
    	  selection = OECommonServicesPlugin.getActiveWorkbenchWindow()
  	            .getSelectionService().getSelection();
      } catch (RuntimeException e) {
    	  return null;
      }
      
      StructuredSelection ssel = null;

      if (selection != null) {

         if (selection instanceof StructuredSelection) {
            ssel = (StructuredSelection) selection;
         }
         if ((ssel != null) && (!ssel.isEmpty())) {
            Object x = ssel.getFirstElement();
            if (x instanceof IMarker) {
               IMarker m = (IMarker) x;
               lastUsedProject = m.getResource().getProject();
            } else if (x instanceof IResource) {
               IResource r = (IResource) x;
               lastUsedProject = r.getProject();
            } else {
               lastUsedProject = null;
            }
         } else {
            lastUsedProject = null;
         }
      }
      return lastUsedProject;
   }

   /**
    * Null when no workbench window is active.
    */
   public static IWorkbenchWindow getActiveWorkbenchWindow() {
      return OECommonServicesPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
   }

   public static void setProject(IProject project) {
      lastUsedProject = project;
   }

   /**
    * Logged with INTERNAL_ERROR, which log maps to error severity.
    */
   public static void log(String errorMessage) {
      log(null, PLUGIN_ID, errorMessage, OEStatusConstants.INTERNAL_ERROR);
   }
   
   /**
	 * Log a message with a specific severity
	 * 
	 * @param message
	 * @param severity
	 */
	public static void log(String message, int severity)
	{
		log(null, PLUGIN_ID, message, severity);
	}

   public static void log(Throwable e, String pluginID) {
      log(e, pluginID, OEStatusConstants.INTERNAL_ERROR_MESSAGE);
   }

   public static void log(final Throwable e, final String pluginId, final String msg) {
      log(e, pluginId, msg, OEStatusConstants.INTERNAL_ERROR);
   }

   /**
    * WARNING and INFO codes map to matching severities, PERFORMANCE and DEBUG become INFO status
    * at DEBUG level, and any other code, including INTERNAL_ERROR, is an error. At the default
    * ERROR level, a WARNING-code message is dropped. The code itself is kept in the status.
    */
   public static void log(final Throwable e, final String pluginId, final String msg, final int code) {

      if (plugin != null) {
         int statusCode = IStatus.ERROR;
         int statusLevel = ERROR;

         if (code == OEStatusConstants.WARNING) {
            statusCode = IStatus.WARNING;
            statusLevel = WARNING;
         } else if (code == OEStatusConstants.INFO) {
            statusCode = IStatus.INFO;
            statusLevel = INFO;
         } else if ((code == OEStatusConstants.PERFORMANCE)
               || (code == OEStatusConstants.DEBUG)) {
            statusCode = IStatus.INFO;
            statusLevel = DEBUG;
         }

         // A null message is replaced by a fixed placeholder text.
         if (plugin.logLevel >= statusLevel)
        	plugin.getLog().log(new Status(statusCode, pluginId, code, msg != null ? msg : "Unknown error message", e));
         
      } else {
         // Before the constructor has run there is no plugin log, so the file logger receives
         // every message regardless of level.
         FileErrorLogger.log(msg, pluginId, e);
      }
   }

   /**
    * Disposes any existing server before creating a new one. The port range is set before the
    * daemon thread starts, and the daemon flag keeps that thread from holding the VM open.
    */
   public void startRuntimeServer(final int minPort, final int maxPort) {
      if (runtimeServer != null) {
         runtimeServer.dispose();
      }

      runtimeServer = new RuntimeServer();
      runtimeServer.setMinPort(minPort);
      runtimeServer.setMaxPort(maxPort);
      Thread t = new Thread(runtimeServer);
      t.setDaemon(true);
      t.start();
   }

   public RuntimeServer getRuntimeServer() {
      return runtimeServer;
   }

   public boolean isPVMLoggingEnabled() {
      return isPVMLoggingEnabled;
   }

   public IAVMRuntimeManager getRuntimeManager() {
      return runtimeManager;
   }

   /**
    * Enables the classic updates activity only when the plugin preference is on and the workbench
    * preference under UIACTIVITIES_ECLIPSE_CLASSIC_UPDATE is off, and disables it otherwise. The
    * enabled ids are copied into a new set, edited, then applied on the UI thread with syncExec.
    * Any exception is swallowed, leaving the activities unchanged.
    */
   public static void updateClassicSoftwareUpdatesMenuVisibility() {
      try {
         boolean isEnableClassicSWUpdates =
               getDefault().getPreferenceStore().getBoolean(
                     "enable.classic.software.updates");
         IWorkbench workbench = PlatformUI.getWorkbench();
         if (workbench != null) {
            boolean isEnabledEclipseUpdates =
                  workbench.getPreferenceStore().getBoolean(UIACTIVITIES_ECLIPSE_CLASSIC_UPDATE);

            final IWorkbenchActivitySupport workbenchActivitySupport =
                  workbench.getActivitySupport();
            if (workbenchActivitySupport != null) {
               IActivityManager activityManager =
                     workbenchActivitySupport.getActivityManager();
               final Set enabledActivityIds = new HashSet(activityManager.getEnabledActivityIds());
               if (!isEnabledEclipseUpdates && isEnableClassicSWUpdates) {
                  enabledActivityIds.add(CLASSIC_SOFTWARE_UPDATES_ENABLEMENT_ACTIVITY);
               } else {
                  enabledActivityIds.remove(CLASSIC_SOFTWARE_UPDATES_ENABLEMENT_ACTIVITY);
               }
               Display display = Display.getDefault();
               if (display != null) {
                  display.syncExec(new Runnable() {

                     @Override
                     public void run() {
                        workbenchActivitySupport.setEnabledActivityIds(enabledActivityIds);
                     }
                  });
               }
            }
         }
      } catch (Exception e) {

      }
   }

   /**
    * Get the license serial number for the Progress Developer Studio for OpenEdge
    * product
    * 
    * @return -
    */
	public String getSerialNumber()
	{
		// Null until checkLicense has set it.
		return serialNumber;
	}
	
	/**
	 * Set the license serial number for the Progress Developer Studio for OpenEdge product 
	 * 
	 * @param serialNumber
	 */
	private void setSerialNumber(final String serialNumber)
	{
		this.serialNumber = serialNumber;
	}
	
}
