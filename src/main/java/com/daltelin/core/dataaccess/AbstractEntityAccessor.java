package com.daltelin.core.dataaccess;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract implementation of the IEntityAccessor interface
 * 
 * 
 */
public abstract class AbstractEntityAccessor implements IEntityAccessor {

    /**
     * Created lazily. While null, the getters return their defaults without creating a row, and
     * the setters and getCurrentRow create an empty one first.
     */
    private Row currentRow = null;

    /**
     * Set to true only by retrieve after exactly one matching row; clear and delete reset it to
     * false.
     */
    private boolean available = false;

    private final String entityName;

    private final SchemaMapContainer schemaMap;

    /**
     * Constructor.
     */
    protected AbstractEntityAccessor(SchemaMapContainer schemaMap, String entityName) {
        this.entityName = entityName;
        this.schemaMap = schemaMap;
    }

    /**
     * @see com.daltelin.core.dataaccess.IEntityAccessor#isAvailable()
     */
    public boolean isAvailable() {
        return available;
    }

    /**
     * @param available
     */
    protected void setAvailable(boolean available) {
        this.available = available;
    }

    /**
     * @see com.daltelin.core.dataaccess.IEntityAccessor#getEntityName()
     */
    public String getEntityName() {
        return entityName;
    }

    /**
     * @see com.daltelin.core.dataaccess.IEntityAccessor#getSchemaMap()
     */
    public SchemaMapContainer getSchemaMap() {
        return schemaMap;
    }

    /**
     * A null value is stored as an empty string, so after this call getStringValue returns "" and
     * never null. The column is added with data type 0 if it is not in the row yet.
     */
    protected void setStringValue(String attributeName, String columnValue) throws DataException {

        if (currentRow == null) {
            createCurrentRow();
        }

        // Create an empty String if null is passed in
        if (columnValue == null) {
            columnValue = new String("");
        }

        // If the attribute value is already set in the Row,
        // replace it with the new value passed in.
        if (!currentRow.setColumnValue(schemaMap.getColumnMapByEntity(entityName, attributeName).getColumnName(), columnValue)) {

            // Otherwise, add the attribute to the Row with the value passed in.
            currentRow.addColumn(schemaMap.getColumnMapByEntity(entityName, attributeName).getColumnName(), 0,
                    columnValue);
        }
    }

    /**
     * Returns null when no row exists or when the stored value is not a String. Never creates a
     * row.
     */
    protected String getStringValue(String attributeName) throws DataException {

        String value = null;

        if (currentRow != null) {

            Object o = currentRow.getColumnValue(schemaMap.getColumnMapByEntity(entityName, attributeName).getColumnName());
            if (o instanceof String) {
                value = (String) o;
            }
        }

        return value;
    }

    /**
     * A null value is stored as zero, so the getter cannot tell an explicit zero from a null.
     */
    protected void setBigDecimalValue(String attributeName, BigDecimal columnValue) throws DataException {

        if (currentRow == null) {
            createCurrentRow();
        }

        // Use zero if null is passed in
        if (columnValue == null) {
            columnValue = new BigDecimal("0");
        }

        // If the attribute value is already set in the Row,
        // replace it with the new value passed in.
        if (!currentRow.setColumnValue(schemaMap.getColumnMapByEntity(entityName, attributeName).getColumnName(), columnValue)) {

            // Otherwise, add the attribute to the Row with the value passed in.
            currentRow.addColumn(schemaMap.getColumnMapByEntity(entityName, attributeName).getColumnName(), 0,
                    columnValue);
        }
    }

    protected BigDecimal getBigDecimalValue(String attributeName) throws DataException {

        BigDecimal value = null;

        if (currentRow != null) {

            Object o = currentRow.getColumnValue(schemaMap.getColumnMapByEntity(entityName, attributeName).getColumnName());
            if (o instanceof BigDecimal) {
                value = (BigDecimal) o;
            }
        }
        return value;
    }

    protected void setIntegerValue(String attributeName, int columnValue) throws DataException {

        if (currentRow == null) {
            createCurrentRow();
        }

        // If the attribute value is already set in the Row,
        // replace it with the new value passed in.
        if (!currentRow.setColumnValue(schemaMap.getColumnMapByEntity(entityName, attributeName).getColumnName(),
                new Integer(columnValue))) {

            // Otherwise, add the attribute to the Row with the value passed in.
            currentRow.addColumn(schemaMap.getColumnMapByEntity(entityName, attributeName).getColumnName(), 0,
                    new Integer(columnValue));
        }
    }

    /**
     * Returns 0 when no row exists or the value is not an Integer, so 0 also means unset.
     */
    protected int getIntegerValue(String attributeName) throws DataException {

        int value = 0;

        if (currentRow != null) {

            Object o = currentRow.getColumnValue(schemaMap.getColumnMapByEntity(entityName, attributeName).getColumnName());
            if (o instanceof Integer) {
                value = ((Integer) o).intValue();
            }
        }
        return value;
    }

