package com.daltelin.core.sql;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltelin.core.dataaccess.TestDatabase;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

/**
 * Pooled JDBC connections and drivers loaded from jar files.
 */
class ConnectionManagerTest {

    private final String url = TestDatabase.url();
    private final String user = TestDatabase.USER;
    private final String password = TestDatabase.PASSWORD;

    @Test
    void closedConnectionGoesBackToThePool() throws Exception {
        Connection first = ConnectionManager.getConnection(url, user, password);
        Connection physical = first.unwrap(Connection.class);
        first.close();
        assertTrue(first.isClosed());
        assertThrows(SQLException.class, first::createStatement);

        Connection second = ConnectionManager.getConnection(url, user, password);
        assertSame(physical, second.unwrap(Connection.class));
        Connection fresh = ConnectionManager.getNewConnection(url, user, password);
        assertNotSame(physical, fresh.unwrap(Connection.class));
        second.close();
        fresh.close();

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
    void loadsADriverFromJarFiles() throws Exception {
        String jar = new File(org.mariadb.jdbc.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                .getPath();
        Driver driver = ConnectionManager.loadDriver("org.mariadb.jdbc.Driver", "missing.jar," + jar);
        try {
            assertTrue(driver instanceof JDBCDriver);
            assertTrue(driver.acceptsURL(url));
            assertFalse(driver.acceptsURL("jdbc:datadirect:openedge://localhost:5555;databaseName=sports"));
            assertTrue(ConnectionManager.hasDriverForURL(url));
            assertNull(ConnectionManager.loadDriver("no.such.Driver", jar));
        } finally {
            DriverManager.deregisterDriver(driver);
        }
    }
}
