/*
 * Integration tests for the AVM runtime manager and its runtime server. Before each test a plugin
 * is started and its server is opened on a free port; the port it listens on is read back and
 * shared through the fields. The plugin is stopped after each test. One test launches
 * target/dlc/bin/avm.jar as a child JVM that connects back through OEA_PORT and runs web objects.
 * Another acts as the AVM itself over a raw socket, exchanging RuntimeTests frames, to check
 * command queueing and disconnection. A third checks command scopes and runtime registration on
 * the manager.
 */
package com.daltelin.core.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IPath;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** AVMs connecting to the runtime server, their commands, and the runtime manager's scopes and runtimes. */
class AVMRuntimeTest {

    /**
     * Set afresh by start() before every test; tests reach the manager and the listening port
     * through these.
     */
    private OECommonServicesPlugin plugin;
    private IAVMRuntimeManager manager;
    private int port;

    @BeforeEach
    void start() throws Exception {
        plugin = RuntimeTests.startPlugin();
        manager = plugin.getRuntimeManager();
        // One free port number is passed for both server arguments; the port used by the tests is
        // the one awaitPort reads back from the running server.
        int free = RuntimeTests.freePortPair();
        plugin.startRuntimeServer(free, free);
        port = RuntimeTests.awaitPort(plugin.getRuntimeServer());
    }

    @AfterEach
    void stop() throws Exception {
        // Runs after every test, even a failing one, so the next start() begins with a new plugin
        // and a manager with no runtimes left over.
        RuntimeTests.stopPlugin(plugin);
    }

    /** The page a .webout gives, served as WebRequestHandler.callWebObject serves it. */
    private static String served(File webout) {
        // The response is written into memory and read back as UTF-8, which the third page check
        // needs for its non-ASCII body. returnResponse is called before the buffer is read.
        ByteArrayOutputStream http = new ByteArrayOutputStream();
        WebResponse response = new WebResponse(new BufferedOutputStream(http));
        response.sendWebObjectResult(webout);
        response.returnResponse();
        return http.toString(StandardCharsets.UTF_8);
    }

