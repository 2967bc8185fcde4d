/*
 * Maps PUB.T_Customer to an entity named Customer through an XML schema map read from a string. It
 * then drives an AbstractEntityAccessor subclass through store, retrieve, count and delete against
 * the test database. Customer pairs the entity base with a SingleTableDataAccessor built on the
 * same map; its store method validates the entity and then inserts the current row. Each test
 * recreates the table, reparses the map and closes the pool afterwards. The tests also cover error
 * cases and lookups in SchemaMapContainer.
 */
package com.daltelin.core.dataaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Entity-style access to PUB.T_Customer through AbstractEntityAccessor and an XML schema map.
 */
class EntityAccessorTest {

    /**
     * Each column entry ties a table column to an entity attribute (map-to), a JDBC type and an
     * attribute type. Customer_ID is the table id, of type IObjectID; Name is mandatory and
     * carries the label checked in the lookup test.
     */
    static final String SCHEMA_MAP = "<schema-map><schema name=\"PUB\"><table name=\"T_Customer\" map-to=\"Customer\">"
            + "<column name=\"Customer_ID\" map-to=\"id\" jdbc-type=\"DECIMAL\" type=\"IObjectID\" table-id=\"true\"/>"
            + "<column name=\"Name\" map-to=\"name\" jdbc-type=\"VARCHAR\" type=\"String\" mandatory=\"true\" label=\"Customer name\"/>"
            + "<column name=\"Num\" map-to=\"number\" jdbc-type=\"INTEGER\" type=\"int\"/>"
            + "</table></schema></schema-map>";

    /**
     * Reparsed in setUp before every test; each Customer reads it at construction, so Customers
     * are created only inside the tests.
     */
    private SchemaMapContainer schemaMap;

    /** The entity a caller of the layer writes: store() inserts the current row. */
    class Customer extends AbstractEntityAccessor {
        /**
         * Each Customer gets its own accessor and connector, built on the entity's schema map so
         * that attribute and column names translate the same way.
         */
        private final SingleTableDataAccessor accessor = new SingleTableDataAccessor(new TestDatabase.Connector(),
                schemaMap);

        Customer() {
            // "Customer" is the map-to name of the row map, not the table name T_Customer.
            super(schemaMap, "Customer");
        }

        public void store() throws DataException {
            // Validation runs before create is called, so a missing mandatory attribute throws
            // before any row is written.
            validateEntityAttributes();
            // The caller never sets an id, yet the first test finds the stored entity with a set
            // id.
            accessor.create(Collections.singletonList(getCurrentRow()));
        }

        /**
         * Returns the same accessor that store inserts through.
         */
        protected SingleTableDataAccessor getDataAccessor() {
            return accessor;
        }
    }

    @BeforeEach
    void setUp() throws Exception {
        // DECIMAL(60,1) holds the id with one decimal place.
        TestDatabase.setUp("CREATE OR REPLACE TABLE PUB.T_Customer (Customer_ID DECIMAL(60,1),"
                + " Name VARCHAR(30), Num INTEGER)");
        // The first argument names the map; its content is parsed from the bytes of SCHEMA_MAP.
        schemaMap = new SchemaMapContainer("customer.xml",
                new ByteArrayInputStream(SCHEMA_MAP.getBytes(StandardCharsets.UTF_8)));
    }

    @AfterEach
    void closePool() {
        TestDatabase.closePool();
    }

    @Test
    void storesRetrievesCountsAndDeletesAnEntity() throws Exception {
        Customer customer = new Customer();
        customer.setStringValue("name", "Alpha");
        customer.setIntegerValue("number", 7);
        customer.store();

        Customer found = new Customer();
        found.setStringValue("name", "Alpha");
        // Only name has been set, and retrieve finds the stored Alpha together with its number 7.
        found.retrieve();
        assertTrue(found.isAvailable());
        assertEquals(7, found.getIntegerValue("number"));
        assertTrue(found.getObjectIDValue("id").isSet());
        assertEquals(1, found.countRows());

        found.delete();
        // A fresh Customer with no attributes counts 0 rows once Alpha is deleted.
        assertEquals(0, new Customer().countRows());
    }

