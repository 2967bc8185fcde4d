/*
 * Tests ConnectionManager against the shared test database. Pooled connections wrap a physical one
 * that unwrap exposes; closing the wrapper returns the physical connection to the pool, and the
 * trim, close and remove calls shrink and empty that pool. A second test compiles a tiny JDBC
 * driver into a jar at run time and loads it through loadDriver from a comma-separated jar list.
 */
package com.daltelin.core.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltelin.core.dataaccess.TestDatabase;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Pooled JDBC connections and drivers loaded from jar files.
 */
class ConnectionManagerTest {

    /**
     * The same url, user and password select one pool, so every call in a test works on the same
     * set of connections.
     */
    private final String url = TestDatabase.url();
    private final String user = TestDatabase.USER;
    private final String password = TestDatabase.PASSWORD;

    @Test
    void closedConnectionGoesBackToThePool() throws Exception {
        Connection first = ConnectionManager.getConnection(url, user, password);
        // unwrap gives the physical connection under the pooled wrapper, which identifies it
        // across the later calls.
        Connection physical = first.unwrap(Connection.class);
        first.close();
        assertTrue(first.isClosed());
        // Once closed, the wrapper refuses further use with SQLException, while its physical
        // connection goes back to the pool.
        assertThrows(SQLException.class, first::createStatement);

        Connection second = ConnectionManager.getConnection(url, user, password);
        // The next getConnection hands out that same physical connection again.
        assertSame(physical, second.unwrap(Connection.class));
        // getNewConnection opens another physical connection instead of taking the pooled one.
        Connection fresh = ConnectionManager.getNewConnection(url, user, password);
        assertNotSame(physical, fresh.unwrap(Connection.class));
        second.close();
        fresh.close();

        // Trimming to one connection closes physical; the connection handed out next is another
        // one, and closeConnections closes that one in turn.
        ConnectionManager.trimConnections(url, user, password, 1);
        assertTrue(physical.isClosed());
        Connection pooled = ConnectionManager.getConnection(url, user, password);
        Connection other = pooled.unwrap(Connection.class);
        pooled.close();
        ConnectionManager.closeConnections(url, user, password);
        assertTrue(other.isClosed());
        ConnectionManager.removeConnections(url, user, password);
    }

    @Test
    void loadsADriverFromJarFiles(@TempDir Path dir) throws Exception {
        String jar = tinyDriverJar(dir).toString();
        // missing.jar does not exist, so the class is not found and loadDriver gives null; adding
        // the built jar to the list loads the driver.
        assertNull(ConnectionManager.loadDriver("tiny.Driver", "missing.jar"));
        Driver driver = ConnectionManager.loadDriver("tiny.Driver", "missing.jar," + jar);
        try {
            // The loaded driver is wrapped in JDBCDriver, which answers acceptsURL and
            // getMajorVersion as tiny.Driver does.
            assertTrue(driver instanceof JDBCDriver);
            assertTrue(driver.acceptsURL("jdbc:tiny:sports"));
            assertFalse(driver.acceptsURL(url));
            assertEquals(7, driver.getMajorVersion());
            assertTrue(ConnectionManager.hasDriverForURL("jdbc:tiny:sports"));
            // A class name that is not in a jar that exists also gives null.
            assertNull(ConnectionManager.loadDriver("no.such.Driver", jar));
        } finally {
            // Deregistered in finally, so the driver does not stay in DriverManager after the
            // test.
            DriverManager.deregisterDriver(driver);
        }
    }

    /** A jar holding tiny.Driver (jdbc:tiny: URLs, version 7), compiled here: it is not on the test class path. */
    private static Path tinyDriverJar(Path dir) throws Exception {
        // Writes the source under dir/tiny, compiles it with the system Java compiler, which puts
        // the class file next to the source, and stores only that class file in tiny.jar.
        Path source = Files.createDirectories(dir.resolve("tiny")).resolve("Driver.java");
        Files.writeString(source, "package tiny; import java.sql.*; import java.util.*; import java.util.logging.Logger;"
                + " public class Driver implements java.sql.Driver {"
                + " public Connection connect(String url, Properties info) { return null; }"
                + " public boolean acceptsURL(String url) { return url.startsWith(\"jdbc:tiny:\"); }"
                + " public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) { return new DriverPropertyInfo[0]; }"
                + " public int getMajorVersion() { return 7; }"
                + " public int getMinorVersion() { return 0; }"
                + " public boolean jdbcCompliant() { return false; }"
                + " public Logger getParentLogger() { return null; } }");
        // run returns 0 on success; a runtime without a JDK has no system compiler, and
        // getSystemJavaCompiler then returns null.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, source.toString()));
        Path jar = dir.resolve("tiny.jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            out.putNextEntry(new JarEntry("tiny/Driver.class"));
            out.write(Files.readAllBytes(dir.resolve("tiny/Driver.class")));
        }
        return jar;
    }
}