    @Test
    void standInAVMRunsWebObjectsForItsRuntime(@TempDir Path dir) throws Exception {
        // The runtime is registered as "webproject", and the child JVM gets the same name as its
        // argument and the server port through OEA_PORT, so awaitConnection returns the connection
        // it opens.
        RuntimeTests.TestAVM avm = new RuntimeTests.TestAVM("webproject");
        manager.addAVMRuntime(avm);
        ProcessBuilder pb = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-jar", new File("target/dlc/bin/avm.jar").getAbsolutePath(), "webproject");
        pb.environment().put("OEA_PORT", String.valueOf(port));
        // inheritIO sends the child's output to the test's console, and the finally block kills
        // the child even when an assertion fails first.
        Process standIn = pb.inheritIO().start();
        try {
            IAVMConnection connection = avm.awaitConnection();
            assertNotNull(connection);

            Path webin = dir.resolve("1.webin");
            // The .webin holds one CGI value and one form value, each a header line and a value
            // line, ended with CRLF.
            Files.writeString(webin, "CGIVALUE 4 REQUEST_METHOD\r\nPOST\r\nFORMVALUE 7 name\r\nann lee\r\n");
            String rcode = dir.resolve("hello.r").toString();
            // The argument joins the r-code path and the .webin path with '|'. The result must be
            // the path of the matching .webout, so "1.webin" gives "1.webout" in the same folder.
            ProgressCommand run = new ProgressCommand("RunWebObject", rcode + "|" + webin, "DEFAULT");
            avm.runProgressCommand(run);
            run.waitforResult(10000);
            assertEquals(ProgressCommand.STATUS_COMPLETED, run.getCompletionStatus());
            File webout = dir.resolve("1.webout").toFile();
            assertEquals(webout.getPath(), run.getResult());

            String page = served(webout);
            // The served page starts with an HTTP/1.0 200 status line and carries an X-Web-Object
            // header with the program path. After the first blank line the body echoes PROGRAM,
            // then each CGI and form value as name=value.
            assertTrue(page.startsWith("HTTP/1.0 200 OK\r\n"), page);
            assertTrue(page.contains("\r\nX-Web-Object: " + rcode + "\r\n"), page);
            assertEquals("PROGRAM=" + rcode + "\r\nCGIVALUE REQUEST_METHOD=POST\r\nFORMVALUE name=ann lee\r\n",
                    page.substring(page.indexOf("\r\n\r\n") + 4));

            Path cookieWebout = dir.resolve("2.webout");
            // Header lines at the top of a .webout, up to its blank line, are sent straight after
            // the status line, and only the text after that blank line is the body.
            Files.writeString(cookieWebout, "Set-Cookie: t=YWJj==; path=/\r\n\r\n<p>set</p>");
            page = served(cookieWebout.toFile());
            assertTrue(page.startsWith("HTTP/1.0 200 OK\r\nSet-Cookie: t=YWJj==; path=/\r\n"), page);
            assertEquals("<p>set</p>", page.substring(page.indexOf("\r\n\r\n") + 4));

            Path lfWebout = dir.resolve("3.webout");
            // A .webout with LF line ends has its header lines sent with CRLF, while its body is
            // passed through unchanged, trailing LF included.
            Files.writeString(lfWebout, "Content-Type: text/html; charset=UTF-8\nX-Title: Caf\u00e9\n\n<p>\u00e9t\u00e9</p>\n");
            page = served(lfWebout.toFile());
            assertTrue(page.contains("\r\nContent-Type: text/html; charset=UTF-8\r\n"), page);
            assertEquals("<p>\u00e9t\u00e9</p>\n", page.substring(page.indexOf("\r\n\r\n") + 4));

            // A command the AVM does not know still ends with STATUS_COMPLETED; the failure shows
            // only as a result starting with "ERROR".
            ProgressCommand unknown = new ProgressCommand("Compile", "x.p", "DEFAULT");
            avm.runProgressCommand(unknown);
            unknown.waitforResult(10000);
            assertEquals(ProgressCommand.STATUS_COMPLETED, unknown.getCompletionStatus());
            assertTrue(unknown.getResult().startsWith("ERROR"), unknown.getResult());

            // Disposing the connection must make the child JVM exit within 10 seconds, or waitFor
            // returns false and the test fails.
            connection.dispose();
            assertTrue(standIn.waitFor(10, TimeUnit.SECONDS));
        } finally {
            standIn.destroyForcibly();
        }
    }

