package com.daltelin.core.dataaccess;

import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.daltelin.core.sql.ConnectionManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The MariaDB server (sql_mode=ORACLE) that stands in for the OpenEdge SQL engine, given by
 * PDT_TEST_DB_URL, PDT_TEST_DB_USER and PDT_TEST_DB_PASSWORD. Tests are skipped when the URL is unset.
 * It holds what the OpenEdge database would: the schemas PUB and SYSPROGRESS, the one-row
 * SYSPROGRESS.SYSCALCTABLE and the object-id sequences PUB.seq_Part_1..5.
 */
public final class TestDatabase {

    /**
     * Both are null when the variables are unset.
     */
    public static final String USER = System.getenv("PDT_TEST_DB_USER");
    public static final String PASSWORD = System.getenv("PDT_TEST_DB_PASSWORD");

    private TestDatabase() {
    }

    /** @return the URL of the test server, each session in sql_mode ORACLE (locks time out after 20s) */
    public static String url() {
        String url = System.getenv("PDT_TEST_DB_URL");
        // assumeTrue aborts the test as skipped, not failed. Every database access goes through
        // url(), so it is skipped too.
        assumeTrue(url != null && !url.isEmpty(), "PDT_TEST_DB_URL is not set: database tests skipped");
        return url + (url.contains("?") ? "&" : "?") + "sessionVariables=sql_mode=ORACLE,lock_wait_timeout=20";
    }

    /** Closes the pooled connections, so that no test leaves a lock behind. */
    public static void closePool() {
        ConnectionManager.closeConnections(url(), USER, PASSWORD);
    }

    /** Creates PUB, SYSPROGRESS.SYSCALCTABLE, new sequences seq_Part_1..5 and runs the given statements. */
    public static void setUp(String... statements) throws SQLException {
        // This uses its own connection, outside the pool.
        try (Connection con = DriverManager.getConnection(url(), USER, PASSWORD); Statement st = con.createStatement()) {
            st.execute("CREATE DATABASE IF NOT EXISTS PUB");
            st.execute("CREATE DATABASE IF NOT EXISTS SYSPROGRESS");
            // Recreating the table leaves exactly one row after every setUp.
            st.execute("CREATE OR REPLACE TABLE SYSPROGRESS.SYSCALCTABLE (FLD INTEGER)");
            st.execute("INSERT INTO SYSPROGRESS.SYSCALCTABLE VALUES (100)");
            for (int i = 1; i <= 5; i++)
                st.execute("CREATE OR REPLACE SEQUENCE PUB.seq_Part_" + i + " START WITH 1 MINVALUE 0");
            // Extra statements run last, so they can replace any object created above, such as
            // seq_Part_1.
            for (String statement : statements)
                st.execute(statement);
        }
    }

    /** A connector to the test database, as a caller of the data access layer writes it. */
    public static class Connector extends AbstractDatabaseConnector {
        public Connector() {
            // Only the connection data is set here.
            setConnectionData(url(), USER, PASSWORD);
        }
    }
}
