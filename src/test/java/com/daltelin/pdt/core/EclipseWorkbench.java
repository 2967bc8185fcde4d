package com.daltelin.pdt.core;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.osgi.framework.Bundle;

/**
 * A running workbench in the running platform of {@link EclipsePlatform}, for the jobs that need one
 * (preference pages, editors, UI jobs). The bundles of the class path are started (class loading does not
 * start lazy bundles here), a bundle gives the window an empty perspective (the editor area), the launcher's
 * application context is given as a service, and the workbench
 * runs in a thread of its own, which owns the display: {@link #syncExec} runs code there. It starts once per
 * JVM (tests that use it carry {@code @Tag("platform")}) and ends with the JVM.
 */
public final class EclipseWorkbench {

    /**
     * Id of the perspective that perspectiveBundle's plugin.xml contributes and the advisor asks
     * for.
     */
    private static final String PERSPECTIVE = "test.workbench.perspective";

    private static Display display;

    private EclipseWorkbench() {
    }

    /** Code run in the workbench's thread. */
    public interface UICode {
        void run() throws Exception;
    }

    /** The display of the running workbench (started on first use). */
    public static synchronized Display display() throws Exception {
        // Later calls get the same display: the workbench starts once per JVM.
        if (display != null)
            return display;
        // The platform and the plug-in are set up before any UI bundle starts.
        EclipsePlatform.plugin();
        // An existing path, so Connector connects this jar like the class path bundles; it starts
        // before the loop so its perspective is registered when the window opens.
        EclipsePlatform.framework().getBundleContext().installBundle(perspectiveBundle().toString()).start();
        for (Bundle b : EclipsePlatform.framework().getBundleContext().getBundles()) {
            // Every resolved bundle but com.daltelin.pdt.core, whose activator's licence check
            // refuses, and fragments, which cannot be started.
            if (b.getState() == Bundle.RESOLVED && !OECommonServicesPlugin.PLUGIN_ID.equals(b.getSymbolicName())
                    && b.getHeaders().get("Fragment-Host") == null)
                b.start();
        }
        // The workbench takes its arguments and branding from this service, as it would from the
        // launcher.
        EclipsePlatform.framework().getBundleContext().registerService(IApplicationContext.class, new LauncherContext(), null);
        CountDownLatch started = new CountDownLatch(1);
        AtomicReference<Display> workbenchDisplay = new AtomicReference<Display>();
        // The thread that creates the display owns it; createAndRunWorkbench runs its event loop
        // there until the workbench ends.
        Thread ui = new Thread(() -> {
            workbenchDisplay.set(PlatformUI.createDisplay());
            PlatformUI.createAndRunWorkbench(workbenchDisplay.get(), new WorkbenchAdvisor() {
                public String getInitialWindowPerspectiveId() {
                    return PERSPECTIVE;
                }

                public void postStartup() {
                    started.countDown();
                }
            });
            // Also frees the waiting thread if the workbench returns without reaching postStartup;
            // isWorkbenchRunning then tells the two cases apart.
            started.countDown();
        }, "workbench");
        // A daemon, so the UI thread, which never returns while the workbench runs, does not keep
        // the JVM alive.
        ui.setDaemon(true);
        ui.start();
        // Waits up to two minutes; a latch released with no running workbench fails as well.
        if (!started.await(2, TimeUnit.MINUTES) || !PlatformUI.isWorkbenchRunning())
            throw new IllegalStateException("the workbench did not start");
        display = workbenchDisplay.get();
        return display;
    }

    /** A bundle contributing the window's perspective: an empty one, with its editor area. */
    private static Path perspectiveBundle() throws IOException {
        Manifest manifest = new Manifest();
        Attributes headers = manifest.getMainAttributes();
        headers.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        headers.putValue("Bundle-ManifestVersion", "2");
        headers.putValue("Bundle-SymbolicName", "test.workbench;singleton:=true");
        headers.putValue("Bundle-Version", "1.0.0");
        headers.putValue("Require-Bundle", "org.eclipse.ui");
        // laid out as in a Maven repository, as the class path bundles are
        Path jar = Files.createTempDirectory("workbench").resolve("test.workbench/1.0.0/test.workbench-1.0.0.jar");
        Files.createDirectories(jar.getParent());
        // Only the class file goes into the jar; as a connected bundle it loads through the test's
        // class loader anyway.
        String factory = EmptyPerspective.class.getName().replace('.', '/') + ".class";
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar), manifest);
                InputStream factoryClass = EclipseWorkbench.class.getClassLoader().getResourceAsStream(factory)) {
            out.putNextEntry(new JarEntry(factory));
            factoryClass.transferTo(out);
            out.putNextEntry(new JarEntry("plugin.xml"));
            out.write(("<?xml version=\"1.0\"?><plugin><extension point=\"org.eclipse.ui.perspectives\">"
                    + "<perspective id=\"" + PERSPECTIVE + "\" name=\"Test\" class=\"" + EmptyPerspective.class.getName()
                    + "\"/></extension></plugin>").getBytes(StandardCharsets.UTF_8));
        }
        return jar;
    }

    /** The perspective of the workbench window: the editor area alone. */
    public static final class EmptyPerspective implements IPerspectiveFactory {
        public void createInitialLayout(IPageLayout layout) {
        }
    }

    /** Runs the code in the workbench's thread; what it throws is thrown here. */
    public static void syncExec(UICode code) throws Exception {
        // Exceptions and errors are kept apart so each is thrown again as it is, on the calling
        // thread, after syncExec has waited for the code.
        AtomicReference<Exception> failure = new AtomicReference<Exception>();
        AtomicReference<Error> error = new AtomicReference<Error>();
        display().syncExec(() -> {
            try {
                code.run();
            } catch (Exception e) {
                failure.set(e);
            } catch (Error e) {
                error.set(e);
            }
        });
        // Only one of the two can be set, since the code stops at the first throw.
        if (error.get() != null)
            throw error.get();
        if (failure.get() != null)
            throw failure.get();
    }

    /** The application context the launcher gives a workbench application: no arguments, no branding. */
    private static final class LauncherContext implements IApplicationContext {
        public Map getArguments() {
            // No command line arguments: an empty array under APPLICATION_ARGS.
            return Map.of(APPLICATION_ARGS, new String[0]);
        }

        public void applicationRunning() {
        }

        public String getBrandingApplication() {
            return null;
        }

        public String getBrandingName() {
            return null;
        }

        public String getBrandingDescription() {
            return null;
        }

        public String getBrandingId() {
            return null;
        }

        public String getBrandingProperty(String key) {
            return null;
        }

        public Bundle getBrandingBundle() {
            return null;
        }

        public void setResult(Object result, IApplication application) {
        }
    }
}