    @Test
    void commandsQueueAndDisconnectionIsReported() throws Exception {
        RuntimeTests.TestAVM avm = new RuntimeTests.TestAVM("queued");
        manager.addAVMRuntime(avm);
        CountDownLatch disconnected = new CountDownLatch(1);
        ProgressCommand pending = new ProgressCommand("Third", "c", "DEFAULT");
        // The test itself plays the AVM. The first frame, id 0 with "CLIENT:queued", names the
        // runtime so the server links this socket to the TestAVM registered as "queued".
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
            s.setSoTimeout(5000);
            DataInputStream in = new DataInputStream(s.getInputStream());
            RuntimeTests.writeFrame(s.getOutputStream(), 0, "CLIENT:queued");
            IAVMConnection connection = avm.awaitConnection();
            connection.addAVMConnectionListener(c -> disconnected.countDown());

            ProgressCommand first = new ProgressCommand("First", "a", "DEFAULT");
            ProgressCommand second = new ProgressCommand("Second", "b", "DEFAULT");
            // Only one command is in flight at a time: first is SENT at once, while second stays
            // NOT_RUN until first is answered.
            connection.sendCommand(first);
            connection.sendCommand(second);
            assertEquals(ProgressCommand.STATUS_SENT, first.getCompletionStatus());
            assertEquals(ProgressCommand.STATUS_NOT_RUN, second.getCompletionStatus());

            // readFrame gives the id and the text. Each reply reuses the id of the frame it
            // answers, and the second command's frame arrives only after the first reply.
            Object[] frame = RuntimeTests.readFrame(in);
            assertTrue(((String) frame[1]).contains("First"));
            RuntimeTests.writeFrame(s.getOutputStream(), (Integer) frame[0], "one");
            frame = RuntimeTests.readFrame(in);
            assertTrue(((String) frame[1]).contains("Second"));
            RuntimeTests.writeFrame(s.getOutputStream(), (Integer) frame[0], "two");
            // Waiting on second is enough, since the replies were written in order and first was
            // answered before second was sent.
            second.waitforResult(5000);
            assertEquals("one", first.getResult());
            assertEquals("two", second.getResult());

            // pending is sent and its frame read but never answered. Closing the socket at the end
            // of the try must fire the listener and leave pending CANCELLED.
            connection.sendCommand(pending);
            RuntimeTests.readFrame(in);
        }
        assertTrue(disconnected.await(5, TimeUnit.SECONDS));
        pending.waitforResult(5000);
        assertEquals(ProgressCommand.STATUS_CANCELLED, pending.getCompletionStatus());
    }

    @Test
    void scopesAndRuntimes() {
        // The four built-in scope names always resolve to scopes carrying the same name.
        for (String name : new String[] { IAVMRuntimeManager.DEFAULT_SCOPE, IAVMRuntimeManager.INTERNAL_SCOPE,
                IAVMRuntimeManager.EXTERNAL_SCOPE, IAVMRuntimeManager.UNDEFINED_SCOPE }) {
            assertEquals(name, manager.getCommandScope(name).getName());
        }
        String webspeed = "com.daltelin.pdt.project.webspeed.scope";
        // A ProgressCommand refuses a scope name that is not registered, and the same call
        // succeeds once the scope has been registered.
        assertThrows(IllegalArgumentException.class, () -> new ProgressCommand("RunWebObject", "", webspeed));

        List<String> events = new ArrayList<>();
        ICommandScopeListener listener = new ICommandScopeListener() {
            public void scopeAdded(ICommandScope scope) {
                events.add("added " + scope.getName());
            }

            public void scopeRemoved(ICommandScope scope) {
                events.add("removed " + scope.getName());
            }
        };
        manager.addScopeListener(listener);
        ICommandScope scope = scope(webspeed);
        manager.registerScope(scope);
        assertSame(scope, manager.getCommandScope(webspeed));
        assertNotNull(new ProgressCommand("RunWebObject", "", webspeed));
        // A second scope under a name already in use is refused even though it is a different
        // object, and the built-in DEFAULT scope cannot be unregistered.
        assertThrows(IllegalArgumentException.class, () -> manager.registerScope(scope(webspeed)));
        assertThrows(IllegalArgumentException.class,
                () -> manager.unregisterScope(manager.getCommandScope(IAVMRuntimeManager.DEFAULT_SCOPE)));
        manager.unregisterScope(scope);
        assertNull(manager.getCommandScope(webspeed));
        // The listener saw exactly one add and one remove, in that order.
        assertEquals(Arrays.asList("added " + webspeed, "removed " + webspeed), events);

        RuntimeTests.TestAVM avm = new RuntimeTests.TestAVM("project");
        manager.addAVMRuntime(avm);
        // Adding the same runtime twice leaves one entry; the count of 1 also relies on the fresh
        // manager from start().
        manager.addAVMRuntime(avm);
        assertSame(avm, manager.getAVMRuntime("project"));
        assertEquals(1, manager.getAVMRuntimes().length);
        manager.removeAVMRuntime(avm);
        assertFalse(Arrays.asList(manager.getAVMRuntimes()).contains(avm));
    }

    /**
     * A minimal scope for registration tests: only its name is used, and the program name is null.
     */
    private static ICommandScope scope(String name) {
        return new ICommandScope() {
            public String getName() {
                return name;
            }

            public IPath getProgramName() {
                return null;
            }
        };
    }
}
