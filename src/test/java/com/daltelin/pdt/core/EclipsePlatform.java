package com.daltelin.pdt.core;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.connect.ConnectContent;
import org.osgi.framework.connect.ConnectFrameworkFactory;
import org.osgi.framework.connect.ConnectModule;
import org.osgi.framework.connect.FrameworkUtilHelper;
import org.osgi.framework.connect.ModuleConnector;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * A running Eclipse platform in the test JVM, for the jobs that run only in their host.
 * <p>
 * Equinox is started through OSGi Connect: each bundle on the test class path (a jar with a
 * Bundle-SymbolicName, and target/classes with the project's META-INF/MANIFEST.MF) is installed as a connect
 * bundle whose classes come from the test's own class loader, so that Platform, ResourcesPlugin ... seen by a
 * test are the ones the framework runs. The Eclipse runtime bundles (felix scr, equinox common, registry,
 * preferences, content types, jobs, core runtime, file system, resources, file buffers) are started, with the
 * workspace (instance area) and the configuration in a temporary folder. com.daltelin.pdt.core is installed
 * and resolved (its plugin.xml is in the extension registry) but never started: its activator's licence
 * check refuses. The platform starts once per JVM and stops when the JVM exits.
 * <p>
 * Use: {@code OECommonServicesPlugin plugin = EclipsePlatform.plugin();} gives the plug-in behind its licence
 * check: created as the framework creates its activator, given its bundle (as Plugin.start does) and the
 * OpenEdge version (as start() does before the check), and initialized by its own initialize(). Tests that
 * use it carry {@code @Tag("platform")}: the "platform-test" surefire execution runs them, each test class
 * in a JVM of its own (the default execution leaves them out: its tests set an extension registry of their
 * own). Other bundles a test needs are installed with {@code framework().getBundleContext().installBundle}
 * from a "reference:file:" location (installed as usual, not connected) and resolved with FrameworkWiring
 * (see WebServerTest). Plain jars on the class path (batik ...) are made bundles exporting their packages,
 * as src/launch/start.sh does; FrameworkUtil.getBundle finds a class's bundle by the class path entry it
 * comes from ({@link BundleFinder}, registered in META-INF/services under src/test/resources).
 */
public final class EclipsePlatform {

    /**
     * Started in this order once every bundle is resolved; a name not installed makes bundle()
     * return null, and the start call then throws a NullPointerException.
     */
    private static final String[] STARTED = { "org.apache.felix.scr", "org.eclipse.equinox.common",
            "org.eclipse.equinox.registry", "org.eclipse.equinox.preferences", "org.eclipse.core.contenttype",
            "org.eclipse.core.jobs", "org.eclipse.core.runtime", "org.eclipse.core.filesystem",
            "org.eclipse.core.resources", "org.eclipse.core.filebuffers" };

    private static Framework framework;
    private static OECommonServicesPlugin plugin;

    private EclipsePlatform() {
    }

    /** The running framework (started on first use). */
    public static synchronized Framework framework() throws Exception {
        // Later calls get the same framework; synchronized keeps two threads from starting two
        // frameworks.
        if (framework != null)
            return framework;
        Path area = Files.createTempDirectory("platform");
        // The class path entry the framework itself comes from; it is skipped below, not installed
        // as a bundle.
        String self = new File(Framework.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        Map<String, String> config = new HashMap<String, String>();
        config.put("osgi.framework", new File(self).toURI().toString());
        config.put("org.osgi.framework.storage", area.resolve("configuration").toString());
        config.put("osgi.instance.area", area.resolve("workspace").toUri().toString());
        config.put("osgi.compatibility.eagerStart.LazyActivation", "false");
        // The first connect factory on the class path; Connector decides what each installed
        // location holds.
        framework = ServiceLoader.load(ConnectFrameworkFactory.class).findFirst().get().newFramework(config, new Connector());
        // init gives the framework a bundle context, so every bundle can be installed before start
        // and resolved together.
        framework.init();
        BundleContext context = framework.getBundleContext();
        // An entry is installed under its own path as location, which connect() and BundleFinder
        // then map back to the entry.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (!entry.equals(self) && (Connector.manifest(Path.of(entry)) != null || Connector.library(Path.of(entry)) != null))
                context.installBundle(entry);
        }
        framework.start();
        // Null resolves all installed bundles, so STARTED and com.daltelin.pdt.core are wired
        // before anything starts.
        framework.adapt(FrameworkWiring.class).resolveBundles(null);
        for (String name : STARTED)
            bundle(name).start();
        // Stops the framework, waits up to 10 seconds, then deletes the temporary area; failures
        // are only printed.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                framework.stop();
                framework.waitForStop(10000);
                try (Stream<Path> files = Files.walk(area)) {
                    // Reverse order puts every path after its parent, so each folder is empty when
                    // its turn comes.
                    files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }));
        return framework;
    }

    /** The bundle of that symbolic name in the running framework, or null. */
    public static Bundle bundle(String symbolicName) throws Exception {
        // Starts the framework if needed, then searches all installed bundles one by one.
        for (Bundle b : framework().getBundleContext().getBundles())
            if (symbolicName.equals(b.getSymbolicName()))
                return b;
        return null;
    }

    /** The plug-in behind its licence check (made once): what start() does but the check, then initialize(). */
    public static synchronized OECommonServicesPlugin plugin() throws Exception {
        // Made once; later calls give the same instance.
        if (plugin == null) {
            Bundle bundle = bundle(OECommonServicesPlugin.PLUGIN_ID);
            plugin = new OECommonServicesPlugin();
            // Plugin keeps its bundle in a private field; it is set before the version is read and
            // before initialize(), as start() would find it.
            Field f = Plugin.class.getDeclaredField("bundle");
            f.setAccessible(true);
            f.set(plugin, bundle);
            // The same value start() sets before its licence check.
            OECommonServicesPlugin.PROGRESS_VERSION = OECommonServicesPlugin.getResourceString("ProVersion");
            Method initialize = OECommonServicesPlugin.class.getDeclaredMethod("initialize");
            initialize.setAccessible(true);
            initialize.invoke(plugin);
        }
        return plugin;
    }

    /** Finds the bundle of a class by the class path entry it comes from (FrameworkUtil.getBundle). */
    public static final class BundleFinder implements FrameworkUtilHelper {
        public Optional<Bundle> getBundle(Class<?> type) {
            try {
                // The class path entry is the location the class's bundle was installed with in
                // framework().
                String entry = new File(type.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
                // Before the framework exists no class has a bundle; a class without a code source
                // gives empty too.
                return Optional.ofNullable(framework == null ? null : framework.getBundleContext().getBundle(entry));
            } catch (Exception e) {
                return Optional.empty();
            }
        }
    }

    /** Makes a connect module of a class path jar or folder that holds a bundle manifest. */
    private static final class Connector implements ModuleConnector {

        /**
         * Entry to root; a jar's zip file system is opened once and kept open, so the roots handed
         * out stay readable.
         */
        private static final Map<Path, Path> ROOTS = new HashMap<Path, Path>();

        /** The folder, or the root of the jar. */
        static synchronized Path root(Path entry) throws IOException {
            if (!ROOTS.containsKey(entry))
                ROOTS.put(entry, Files.isDirectory(entry) ? entry : FileSystems.newFileSystem(entry).getPath("/"));
            return ROOTS.get(entry);
        }

        /** The bundle manifest of a class path entry (the project's own for target/classes), or null. */
        static Path manifest(Path entry) throws IOException {
            // A folder counts only when it holds plugin.xml, as target/classes does; its manifest
            // is then the project's, two levels up (target/classes/../../META-INF/MANIFEST.MF).
            if (Files.isDirectory(entry) && !Files.exists(entry.resolve("plugin.xml")))
                return null;
            Path m = Files.isDirectory(entry) ? entry.resolve("../../META-INF/MANIFEST.MF").normalize()
                    : root(entry).resolve("META-INF/MANIFEST.MF");
            if (Files.exists(m)) {
                try (InputStream in = Files.newInputStream(m)) {
                    // A manifest without Bundle-SymbolicName is a plain jar's and gives null.
                    if (new Manifest(in).getMainAttributes().getValue("Bundle-SymbolicName") != null)
                        return m;
                }
            }
            return null;
        }

        /**
         * The headers that make a plain library jar (or commons-jxpath, whose manifest imports packages no bundle
         * here has) a bundle exporting its packages, as start.sh does; null for a bundle.
         */
        static Map<String, String> library(Path entry) throws IOException {
            // Expects the Maven repository layout .../<artifact>/<version>/<jar>: the artifact
            // folder names the bundle.
            String name = entry.getParent().getParent().getFileName().toString();
            // Folders and bundle jars give null; commons-jxpath is the one bundle jar whose
            // headers are replaced.
            if (Files.isDirectory(entry) || manifest(entry) != null && !name.equals("commons-jxpath"))
                return null;
            // Everything from the first character that is neither digit nor dot is cut: folder
            // "1.9.4-beta" gives "1.9.4".
            String version = entry.getParent().getFileName().toString().replaceAll("[^0-9.].*", "");
            Path root = root(entry);
            List<String> packages = new ArrayList<String>();
            try (Stream<Path> files = Files.walk(root)) {
                // Each folder holding a .class file outside META-INF becomes one exported package,
                // its path with "/" turned into ".".
                files.filter(p -> p.toString().endsWith(".class") && !p.startsWith("/META-INF")).map(p -> root.relativize(p.getParent()))
                        .distinct().forEach(p -> packages.add(p.toString().replace('/', '.') + ";version=\"" + version + "\""));
            }
            // A jar without classes gets no headers, so framework() does not install it.
            if (packages.isEmpty())
                return null;
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Bundle-ManifestVersion", "2");
            // batik jars get the org.apache.batik. prefix: batik-dom becomes org.apache.batik.dom.
            headers.put("Bundle-SymbolicName", name.startsWith("batik-") ? "org.apache.batik." + name.substring(6) : name);
            headers.put("Bundle-Version", version);
            headers.put("Export-Package", String.join(",", packages));
            // No imports are declared, so library classes may load any package some bundle
            // exports.
            headers.put("DynamicImport-Package", "*");
            return headers;
        }

        public void initialize(File storage, Map<String, String> config) {
        }

        public Optional<BundleActivator> newBundleActivator() {
            return Optional.empty();
        }

        /**
         * The location is the path a bundle was installed with; one that is no existing path, such
         * as a "reference:file:" location, is not connected and is installed the usual way.
         */
        public Optional<ConnectModule> connect(String location) {
            Path entry = Path.of(location);
            if (!Files.exists(entry))
                return Optional.empty();
            return Optional.of(() -> new ConnectContent() {
                private Path root;
                private Path manifest;
                private Map<String, String> headers;

                // Worked out when the framework opens the content, not at connect time; root() may
                // open the jar's file system here.
                public void open() throws IOException {
                    manifest = manifest(entry);
                    headers = library(entry);
                    root = root(entry);
                }

                public void close() {
                }

                // With no headers the framework reads META-INF/MANIFEST.MF through getEntry.
                public Optional<Map<String, String>> getHeaders() {
                    return Optional.ofNullable(headers);
                }

                public Iterable<String> getEntries() throws IOException {
                    List<String> names = new ArrayList<String>();
                    try (Stream<Path> files = Files.walk(root)) {
                        // skip(1) leaves out the root itself; folder names end in "/" as bundle
                        // entry names do.
                        files.skip(1).forEach(p -> names.add(root.relativize(p) + (Files.isDirectory(p) ? "/" : "")));
                    }
                    // target/classes has its manifest outside the folder, so the name is added and
                    // getEntry serves it.
                    if (manifest != null && !names.contains("META-INF/MANIFEST.MF"))
                        names.add("META-INF/MANIFEST.MF");
                    return names;
                }

                public Optional<ClassLoader> getClassLoader() {
                    // Every connected bundle loads through the test's class loader, so a class a
                    // test sees is the very class the framework runs.
                    return Optional.of(EclipsePlatform.class.getClassLoader());
                }

                public Optional<ConnectEntry> getEntry(String name) {
                    // The manifest name maps to the manifest found, which for a folder lies
                    // outside its root.
                    Path p = name.equals("META-INF/MANIFEST.MF") && manifest != null ? manifest : root.resolve(name);
                    if (p == null || !Files.exists(p))
                        return Optional.empty();
                    return Optional.of(new ConnectEntry() {
                        public String getName() {
                            return name;
                        }

                        public long getContentLength() {
                            try {
                                return Files.size(p);
                            } catch (IOException e) {
                                // -1 stands for an unknown length.
                                return -1;
                            }
                        }

                        public long getLastModified() {
                            return 0;
                        }

                        public InputStream getInputStream() throws IOException {
                            return Files.newInputStream(p);
                        }
                    });
                }
            });
        }
    }
}
