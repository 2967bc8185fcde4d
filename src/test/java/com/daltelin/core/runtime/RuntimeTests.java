/*
 * Helpers shared by the runtime tests. They build OECommonServicesPlugin without OSGi over one
 * extension registry held in a static field, and stopPlugin tears its server and static instance
 * down again. startPlugin must run before contribute, which adds plugin.xml text to that registry.
 * The port helpers find neighbouring free ports and wait for the server to bind. The frame helpers
 * write and read the AVM byte format, and TestAVM is a minimal client that keeps the connection
 * the server hands it.
 */
package com.daltelin.core.runtime;

import com.daltelin.core.util.Semaphore;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.platform.Proversion;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.internal.registry.RegistryProviderFactory;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.RegistryFactory;

/** The plug-in behind its licence check, outside OSGi, and the parts the runtime tests share. */
final class RuntimeTests {

    /**
     * Passed as both the master and the user token when the registry is created, so
     * addContribution must present the same object; it also guards the registry's lazy creation.
     */
    private static final Object TOKEN = new Object();
    private static IExtensionRegistry registry;

    /** Does what OECommonServicesPlugin.initialize() does: creates the runtime manager. */
    static OECommonServicesPlugin startPlugin() throws Exception {
        synchronized (TOKEN) {
            if (registry == null) {
                // Created on the first call only; later calls reuse the same registry.
                registry = RegistryFactory.createRegistry(null, TOKEN, TOKEN);
            }
        }
        // Set as the default provider on every call, since stopPlugin releases the default at the
        // end of each test.
        RegistryFactory.setDefaultRegistryProvider(() -> registry);
        OECommonServicesPlugin plugin = new OECommonServicesPlugin();
        setField(plugin, "runtimeManager", new AVMRuntimeManager());
        return plugin;
    }

    /** Stops the runtime server; the plug-in and the registry are gone for the tests that follow. */
    static void stopPlugin(OECommonServicesPlugin plugin) throws Exception {
        // A test that never started the server leaves getRuntimeServer null, hence the check.
        if (plugin.getRuntimeServer() != null) {
            plugin.getRuntimeServer().dispose();
        }
        // A null target sets the static plugin field, clearing the instance this test left behind.
        setField(null, "plugin", null);
        RegistryProviderFactory.releaseDefault();
    }

    /**
     * Looks the field up on OECommonServicesPlugin itself, so this works for that class's own
     * fields, static or instance, whatever their access.
     */
    private static void setField(Object target, String name, Object value) throws Exception {
        Field f = OECommonServicesPlugin.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /** Adds plugin.xml content contributed by the bundle com.daltelin.pdt.core. */
    static void contribute(String pluginXml) {
        // The false argument makes the contribution non-persistent, and TOKEN must match the key
        // the registry was created with.
        registry.addContribution(new ByteArrayInputStream(pluginXml.getBytes(StandardCharsets.UTF_8)),
                ContributorFactorySimple.createContributor("com.daltelin.pdt.core"), false, null, null, TOKEN);
    }

    /** A free port p whose neighbour p + 1 is free too. */
    static int freePortPair() throws IOException {
        // Asks the system for any free port p and closes it, then tries to bind p + 1; if that
        // fails the loop starts over with a new p, and on success both sockets are already closed.
        while (true) {
            int p;
            try (ServerSocket s = new ServerSocket(0)) {
                p = s.getLocalPort();
            }
            try (ServerSocket s = new ServerSocket(p + 1)) {
                return p;
            } catch (IOException taken) {
                // try another pair
            }
        }
    }

    static int awaitPort(RuntimeServer server) throws InterruptedException {
        // Polls every 10 ms for up to 500 rounds, about five seconds, while the port is negative;
        // a server that never binds yields its negative port.
        for (int i = 0; i < 500 && server.getPort() < 0; i++) {
            Thread.sleep(10);
        }
        return server.getPort();
    }

    /** Writes an AVM frame: FE id FD FC len data FB FA, integers little-endian. */
    static void writeFrame(OutputStream out, int id, String text) throws IOException {
        // The buffer is 13 bytes longer than the payload: one marker, a 4-byte id, two markers, a
        // 4-byte length and two closing markers, so "SERVER:x" (8 bytes) makes a 21-byte frame.
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(data.length + 13).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 0xFE).putInt(id).put((byte) 0xFD).put((byte) 0xFC).putInt(data.length).put(data);
        b.put((byte) 0xFB).put((byte) 0xFA);
        out.write(b.array());
        out.flush();
    }

    /** Reads an AVM frame; returns its id and data. */
    static Object[] readFrame(DataInputStream in) throws IOException {
        // The 11-byte head holds a marker, the id at offset 1, two markers at offsets 5 and 6, and
        // the length at offset 7.
        byte[] head = new byte[11];
        in.readFully(head);
        ByteBuffer b = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
        int id = b.getInt(1);
        byte[] data = new byte[b.getInt(7)];
        in.readFully(data);
        // The markers are checked only after the payload is read, since the two closing bytes
        // follow the data in the stream; a mismatch throws IOException.
        if (head[0] != (byte) 0xFE || head[6] != (byte) 0xFC || in.read() != 0xFB || in.read() != 0xFA) {
            throw new IOException("bad frame");
        }
        return new Object[] { id, new String(data, StandardCharsets.UTF_8) };
    }

    /** The smallest IAVMClient: the runtime of one project, sending its commands over the AVM's connection. */
    static class TestAVM implements IAVMClient {
        private final String name;
        /**
         * Released by connect, which lets awaitConnection wait for the server to hand this client
         * its connection.
         */
        private final CountDownLatch connected = new CountDownLatch(1);
        /**
         * volatile so that a connection set by connect on one thread is seen by the methods
         * reading it on another.
         */
        private volatile IAVMConnection connection;

        TestAVM(String name) {
            this.name = name;
        }

        /**
         * Waits up to ten seconds and returns null if no connection arrived in that time.
         */
        IAVMConnection awaitConnection() throws InterruptedException {
            return connected.await(10, TimeUnit.SECONDS) ? connection : null;
        }

        public void connect(IAVMConnection conn) {
            connection = conn;
            connected.countDown();
        }

        /**
         * Before connect has run, connection is null, so this throws NullPointerException.
         */
        public void runProgressCommand(ProgressCommand command) {
            connection.sendCommand(command);
        }

        public String getName() {
            return name;
        }

        public boolean isConnected() {
            // True only after connect has run and only while that connection reports itself
            // connected.
            return connection != null && connection.isConnected();
        }

        public boolean isShared() {
            return false;
        }

        public boolean isTTY() {
            return false;
        }

        public boolean isAvailable() {
            return isConnected();
        }

        /**
         * The lifecycle methods do nothing; any process behind the connection is started and
         * stopped outside this class.
         */
        public void stop(IProgressMonitor monitor) {
        }

        public void start(IProgressMonitor monitor) {
        }

        public void restart(IProgressMonitor monitor) {
        }

        /**
         * Version, configuration and semaphore have no value in this client and come back as null.
         */
        public Proversion getProversion() {
            return null;
        }

        public void addAVMRuntimeListener(IAVMRuntimeListener listener) {
        }

        public void removeAVMRuntimeListener(IAVMRuntimeListener listener) {
        }

        public IAVMRuntimeConfiguration getConfiguration() {
            return null;
        }

        public boolean isAppBuilderRunning() {
            return false;
        }

        public Semaphore getRuntimeSemaphore() {
            return null;
        }

        public void setRuntimeProcess(Process pro) {
        }

        public int getWindowThreadId() {
            return 0;
        }

        public void bringToTop() {
        }
    }
}
