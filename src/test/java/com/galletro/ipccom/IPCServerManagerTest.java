/*
 * Runs an IPC server manager and a client over the local host address. It checks synchronous,
 * asynchronous and server-to-client callback messages, a rejected connection, a refused one, and
 * the marshalling of arrays, a Character and an IPCList. Message classes are paired by the id
 * TEXT: the client registers TextIn and TextOut itself, and the server's Handler registers them on
 * each connection before checking the client's "user" property. Outgoing classes map field names
 * to numbers in m_ipcMarshallFields and incoming classes map numbers back to names in
 * m_ipcUnmarshallFields. An Out field and the In field under the same number therefore carry the
 * same value.
 */
package com.galletro.ipccom;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** A server manager and a client manager talking over loopback. */
class IPCServerManagerTest {

    /**
     * The message id under which TextIn and TextOut are registered on both sides; the handler also
     * uses it for its replies.
     */
    static final short TEXT = 100;

    public static class TextOut extends IPCOutputMessage implements IIPCMarshall {
        public String text = null;
        /**
         * An anonymous Properties subclass fills the map in its initializer at construction; the
         * serialVersionUID is there because Properties is Serializable.
         */
        public final Properties m_ipcMarshallFields = new Properties() {
            private static final long serialVersionUID = 1L;
            { setProperty("text", "1"); }
        };
    }

    public static class TextIn extends IPCInputMessage implements IIPCUnmarshall {
        public String text = null;
        public final Properties m_ipcUnmarshallFields = new Properties() {
            private static final long serialVersionUID = 1L;
            { setProperty("1", "text"); }
        };
    }

    public static class ValuesOut extends IPCOutputMessage implements IIPCMarshall {
        public long[] la;
        public char[] ca;
        public Double[] da;
        public Character c;
        public IPCList list;
        /**
         * Five fields numbered 1 to 5; ValuesIn maps the same numbers back to the same names,
         * which the marshalling test relies on.
         */
        public final Properties m_ipcMarshallFields = new Properties() {
            private static final long serialVersionUID = 1L;
            { setProperty("la", "1"); setProperty("ca", "2"); setProperty("da", "3"); setProperty("c", "4"); setProperty("list", "5"); }
        };
    }

    public static class ValuesIn extends IPCInputMessage implements IIPCUnmarshall {
        public long[] la;
        public char[] ca;
        public Double[] da;
        public Character c;
        public IPCList list;
        public final Properties m_ipcUnmarshallFields = new Properties() {
            private static final long serialVersionUID = 1L;
            { setProperty("1", "la"); setProperty("2", "ca"); setProperty("3", "da"); setProperty("4", "c"); setProperty("5", "list"); }
        };
    }

    /** Registers the message classes on each new server; rejects clients without a "user" property. */
    static class Handler extends IPCComManager implements IIPCAsyncMessageHandler {
        /**
         * Registers the message classes before the user check, so every accepted client has them.
         * Throwing IPCException rejects the connection, and connectFailures expects the client's
         * exception message to contain "rejected".
         */
        public long handleClientConnect(IIPCServer server) throws IPCException {
            server.registerInputMessage(TEXT, TextIn.class.getName());
            server.registerOutputMessage(TEXT, TextOut.class.getName());
            if (server.getClientProperties().getProperty("user") == null) {
                throw new IPCException(-1L, "test", "no user");
            }
            return 0;
        }

        public IIPCOutputMessage handleMessage(IIPCServer server, IIPCInputMessage in) throws IPCException {
            // Replies with "<user>:<text in upper case>"; for example, user ann sending "hello"
            // gets "ann:HELLO".
            TextOut reply = (TextOut) server.newResponseMessage(TEXT, 0L, 0L);
            reply.text = server.getClientProperties().getProperty("user") + ":" + ((TextIn) in).text.toUpperCase();
            return reply;
        }

        public String getObjectName() {
            return "test handler";
        }
    }

    static String host() throws Exception {
        return InetAddress.getLocalHost().getHostAddress();
    }

