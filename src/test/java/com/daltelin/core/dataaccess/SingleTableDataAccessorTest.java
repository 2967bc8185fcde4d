/*
 * Drives SingleTableDataAccessor against PUB.T_Customer. Row objects serve both as values to write
 * and as selection templates for read, update, delete and count. The tests cover wildcard
 * matching, descending sort, *_ID decimals read back as object ids, an id drawn from the sequences
 * on insert, rollback of a failed batch, an explicitly given schema and rejection of a BIGINT
 * column. Each test recreates the table with a primary key and a NOT NULL name, and closes the
 * pool afterwards.
 */
package com.daltelin.core.dataaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Create, read, update, delete and count rows of PUB.T_Customer through SingleTableDataAccessor.
 */
class SingleTableDataAccessorTest {

    /**
     * One connector serves both the accessor and the DecimalObjectID built in the sequence test.
     */
    private final TestDatabase.Connector connector = new TestDatabase.Connector();
    private final SingleTableDataAccessor accessor = new SingleTableDataAccessor(connector);

    @BeforeEach
    void createTable() throws Exception {
        TestDatabase.setUp("CREATE OR REPLACE TABLE PUB.T_Customer (Customer_ID DECIMAL(60,1) PRIMARY KEY,"
                + " Name VARCHAR(30) NOT NULL, Num INTEGER)");
    }

    @AfterEach
    void closePool() {
        TestDatabase.closePool();
    }

    /**
     * A full row to insert; the id becomes a BigDecimal to fit the DECIMAL column.
     */
    private static Row customer(int id, String name, int num) {
        Row row = new Row("T_Customer");
        row.addColumn("Customer_ID", Types.DECIMAL, new BigDecimal(id));
        row.addColumn("Name", Types.VARCHAR, name);
        row.addColumn("Num", Types.INTEGER, Integer.valueOf(num));
        return row;
    }

    /**
     * A one-column selection row whose type is always VARCHAR, even for the Integer Num value used
     * below.
     */
    private static Row select(String column, Object value) {
        Row row = new Row("T_Customer");
        row.addColumn(column, Types.VARCHAR, value);
        return row;
    }

    @Test
    void createsReadsUpdatesCountsAndDeletesRows() throws Exception {
        accessor.create(Arrays.asList(customer(1, "Alpha", 10), customer(2, "Beta", 20), customer(3, "Albert", 30)));

        Column name = new Column("T_Customer", "Name", Types.VARCHAR);
        name.setAscending(false);
        // "Al*" matches Alpha and Albert, and the descending sort on name puts Alpha first.
        List rows = accessor.read(null, select("Name", "Al*"), new Column[] { name });
        assertEquals(2, rows.size());
        Row first = (Row) rows.get(0);
        assertEquals("Alpha", first.getColumnValue("Name"));
        assertEquals(Integer.valueOf(10), first.getColumnValue("Num"));
        // an *_ID decimal comes back as an object id
        assertEquals(new BigDecimal("1.0"), ((IObjectID) first.getColumnValue("Customer_ID")).getValue());

        Row newValues = new Row("T_Customer");
        newValues.addColumn("Num", Types.INTEGER, Integer.valueOf(99));
        // The selection row comes first, then a row holding only the columns to change; Name and
        // Customer_ID keep their values.
        accessor.update(select("Name", "Beta"), newValues);
        assertEquals(Integer.valueOf(99), ((Row) accessor.read(null, select("Name", "Beta"), null).get(0)).getColumnValue("Num"));

        // A row with no columns selects every row.
        assertEquals(3, accessor.countRows(new Row("T_Customer")));
        // Only Beta has Num 99, so one distinct value comes back.
        assertEquals(1, accessor.readDistinct(new Column[] { new Column("T_Customer", "Num", Types.INTEGER) },
                select("Num", Integer.valueOf(99)), null).size());

        // The wildcard removes Alpha and Albert and leaves Beta.
        accessor.delete(select("Name", "Al*"));
        assertEquals(1, accessor.countRows(new Row("T_Customer")));
    }

    @Test
    void insertOfANewObjectIdTakesItFromTheSequences() throws Exception {
        // The id 0 is replaced on the next line by an unset DecimalObjectID, and the read below
        // shows a set id after the insert.
        Row row = customer(0, "Gamma", 1);
        row.setColumnValue("Customer_ID", new DecimalObjectID(connector));
        accessor.create(Arrays.asList(row));

        Row read = (Row) accessor.read(null, select("Name", "Gamma"), null).get(0);
        assertTrue(((IObjectID) read.getColumnValue("Customer_ID")).isSet());
    }

    @Test
    void failedInsertIsRolledBack() throws Exception {
        // The second row repeats primary key 1, so the batch fails with the message "Insert
        // failed.".
        DataException e = assertThrows(DataException.class,
                () -> accessor.create(Arrays.asList(customer(1, "Alpha", 10), customer(1, "Duplicate", 11))));
        assertEquals("Insert failed.", e.getMessage());
        // the pooled connection the failed insert used serves the next calls
        assertEquals(0, accessor.countRows(new Row("T_Customer")));
        accessor.create(Arrays.asList(customer(2, "Beta", 20)));
        assertEquals(1, accessor.countRows(new Row("T_Customer")));
    }

    @Test
    void schemaGivenWithMapAndConverterIsUsed() throws Exception {
        // The casts select the four-argument constructor; with no map and no converter, only the
        // schema SYSPROGRESS is given.
        SingleTableDataAccessor sys = new SingleTableDataAccessor(connector, (SchemaMapContainer) null,
                (IDataTypeConverter) null, "SYSPROGRESS");
        // Setup always fills SYSCALCTABLE with exactly one row.
        assertEquals(1, sys.countRows(new Row("SYSCALCTABLE")));
    }

    @Test
    void columnOfAnUnsupportedTypeIsRejected() throws Exception {
        // Runs setUp again after createTable, adding a table with a BIGINT column.
        TestDatabase.setUp("CREATE OR REPLACE TABLE PUB.T_Event (Event_Day BIGINT)",
                "INSERT INTO PUB.T_Event VALUES (1)");
        // The empty selection reads every row, so the BIGINT value has to be read; the message
        // ends with the java.sql.Types constant.
        DataException e = assertThrows(DataException.class, () -> accessor.read(null, new Row("T_Event"), null));
        assertEquals("Unsupported data type: " + Types.BIGINT, e.getMessage());
    }
}