    protected void setBooleanValue(String attributeName, boolean columnValue) throws DataException {

        if (currentRow == null) {
            createCurrentRow();
        }

        // If the attribute value is already set in the Row,
        // replace it with the new value passed in.
        if (!currentRow.setColumnValue(schemaMap.getColumnMapByEntity(entityName, attributeName).getColumnName(), columnValue)) {

            // Otherwise, add the attribute to the Row with the value passed in.
            currentRow.addColumn(schemaMap.getColumnMapByEntity(entityName, attributeName).getColumnName(), 0, Boolean.valueOf(
                    columnValue));
        }
    }

    /**
     * Returns false when no row exists or the value is not a Boolean.
     */
    protected boolean getBooleanValue(String attributeName) throws DataException {

        boolean value = false;

        if (currentRow != null) {

            Object o = currentRow.getColumnValue(schemaMap.getColumnMapByEntity(entityName, attributeName).getColumnName());
            if (o instanceof Boolean) {
                value = ((Boolean) o).booleanValue();
            }
        }
        return value;
    }

    /**
     * A null value is stored as Timestamp(0), the epoch, and not as null.
     */
    protected void setTimestampValue(String attributeName, Timestamp columnValue) throws DataException {

        if (currentRow == null) {
            createCurrentRow();
        }

        // Use the epoch if null is passed in
        if (columnValue == null) {
            columnValue = new Timestamp(0);
        }

        // If the attribute value is already set in the Row,
        // replace it with the new value passed in.
        if (!currentRow.setColumnValue(schemaMap.getColumnMapByEntity(entityName, attributeName).getColumnName(), columnValue)) {

            // Otherwise, add the attribute to the Row with the value passed in.
            currentRow.addColumn(schemaMap.getColumnMapByEntity(entityName, attributeName).getColumnName(), 0,
                    columnValue);
        }
    }

    protected Timestamp getTimestampValue(String attributeName) throws DataException {

        Timestamp value = null;

        if (currentRow != null) {

            Object o = currentRow.getColumnValue(schemaMap.getColumnMapByEntity(entityName, attributeName).getColumnName());
            if (o instanceof Timestamp) {
                value = (Timestamp) o;
            }
        }
        return value;
    }

    /**
     * A null value is replaced by a new DecimalObjectID built on the connection of
     * getDataAccessor(), so the subclass must supply a working accessor before this is called with
     * null.
     */
    protected void setObjectIDValue(String attributeName, IObjectID columnValue) throws DataException {

        if (getCurrentRow() == null) {
            createCurrentRow();
        }

        // Create an empty IObjectID if null is passed in
        if (columnValue == null) {
            columnValue = new DecimalObjectID(getDataAccessor().getConnection());
        }

        // If the attribute value is already set in the Row,
        // replace it with the new value passed in.
        if (!getCurrentRow().setColumnValue(getSchemaMap().getColumnMapByEntity(getEntityName(), attributeName).getColumnName(),
                columnValue)) {

            // Otherwise, add the attribute to the Row with the value passed in.
            getCurrentRow().addColumn(getSchemaMap().getColumnMapByEntity(getEntityName(), attributeName).getColumnName(),
                    0, columnValue);
        }
    }

    protected IObjectID getObjectIDValue(String attributeName) throws DataException {

        IObjectID value = null;

        if (getCurrentRow() != null) {

            Object o = getCurrentRow().getColumnValue(getSchemaMap().getColumnMapByEntity(getEntityName(), attributeName).getColumnName());
            if (o instanceof IObjectID) {
                value = (IObjectID) o;
            }
        }
        return value;
    }

    /**
     * Discards any existing row, including values already set. The table name comes from the
     * entity's row map.
     */
    protected void createCurrentRow() throws DataException {
        currentRow = new Row(schemaMap.getRowMapByEntity(entityName).getTableName());
    }

    protected void setCurrentRow(Row row) {
        currentRow = row;
    }

    /**
     * @see com.daltelin.core.dataaccess.IEntityAccessor#getCurrentRow()
     */
    public Row getCurrentRow() throws DataException {

        // Never returns null. retrieve and countRows use this row as the query template, so an
        // empty row matches with no filter values.
        if (currentRow == null) {
            createCurrentRow();
        }

        return currentRow;
    }

    /**
     * @see com.daltelin.core.dataaccess.IEntityAccessor#retrieve()
     */
    public void retrieve() throws DataException {
        // Get the appropriate DA
        SingleTableDataAccessor da = getDataAccessor();

        // Retrieve the Row
        List rows = da.read(null, getCurrentRow(), null);
        // The current row is the search template, so clear() must come after the read. Clearing
        // first would search with an empty row.
        Iterator iter = rows.iterator();

        clear();

        // With no match the accessor stays cleared and unavailable, and no exception is thrown.
        if (iter.hasNext()) {

            Row row = (Row) iter.next();

            // If there is another row in the result set, then there were more
            // than one match. This is an error situation for the entity API.
            if (iter.hasNext()) {
                // The accessor has already been cleared, so after this exception it is empty and
                // unavailable.
                throw new DuplicatesReturnedDataException("More than one record was found.");
            }

            // Store the result in the current Row, so any get methods will work
            // as expected.
            setCurrentRow(row);
            setAvailable(true);
        }
    }