    static int freePort() throws Exception {
        // Binds port 0 on the local host address so the system picks a free port, and returns that
        // number after the socket is closed.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLocalHost())) {
            return s.getLocalPort();
        }
    }

    static IIPCClient newClient(int port) throws Exception {
        IPCClientManager clientManager = new IPCClientManager();
        // The client manager is configured with port 0 on the same host before the client service
        // for the server's port is made from it.
        clientManager.configureManager("tcp://" + host() + ":0/client", null, null);
        IIPCClient client = clientManager.newClientService("tcp://" + host() + ":" + port, null, null);
        client.registerInputMessage(TEXT, TextIn.class.getName());
        client.registerOutputMessage(TEXT, TextOut.class.getName());
        return client;
    }

    static IPCServerManager startServer(int port) throws Exception {
        IPCServerManager serverManager = new IPCServerManager();
        Handler handler = new Handler();
        // The same handler serves twice: as the connection handler passed to configureManager and
        // as the async message handler. startServer comes last, after both are in place.
        serverManager.configureManager("tcp://" + host() + ":" + port, handler, null);
        serverManager.registerAsyncMessageHandler(handler);
        serverManager.startServer();
        return serverManager;
    }

    @Test
    void clientAndServerExchangeMessages() throws Exception {
        IPCServerManager serverManager = startServer(freePort());
        // The port is read back from managerURL() rather than taken from freePort().
        int port = IPCComUtils.getPortFromUrl(serverManager.managerURL());
        IIPCClient client = newClient(port);
        BlockingQueue<String> answers = new ArrayBlockingQueue<>(4);
        // Answers to sendAsyncMessage arrive on this client-side overload, which hands them
        // through the queue to the test thread waiting in poll; the server-side overload does
        // nothing here.
        client.registerAsyncResponseHandler(new IIPCAsyncResponseHandler() {
            public void handleResponse(IIPCClient c, IIPCInputMessage in) {
                answers.add(((TextIn) in).text);
            }

            public void handleResponse(IIPCServer s, IIPCInputMessage in) {
            }
        });
        // Answers server callbacks with "client saw <text>".
        client.registerCallbackHandler((c, in) -> {
            TextOut out = (TextOut) c.newSendMessage(TEXT, 0L, 0L);
            out.text = "client saw " + ((TextIn) in).text;
            return out;
        });
        IPCProperties props = new IPCProperties();
        props.setProperty("user", "ann");
        client.connect(props);
        // Waits up to 5000 ms for the server object of this client's connection; it is needed
        // later to send the callback and to look up its destinationURL.
        IIPCServer server = serverManager.waitForConnection(null, 5000);
        assertNotNull(server);
        assertEquals(1, serverManager.activeClients());

        TextOut request = (TextOut) client.newSendMessage(TEXT, 0L, 0L);
        request.text = "hello";
        assertEquals("ann:HELLO", ((TextIn) client.sendMessage(true, request)).text);

        TextOut large = (TextOut) client.newSendMessage(TEXT, 0L, 0L);
        // 1_333_334 repeats of "abc" give 4,000,002 characters, a large payload whose reply must
        // come back within 30 seconds.
        large.text = "abc".repeat(1_333_334);
        assertEquals("ann:" + large.text.toUpperCase(), assertTimeoutPreemptively(Duration.ofSeconds(30),
            () -> ((TextIn) client.sendMessage(true, large)).text));

        TextOut async = (TextOut) client.newSendMessage(TEXT, 0L, 0L);
        async.text = "later";
        assertNotNull(client.sendAsyncMessage(async));
        // poll waits up to 10 seconds and returns null on timeout, which then fails the
        // comparison.
        assertEquals("ann:LATER", answers.poll(10, TimeUnit.SECONDS));

        TextOut callback = (TextOut) server.newCallbackMessage(TEXT, 0L, 0L);
        callback.text = "ping";
        // The callback goes through the server manager, addressed by the connection's
        // destinationURL, and the client's callback handler produces the answer.
        IIPCInputMessage answer = serverManager.callbackToClientManager(server.destinationURL(), callback, 5000);
        assertEquals("client saw ping", ((TextIn) answer).text);

        client.disconnect(true, "done");
        // The disconnect is noticed asynchronously, so activeClients() is polled every 20 ms for
        // up to 10 seconds before the check.
        long end = System.currentTimeMillis() + 10000;
        while (serverManager.activeClients() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(0, serverManager.activeClients());
        assertEquals(null, serverManager.lookupServerByID(server.destinationURL()));
        serverManager.closeServer(true, 1000, "end");
    }

    @Test
    void connectFailures() throws Exception {
        IPCServerManager serverManager = startServer(freePort());
        int port = IPCComUtils.getPortFromUrl(serverManager.managerURL());
        // A client without a "user" property is rejected by Handler, and afterwards no client
        // stays counted.
        IPCException rejected = assertThrows(IPCException.class, () -> newClient(port).connect(new IPCProperties()));
        assertTrue(rejected.getMessage().contains("rejected"), rejected.getMessage());
        assertEquals(0, serverManager.activeClients());
        serverManager.closeServer(true, 1000, "end");

        // A port just freed with no server behind it: connecting throws as well.
        int nothing = freePort();
        assertThrows(IPCException.class, () -> newClient(nothing).connect(new IPCProperties()));
    }

    @Test
    void arrayCharAndListFieldsSurviveMarshalling() throws Exception {
        ValuesOut out = new ValuesOut();
        out.la = new long[] {1L, -2L, Long.MAX_VALUE};
        out.ca = new char[] {'a', 'b', 'c'};
        out.da = new Double[] {1.5, -2.25};
        out.c = 'z';
        out.list = new IPCList();
        // Both lists register String under the same type id 100 so the elements can be written and
        // read back; the null element has to survive the trip too.
        out.list.registerObjectType((short) 100, String.class);
        out.list.addAll(Arrays.asList("a", null, "b"));
        ValuesIn in = new ValuesIn();
        in.list = new IPCList();
        in.list.registerObjectType((short) 100, String.class);
        // A round trip without a socket: marshall to bytes, then unmarshall into a fresh ValuesIn.
        in.fromByteArray(out.marshallOutputMessage().toByteArray());
        assertArrayEquals(new long[] {1L, -2L, Long.MAX_VALUE}, in.la);
        assertArrayEquals(new char[] {'a', 'b', 'c'}, in.ca);
        assertArrayEquals(new Double[] {1.5, -2.25}, in.da);
        assertEquals('z', in.c);
        assertEquals(Arrays.asList("a", null, "b"), in.list.getList());
    }
}