    @Test
    void deletesAnEntityWhoseOptionalFieldWasNeverSet() throws Exception {
        // Beta is stored without a number, so its Num is NULL; Alpha and Gamma get their name
        // lengths, 5 each.
        for (String name : new String[] { "Alpha", "Beta", "Gamma" }) {
            Customer customer = new Customer();
            customer.setStringValue("name", name);
            if (!name.equals("Beta"))
                customer.setIntegerValue("number", name.length());
            customer.store();
        }

        Customer beta = new Customer();
        beta.setStringValue("name", "Beta");
        beta.retrieve();
        // The row being deleted has a NULL Num; the rows read back below show that Beta, and only
        // Beta, was removed.
        beta.delete();

        List<String> left = new ArrayList<String>();
        // Reads the table through plain JDBC, so the check does not depend on the layer under
        // test.
        try (Connection con = DriverManager.getConnection(TestDatabase.url(), TestDatabase.USER, TestDatabase.PASSWORD);
                ResultSet rs = con.createStatement().executeQuery("SELECT Name, Num FROM PUB.T_Customer ORDER BY Name")) {
            while (rs.next())
                left.add(rs.getString(1) + " " + rs.getString(2));
        }
        assertEquals(Arrays.asList("Alpha 5", "Gamma 5"), left);
    }

    @Test
    void entityErrorsRaiseDataExceptions() throws Exception {
        Customer nameless = new Customer();
        nameless.setIntegerValue("number", 1);
        DataException e = assertThrows(MandatoryFieldNotSetDataException.class, nameless::store);
        // The message names the missing attribute by its entity name "name", not by its column
        // name or label.
        assertEquals("Cannot store Customer. The following attributes have not been specified: name", e.getMessage());

        for (int i = 0; i < 2; i++) {
            Customer twin = new Customer();
            twin.setStringValue("name", "Twin");
            twin.store();
        }
        Customer twin = new Customer();
        twin.setStringValue("name", "Twin");
        // Two stored rows match Twin, so retrieve throws rather than picking one of them.
        assertThrows(DuplicatesReturnedDataException.class, twin::retrieve);

        Customer missing = new Customer();
        missing.setStringValue("name", "Nobody");
        missing.retrieve();
        // A lookup with no match is not an error; isAvailable just reports false.
        assertFalse(missing.isAvailable());

        // An attribute absent from the map fails with ColumnMapNotFoundDataException, even on a
        // Customer whose other attributes are valid.
        assertThrows(ColumnMapNotFoundDataException.class, () -> twin.setStringValue("address", "x"));
    }

    @Test
    void schemaMapMapsNamesToColumns() throws Exception {
        // "t_customer" and "NAME" still find the column, so the data-source lookup matches table
        // and column names case-insensitively.
        ColumnMap name = schemaMap.getColumnMapByDataSource("t_customer", "NAME");
        assertEquals("name", name.getMapTo());
        assertEquals("Customer name", name.getLabel());
        assertTrue(name.isMandatory());
        assertTrue(schemaMap.getColumnMapByEntity("Customer", "id").isTableID());
        assertEquals("T_Customer", schemaMap.getRowMapByEntity("Customer").getTableName());

        // An unknown schema and an unknown table raise different exception types.
        assertThrows(SchemaMapNotFoundDataException.class, () -> schemaMap.getRowMapByDataSource("OTHER", "T_Customer"));
        assertThrows(RowMapNotFoundDataException.class, () -> schemaMap.getRowMapByDataSource("T_Order"));
        // A null stream and an unterminated document both fail as DataException when the map is
        // built.
        assertThrows(DataException.class, () -> new SchemaMapContainer("none.xml", null));
        assertThrows(DataException.class, () -> new SchemaMapContainer("bad.xml",
                new ByteArrayInputStream("<schema-map>".getBytes(StandardCharsets.UTF_8))));
    }
}
