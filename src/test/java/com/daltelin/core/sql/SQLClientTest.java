/*
 * Tests SQLClient against the shared test database. One test runs a script file and reads its rows
 * through the list, array-list and keyed-map queries, another reads sequence values, and a third
 * builds connection URLs from a driver's URL template. The connection pool is closed after each
 * test.
 */
package com.daltelin.core.sql;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.daltelin.core.dataaccess.TestDatabase;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Scripts, queries and sequences through SQLClient.
 */
class SQLClientTest {

    private final String url = TestDatabase.url();
    private final String user = TestDatabase.USER;
    private final String password = TestDatabase.PASSWORD;

    @AfterEach
    void closePool() {
        TestDatabase.closePool();
    }

    @Test
    void runsAScriptAndQueriesItsRows(@TempDir Path dir) throws Exception {
        TestDatabase.setUp();
        File script = dir.resolve("customers.sql").toFile();
        // CREATE OR REPLACE lets the script run again on a database that already holds the table.
        Files.write(script.toPath(), List.of("CREATE OR REPLACE TABLE PUB.T_Customer (Num INTEGER, Name VARCHAR(30))",
                "INSERT INTO PUB.T_Customer VALUES (1, 'Alpha')", "INSERT INTO PUB.T_Customer VALUES (2, NULL)"));
        SQLClient.execScript(url, user, password, script);

        String sql = "SELECT Num, Name FROM PUB.T_Customer ORDER BY Num";
        List rows = SQLClient.getQueryList(url, user, password, sql);
        // Each row is a String array in column order, and the NULL name comes back as an empty
        // string.
        assertArrayEquals(new String[] { "1", "Alpha" }, (String[]) rows.get(0));
        assertArrayEquals(new String[] { "2", "" }, (String[]) rows.get(1));
        assertEquals(2, SQLClient.getQueryArrayList(url, user, password, sql).size());
        // Rows are keyed by the text of the named Num column, so key "1" gives the first row.
        HashMap byName = SQLClient.getQueryHashMap(url, user, password, "Num", sql);
        assertArrayEquals(new String[] { "1", "Alpha" }, (String[]) byName.get("1"));

        // A missing table throws SQLException instead of returning an empty list, and a failing
        // script line does the same.
        assertThrows(SQLException.class, () -> SQLClient.getQueryArrayList(url, user, password, "SELECT * FROM PUB.Nothing"));
        File bad = dir.resolve("bad.sql").toFile();
        Files.write(bad.toPath(), List.of("INSERT INTO PUB.Nothing VALUES (1)"));
        assertThrows(SQLException.class, () -> SQLClient.execScript(url, user, password, bad));
    }

    @Test
    void readsTheNextValueOfASequence() throws Exception {
        TestDatabase.setUp();
        // After setUp, seq_Part_3 gives 1 and then 2, one step per call.
        assertEquals(1, SQLClient.getNextValue(url, user, password, "seq_Part_3"));
        assertEquals(2, SQLClient.getNextValue(url, user, password, "seq_Part_3"));
        // An unknown sequence gives 0 instead of throwing.
        assertEquals(0, SQLClient.getNextValue(url, user, password, "no_such_sequence"));
    }

    @Test
    void buildsAConnectionUrlFromTheTemplate() {
        // Sets the driver and URL template that toConnectionURL fills in.
        SQLClient.setDriverAndURL(SQLClient.TYPE4_PROGRESS_JDBC_DRIVER, SQLClient.TYPE4_PROGRESS_JDBC_URL);
        assertEquals("jdbc:datadirect:openedge://dbhost:5555;databaseName=sports",
                SQLClient.toConnectionURL("dbhost", "5555", "sports"));
        // A port that is not a number is taken as a service name: the port becomes -1 and
        // serviceName=sportsdb is appended.
        assertEquals("jdbc:datadirect:openedge://dbhost:-1;databaseName=sports;serviceName=sportsdb",
                SQLClient.toConnectionURL("dbhost", "sportsdb", "sports"));
    }
}
