package com.daltelin.core.dataaccess;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract implementation of the IEntitySetAccessor interface
 * 
 */
public abstract class AbstractEntitySetAccessor implements IEntitySetAccessor {

    /**
     * The underlying Row wrapped by this accessor
     */
    private Row currentRow = null;

    /**
     * Both the entity and its row are captured in the constructor. retrieve uses the captured row,
     * while retrieveDistinct asks the entity for its current row on every call.
     */
    private final IEntityAccessor entity;

    /**
     * Constructor.
     * 
     * @throws DataException
     */
    protected AbstractEntitySetAccessor(IEntityAccessor entity) throws DataException {

        this.entity = entity;
        currentRow = entity.getCurrentRow();
    }

    public IEntityAccessor getEntityAccessor() {
        return entity;
    }

    /**
     * @see com.daltelin.core.dataaccess.IEntitySetAccessor#retrieve()
     */
    public List retrieve() throws DataException {
        // A null order means no ordering columns are passed to the read.
        return retrieve(null);
    }

    /**
     * @see com.daltelin.core.dataaccess.IEntitySetAccessor#retrieve(String[])
     */
    public List retrieve(String[] orderAttributes) throws DataException {
        // Get the appropriate DA
        SingleTableDataAccessor da = getDataAccessor();

        // Convert the unmapped column names to the mapped names
        Column[] order = getMappedColumns(orderAttributes);

        // Retrieve the Row
        List rows = da.read(null, currentRow, order);
        Iterator iter = rows.iterator();

        List entities = new ArrayList();

        // Loop through the Rows and add to the return List
        while (iter.hasNext()) {
            Row row = (Row) iter.next();
            // Each raw row is wrapped by the subclass into its own entity accessor type.
            entities.add(toAccessorRow(row));
        }

        return entities;
    }

    /**
     * @see com.daltelin.core.dataaccess.IEntitySetAccessor#retrieveDistinct(String[])
     */
    public List retrieveDistinct(String[] attributes) throws DataException {
        return retrieveDistinct(attributes, null);
    }

    /**
     * @see com.daltelin.core.dataaccess.IEntitySetAccessor#retrieveDistinct(String[], String[])
     */
    public List retrieveDistinct(String[] attributes, String[] orderAttributes) throws DataException {
        // Get the appropriate DA
        SingleTableDataAccessor da = getDataAccessor();

        // Convert the unmapped column names to the mapped names
        Column[] cols = getMappedColumns(attributes);
        Column[] order = getMappedColumns(orderAttributes);

        // Retrieve the Row
        List rows = da.readDistinct(cols, getEntityAccessor().getCurrentRow(), order);
        Iterator iter = rows.iterator();

        List entities = new ArrayList();

        // Loop through the Rows and add to the return List
        while (iter.hasNext()) {
            Row row = (Row) iter.next();
            entities.add(toAccessorRow(row));
        }

        return entities;
    }

    /**
     * Maps attribute names to column names through the entity's schema map and keeps their order.
     * Data type 0 is used because only the name matters. Null input gives null, and an empty array
     * gives an empty array.
     */
    protected Column[] getMappedColumns(String[] attributes) throws DataException {
        if (attributes == null) {
            return null;
        } else {
            Column[] cols = new Column[attributes.length];

            for (int i = 0; i < attributes.length; i++) {
                ColumnMap cm = getEntityAccessor().getSchemaMap().getColumnMapByEntity(getEntityAccessor().getEntityName(), attributes[i]);
                cols[i] = new Column(cm.getColumnName(), 0);
            }

            return cols;
        }
    }

    /**
     * Instantiate and return a DataAccessor.
     * 
     */
    protected abstract SingleTableDataAccessor getDataAccessor();

    /**
     * Convert the default Row representation to a Row of the entity type supported by this class.
     */
    protected abstract IEntityAccessor toAccessorRow(Row row);
}
