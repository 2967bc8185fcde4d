/*
 * Starts the plug-in's runtime server on loopback before each test and stops it after each test,
 * then sends raw first lines to see which connections it answers. IDE lines reach an interpreter
 * contributed through the extension registry, while WEB, HELLO and framed SERVER greetings are
 * closed without a reply. Disposing the server ends its accepting of connections. The setup also
 * shows that when the first port of the range is taken, the server binds the next one.
 */
package com.daltelin.core.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The runtime server started by the plug-in, and the connections it sorts by their first bytes. */
class RuntimeServerTest {

    /** The interpreter contributed to com.daltelin.pdt.core.interpreter in the test. */
    public static class Reverser implements IRuntimeInterpreter {
        /**
         * Answers each command with its characters reversed, so a matching reply proves the
         * command reached this class.
         */
        public String processCommand(String command) {
            return new StringBuilder(command).reverse().toString();
        }
    }

    private OECommonServicesPlugin plugin;
    private int port;

    @BeforeEach
    void start() throws Exception {
        plugin = RuntimeTests.startPlugin();
        int first = RuntimeTests.freePortPair();
        // Holding the first port open while the server starts forces it onto first + 1, which the
        // assertion after the block checks.
        try (ServerSocket taken = new ServerSocket(first)) {
            plugin.startRuntimeServer(first, first + 1);
            port = RuntimeTests.awaitPort(plugin.getRuntimeServer());
        }
        assertEquals(first + 1, port);
    }

    @AfterEach
    void stop() throws Exception {
        RuntimeTests.stopPlugin(plugin);
    }

    /**
     * Opens a fresh loopback connection per request and reads until the server closes it; the 5
     * second timeout turns a silent server into a failure rather than a hang.
     */
    private String exchange(byte[] request) throws IOException {
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
            s.setSoTimeout(5000);
            s.getOutputStream().write(request);
            s.getOutputStream().flush();
            return new String(s.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    void ideLineReachesTheContributedInterpreterAndServerStopsOnDispose() throws Exception {
        // While no interpreter is contributed, an IDE line is answered with ERROR.
        assertEquals("ERROR", exchange("IDE open x.p\n".getBytes()));
        RuntimeTests.contribute("<plugin><extension-point id=\"interpreter\" name=\"interpreter\"/>"
                + "<extension point=\"com.daltelin.pdt.core.interpreter\"><runtime id=\"rev\" greeting=\"IDE\" class=\""
                + Reverser.class.getName() + "\"/></extension></plugin>");
        // The reply is the reversed line without its trailing newline, so the interpreter receives
        // "IDE open x.p" with the newline already stripped.
        assertEquals("p.x nepo EDI", exchange("IDE open x.p\n".getBytes()));

        plugin.getRuntimeServer().dispose();
        // Connecting keeps succeeding until the server socket is closed; up to 100 tries 20 ms
        // apart, about two seconds, wait for the first refused connection.
        assertThrows(ConnectException.class, () -> {
            // the socket closes once the accepting thread has left accept()
            for (int i = 0; i < 100; i++, Thread.sleep(20)) {
                new Socket(InetAddress.getLoopbackAddress(), port).close();
            }
        });
    }

    @Test
    void unservedGreetingsAreClosed() throws Exception {
        // A WEB or HELLO greeting gets no bytes back before the server closes the connection.
        assertEquals("", exchange("WEB 1\n".getBytes()));
        assertEquals("", exchange("HELLO\n".getBytes()));
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
            s.setSoTimeout(5000);
            // An AVM frame with id 0 and a SERVER: payload is closed unanswered too; read
            // returning -1 is the end of the stream.
            RuntimeTests.writeFrame(s.getOutputStream(), 0, "SERVER:x");
            InputStream in = s.getInputStream();
            assertEquals(-1, in.read());
        }
    }
}
