package com.daltelin.core.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltelin.pdt.core.EclipsePlatform;
import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.BundleContext;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * The built-in web server of the runtime server, serving a workspace project whose runtime is the stand-in AVM,
 * and the runtime configurations; in the running platform with the plug-in behind its licence check.
 */
@Tag("platform")
@Timeout(60)
class WebServerTest {

    /**
     * Shared by all tests: set once in start and released in stop.
     */
    private static OECommonServicesPlugin plugin;
    private static int port;
    private static Process standIn;
    private static Path location;

    @BeforeAll
    static void start(@TempDir Path dir) throws Exception {
        // Set before the plug-in is fetched, pointing at the same target/dlc folder from which
        // avm.jar is run below.
        System.setProperty("DLC", new File("target/dlc").getAbsolutePath());
        plugin = EclipsePlatform.plugin();
        // WebRequestHandler takes the help's doc.zip and the project plug-in's runtime folder from their bundles
        BundleContext context = EclipsePlatform.framework().getBundleContext();
        // A reference: location installs the folder where it is rather than a copy, so the bundle
        // sees the files created under dir.
        context.installBundle("reference:" + bundle(dir, "com.daltelin.pdt.langref.help", "doc.zip").toUri());
        context.installBundle("reference:" + bundle(dir, "com.daltelin.pdt.project", "runtime/").toUri());
        // Resolves the newly installed bundles right away, so their entries can be found while the
        // tests run.
        EclipsePlatform.framework().adapt(FrameworkWiring.class).resolveBundles(null);

        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("web");
        project.create(null);
        project.open(null);
        // The project's folder on disk; a test writes beside it to check that a request cannot
        // reach files outside it.
        location = project.getLocation().toFile().toPath();
        Files.writeString(location.resolve("page.html"), "<p>static</p>");
        Files.writeString(location.resolve("hello.r"), "r-code");

        // A dynamic proxy whose handler returns null for any call, so the interface needs no
        // hand-written implementation.
        IAVMRuntimeConfiguration configuration = (IAVMRuntimeConfiguration) Proxy.newProxyInstance(
                WebServerTest.class.getClassLoader(), new Class<?>[] { IAVMRuntimeConfiguration.class }, (p, m, a) -> null);
        // TestAVM answers getConfiguration with null; this override returns the proxy instead.
        RuntimeTests.TestAVM avm = new RuntimeTests.TestAVM("web") {
            @Override
            public IAVMRuntimeConfiguration getConfiguration() {
                return configuration;
            }
        };
        plugin.getRuntimeManager().addAVMRuntime(avm);
        // Only the scope's name is given; getProgramName answers null.
        plugin.getRuntimeManager().registerScope(new ICommandScope() {
            public String getName() {
                return "com.daltelin.pdt.project.webspeed.scope";
            }

            public IPath getProgramName() {
                return null;
            }
        });
        int free = RuntimeTests.freePortPair();
        // Start and end are the same free port, so no fallback port is offered.
        plugin.startRuntimeServer(free, free);
        port = RuntimeTests.awaitPort(plugin.getRuntimeServer());
        // The process gets the server's port through OEA_PORT and the argument web, the same name
        // as the TestAVM.
        ProcessBuilder pb = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-jar", new File("target/dlc/bin/avm.jar").getAbsolutePath(), "web");
        pb.environment().put("OEA_PORT", String.valueOf(port));
        standIn = pb.inheritIO().start();
        // A connection handed to the TestAVM shows that the external process reached the server.
        assertTrue(avm.awaitConnection() != null);
    }

    /** A bundle of that name holding only the given file or folder. */
    private static Path bundle(Path dir, String name, String entry) throws Exception {
        // The manifest carries only the manifest version and symbolic name; an entry ending in /
        // becomes a folder, any other an empty file.
        Path root = dir.resolve(name);
        Files.createDirectories(root.resolve("META-INF"));
        Files.writeString(root.resolve("META-INF/MANIFEST.MF"), "Bundle-ManifestVersion: 2\nBundle-SymbolicName: " + name + "\n");
        if (entry.endsWith("/"))
            Files.createDirectories(root.resolve(entry));
        else
            Files.createFile(root.resolve(entry));
        return root;
    }

    @AfterAll
    static void stop() {
        // Kills the external process before disposing the server it is connected to.
        standIn.destroyForcibly();
        plugin.getRuntimeServer().dispose();
    }