    /**
     * @see com.daltelin.core.dataaccess.IEntityAccessor#delete()
     */
    public void delete() throws DataException {
        // Get the appropriate DA
        SingleTableDataAccessor da = getDataAccessor();

        Row row = getCurrentRow();

        // Marked unavailable before the delete. If da.delete throws, the row is kept but available
        // stays false.
        setAvailable(false);

        // Delete the Row
        da.delete(row);
        setCurrentRow(null);
    }

    /**
     * @see com.daltelin.core.dataaccess.IEntityAccessor#clear()
     */
    public void clear() {
        // destroy the current Row
        setCurrentRow(null);
        setAvailable(false);
    }

    /**
     * @see com.daltelin.core.dataaccess.IEntityAccessor#countRows()
     */
    public int countRows() throws DataException {
        // Get the appropriate DA
        SingleTableDataAccessor da = getDataAccessor();
        // Counts the rows that match the current row used as a template.
        return da.countRows(getCurrentRow());
    }

    /**
     * Determine if any required data attributes of the entity have not been set and return a list of those attributes; return an empty list if there are none.
     * 
     * @return a List of attribute names that are set to null
     */
    protected List getMandatoryNullAttributes(Row row) throws DataException {
        // Table-ID columns are checked as well as mandatory ones. A column missing from the row
        // counts the same as a null value. Returns map-to attribute names, not column names, and
        // an empty list (never null) when nothing is missing.
        ArrayList nulls = new ArrayList();
        RowMap rowMap = schemaMap.getRowMapByEntity(getEntityName());

        for (Iterator iter = rowMap.getColumnNameIterator(); iter.hasNext();) {

            String colName = (String) iter.next();
            ColumnMap colMap = rowMap.getColumnMapByName(colName);

            if (colMap.isMandatory() || colMap.isTableID()) {
                try {
                    Column col = row.getColumn(colMap.getColumnName());

                    if (col.getColumnValue() == null) {
                        nulls.add(colMap.getMapTo());
                    }
                } catch (ColumnNotFoundDataException e) {
                    nulls.add(colMap.getMapTo());
                }
            }
        }

        return nulls;
    }

    protected void deleteRows(IEntitySetAccessor entitySet) throws DataException {

        // Deletes each retrieved entity one by one. If one delete throws, the earlier deletes stay
        // done.
        List set = entitySet.retrieve();
        Iterator iter = set.iterator();

        while (iter.hasNext()) {
            IEntityAccessor ea = (IEntityAccessor) iter.next();
            ea.delete();
        }
    }

    // Deletes only the rows whose REFERENCE_NAME is not "contains".
    protected void deleteRowsReferencesOnly(IEntitySetAccessor entitySet) throws DataException {

        List set = entitySet.retrieve();
        Iterator iter = set.iterator();

        while (iter.hasNext()) {

            IEntityAccessor entityAccessor = (IEntityAccessor) iter.next();
            // Uses the raw column name REFERENCE_NAME, not a mapped attribute. The comparison with
            // "contains" is case sensitive.
            if (!entityAccessor.getCurrentRow().getColumnValue("REFERENCE_NAME").equals("contains")) {
                entityAccessor.delete();
            }
        }
    }

    /**
     * @see com.daltelin.core.dataaccess.IEntityAccessor#store()
     */
    public abstract void store() throws DataException;

    protected void validateEntityAttributes() throws DataException {

        // Unset table-ID attributes get a new object ID. The other unset attributes are collected
        // and reported together.
        List nullValues = getMandatoryNullAttributes(getCurrentRow());
        if (nullValues != null) {
            StringBuffer fields = null;
            for (int i = 0; i < nullValues.size(); i++) {
                String entity = (String) nullValues.get(i);

                ColumnMap cm = getSchemaMap().getColumnMapByEntity(getEntityName(), entity);
                if (cm.isTableID()) {
                    // Object IDs are assigned before the exception below, so a failed validation
                    // can still leave new IDs in the row.
                    setObjectIDValue(entity, null);
                } else {
                    if (fields == null) {
                        fields = new StringBuffer();
                    } else {
                        fields.append(", ");
                    }

                    fields.append(entity);
                }
            }

            if (fields != null) {
                // Example: missing "name" and "code" gives "Cannot store X. The following
                // attributes have not been specified: name, code".
                throw new MandatoryFieldNotSetDataException("Cannot store " + getEntityName() + ". "
                        + "The following attributes have not been specified: ?".replace("?", fields.toString()), null);
            }
        }

    }

    /**
     * Supplies the data accessor for this entity's table. Each operation calls it again.
     */
    protected abstract SingleTableDataAccessor getDataAccessor();
}
