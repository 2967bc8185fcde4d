/*
 * Runs queries over PUB.T_Customer and PUB.T_Order through MultiTableDataAccessor. The tests cover
 * an explicit JoinCriteria, a plain select that reads SQL NULLs, and parenthesised criteria joined
 * by an outer conjunction, checked both as generated SQL text and by row count. Setup recreates
 * both tables with two customers and three orders, one of which has a NULL quantity. The pool is
 * closed after each test.
 */
package com.daltelin.core.dataaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Queries across PUB.T_Customer and PUB.T_Order through MultiTableDataAccessor.
 */
class MultiTableDataAccessorTest {

    /**
     * Created anew for each test instance; the columns name tables without the PUB schema.
     */
    private final MultiTableDataAccessor accessor = new MultiTableDataAccessor(new TestDatabase.Connector());
    private final Column customerName = new Column("T_Customer", "Name", Types.VARCHAR);
    private final Column item = new Column("T_Order", "Item", Types.VARCHAR);

    @BeforeEach
    void createTables() throws Exception {
        // Alpha owns Apple (quantity 3) and Pear (quantity NULL); Beta owns Plum (quantity 5).
        TestDatabase.setUp("CREATE OR REPLACE TABLE PUB.T_Customer (Customer_ID DECIMAL(60,1), Name VARCHAR(30))",
                "CREATE OR REPLACE TABLE PUB.T_Order (Order_ID DECIMAL(60,1), Customer_ID DECIMAL(60,1), Item VARCHAR(30),"
                        + " Quantity INTEGER)",
                "INSERT INTO PUB.T_Customer VALUES (1, 'Alpha'), (2, 'Beta')",
                "INSERT INTO PUB.T_Order VALUES (10, 1, 'Apple', 3), (11, 1, 'Pear', NULL), (12, 2, 'Plum', 5)");
    }

    @AfterEach
    void closePool() {
        TestDatabase.closePool();
    }

    @Test
    void joinsTablesOnCriteria() throws Exception {
        // RIGHT_OPER_TYPE_OBJECT_NAME makes the right operand a column, so this compares two
        // columns instead of binding a value.
        Criteria on = new Criteria(new Column("T_Customer", "Customer_ID", Types.DECIMAL),
                Criteria.RIGHT_OPER_TYPE_OBJECT_NAME, new Column("T_Order", "Customer_ID", Types.DECIMAL));
        // The join names both tables with their schema and carries the on condition.
        JoinCriteria join = new JoinCriteria("PUB.T_Customer", "PUB.T_Order", new Criteria[] { on });
        Criteria where = new Criteria(customerName, "Alpha");

        // Arguments are the selected columns, the where criteria, the join and the sort columns;
        // sorting by Item puts Apple before Pear.
        List rows = accessor.resolveQuery(new Column[] { customerName, item }, new Criteria[] { where }, join,
                new Column[] { item });
        assertEquals(2, rows.size());
        assertEquals("Apple", ((Row) rows.get(0)).getColumnValue("Item"));
        assertEquals("Pear", ((Row) rows.get(1)).getColumnValue("Item"));
    }

    @Test
    void readsNullColumnValuesAsNull() throws Exception {
        Column quantity = new Column("T_Order", "Quantity", Types.INTEGER);

        List<List<Object>> read = new ArrayList<>();
        // Null criteria and the cast null String[] select the overload without a join; all three
        // orders come back sorted by item.
        for (Object row : accessor.resolveQuery(new Column[] { item, quantity }, null, (String[]) null, new Column[] { item }))
            read.add(Arrays.asList(((Row) row).getColumnValue("Item"), ((Row) row).getColumnValue("Quantity")));
        // Pear's NULL quantity reads as null, not 0, while the other quantities read as Integer.
        assertEquals(Arrays.asList(Arrays.asList("Apple", 3), Arrays.asList("Pear", null), Arrays.asList("Plum", 5)), read);
    }

    @Test
    void groupsCriteriaInParentheses() throws Exception {
        Criteria apple = new Criteria(item, "Apple");
        // The group opens before apple and closes after plum, keeping the OR apart from the join
        // condition.
        apple.addOpenOuterParen();
        Criteria plum = new Criteria(Criteria.CONJUNCT_OR, item, "Plum");
        plum.addCloseOuterParen();
        Criteria joined = new Criteria(new Column("T_Customer", "Customer_ID", Types.DECIMAL),
                Criteria.RIGHT_OPER_TYPE_OBJECT_NAME, new Column("T_Order", "Customer_ID", Types.DECIMAL));
        // AND links the joined criterion to the group in front of it.
        joined.setOuterConjunction(Criteria.CONJUNCT_AND);
        Criteria[] criteria = { apple, plum, joined };
        Column[] columns = { customerName };

        // The expected text keeps the accessor's exact spacing; both values are bound as ?
        // parameters, and both tables appear in the FROM list.
        assertEquals("SELECT T_Customer.Name FROM PUB.T_Customer, PUB.T_Order  WHERE ( T_Order.Item = ? "
                + " OR T_Order.Item = ?) AND  T_Customer.Customer_ID = T_Order.Customer_ID  ",
                accessor.showQueryString(columns, criteria, (String[]) null, null));
        // Apple and Plum each pair with their customer, giving 2 rows.
        assertEquals(2, accessor.resolveQuery(columns, criteria, (String[]) null, new Column[] { customerName }).size());
    }
}