    /** Sends a request from 127.0.0.2 and returns the whole answer. */
    private static String request(String text) throws Exception {
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port, InetAddress.getByName("127.0.0.2"), 0)) {
            s.setSoTimeout(20000);
            s.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
            s.getOutputStream().flush();
            return new String(s.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String body(String answer) {
        // Takes everything after the first blank line; if there is none, indexOf gives -1 and the
        // answer minus its first three characters comes back.
        return answer.substring(answer.indexOf("\r\n\r\n") + 4);
    }

    @Test
    void servesAProjectsFilesAndRunsItsWebObjects() throws Exception {
        String page = request("GET /web/page.html HTTP/1.0\r\n\r\n");
        assertTrue(page.startsWith("HTTP/1.0 200 OK\r\n"), page);
        assertEquals("<p>static</p>", body(page));

        assertTrue(request("GET /web/missing.html HTTP/1.0\r\n\r\n").startsWith("HTTP/1.0 404 "));

        Files.writeString(location.resolveSibling("outside.txt"), "outside");
        // The .. segment would lead to outside.txt beside the project folder, but the server
        // answers 404 with its error page and not the file.
        String outside = request("GET /web/../outside.txt HTTP/1.0\r\n\r\n");
        assertTrue(outside.startsWith("HTTP/1.0 404 Not Found\r\n"), outside);
        assertEquals("<HTML><HEAD><TITLE>Error Processing Request</TITLE></HEAD><BODY><P>There was an error processing"
                + " the requested page:<BR />Status: 404 Not Found<BR /></BODY></HTML>", body(outside));

        // hello.html matches hello.r, so the request runs as a web object: the body starts with
        // the r-code path and lists each query value, and a bare x gives an empty value.
        String hello = request("GET /web/hello.html?id=7&x HTTP/1.0\r\n\r\n");
        assertTrue(hello.startsWith("HTTP/1.0 200 OK\r\n"), hello);
        String body = body(hello);
        assertTrue(body.startsWith("PROGRAM=" + location.resolve("hello.r") + "\r\n"), body);
        assertTrue(body.contains("\r\nQUERYVALUE id=7\r\n") && body.contains("\r\nQUERYVALUE x=\r\n"), body);
        // No .webin or .webout files remain in the state location after the request.
        assertEquals(Arrays.asList(), Arrays.asList(plugin.getStateLocation().toFile().list((d, n) -> n.endsWith(".webin") || n.endsWith(".webout"))));
    }

    @Test
    void postedFormValuesAndCGIVariablesReachTheWebObject() throws Exception {
        // city appears twice and token ends in = signs, to check that repeated fields are joined
        // with a comma and that a value keeps the = signs after the first.
        String form = "name=ann&city=oslo&city=rome&token=YWJj==";
        // Content-Length is form.length(), which equals the byte count because the form is all
        // ASCII.
        String body = body(request("POST /web/hello.html HTTP/1.0\r\nHost: localhost:" + port
                + "\r\nUser-Agent: test\r\nCookie: s=1;t=2\r\nContent-Type: application/x-www-form-urlencoded\r\nContent-Length: "
                + form.length() + "\r\n\r\n" + form));
        for (String line : new String[] { "FORMVALUE name=ann", "FORMVALUE city=oslo,rome", "FORMVALUE token=YWJj==",
                "COOKIE t=2", "CGIVALUE REQUEST_METHOD=POST", "CGIVALUE SCRIPT_NAME=/web", "CGIVALUE PATH_INFO=/hello.html",
                "CGIVALUE HTTP_HOST=localhost:" + port, "CGIVALUE HTTP_USER_AGENT=test",
                "CGIVALUE CONTENT_LENGTH=" + form.length(), "CGIVALUE CONTENT_TYPE=application/x-www-form-urlencoded",
                "CGIVALUE REMOTE_ADDR=127.0.0.2", "CGIVALUE SERVER_ADDR=127.0.0.1", "CGIVALUE SERVER_PORT=" + port }) {
            // Each expected value must sit on a line of its own, hence the CRLF on either side.
            assertTrue(body.contains("\r\n" + line + "\r\n"), line + " in\n" + body);
        }
    }

    @Test
    void cookiesAsBrowsersSendThemReachTheWebObjectByName() throws Exception {
        // The Cookie header uses "; " between pairs; each pair arrives by name, and HTTP_COOKIE
        // arrives as a=1;b=2 without the space.
        String body = body(request("GET /web/hello.html HTTP/1.0\r\nCookie: a=1; b=2\r\n\r\n"));
        List<String> cookies = new ArrayList<String>();
        for (String line : body.split("\r\n"))
            if (line.startsWith("COOKIE ") || line.startsWith("CGIVALUE HTTP_COOKIE="))
                cookies.add(line);
        // Sorted so that the order of these lines in the body does not matter to the assertion.
        Collections.sort(cookies);
        assertEquals(Arrays.asList("CGIVALUE HTTP_COOKIE=a=1;b=2", "COOKIE a=1", "COOKIE b=2"), cookies);
    }

    @Test
    void runtimeConfigurationIsSavedAndReadBack() {
        RuntimeConfiguration config = new RuntimeConfiguration("dev");
        // A new configuration starts with proversion 11.7.
        assertEquals("11.7", config.getProversion());
        config.setPropath(new String[] { "src", "lib/x.pl" });
        config.setStartupProcedure("start.p");
        assertTrue(config.write());
        // Configuration files live at runtimes/<name>.xml under the plug-in's state location.
        File file = RuntimeConfigurationManager.getDefault().getConfigFile("dev");
        assertEquals(plugin.getStateLocation().append("runtimes/dev.xml").toFile(), file);

        RuntimeConfiguration read = new RuntimeConfiguration("dev");
        assertTrue(read.read());
        assertEquals(Arrays.asList("src", "lib/x.pl"), Arrays.asList(read.getPropath()));
        assertEquals("start.p", read.getStartupProcedure());
        // read returns false for a name that has no saved file.
        assertFalse(new RuntimeConfiguration("none").read());

        // Renaming and writing again moves the file: dev.xml is gone and test.xml exists.
        read.setName("test");
        assertTrue(read.write());
        assertFalse(file.exists());
        assertTrue(RuntimeConfigurationManager.getDefault().getConfigFile("test").exists());
    }
}
