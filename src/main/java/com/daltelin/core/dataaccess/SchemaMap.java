/*
 * Indexes a schema's RowMaps by table name and by map-to name, upper-casing keys on insert and
 * lookup so both ignore case. A null name returns null, and an unknown one throws
 * RowMapNotFoundDataException.
 */
package com.daltelin.core.dataaccess;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SchemaMap {
    private final String schemaName;
    
    /**
     * getRowNameMap returns this live map and setRowNameMap replaces it, leaving rowMapToMap
     * unchanged; lookups expect its keys to be upper-cased.
     */
    private HashMap rowNameMap = new HashMap();
    private Map rowMapToMap = new HashMap();
   
    public SchemaMap(String schemaName) {
        this.schemaName = schemaName;
    }
    
    /**
     * A RowMap sharing a table name or map-to name with an earlier one replaces it in that index.
     */
    public void addRowMap(RowMap rowMap) {
        rowNameMap.put(rowMap.getTableName().toUpperCase(), rowMap);
        rowMapToMap.put(rowMap.getMapTo().toUpperCase(), rowMap);
    }
    
    public RowMap getRowMapByName(String rowName) throws RowMapNotFoundDataException {
        if (rowName == null) {
            return null;
        }
        if (rowNameMap.containsKey(rowName.toUpperCase())) {
            return (RowMap) rowNameMap.get(rowName.toUpperCase());
        } else {
            throw new RowMapNotFoundDataException("Row " + rowName + 
                    " not found in schema " + this.getSchemaName());
        }
    }
    
    public RowMap getRowMapByMapTo(String mapTo) throws RowMapNotFoundDataException {
        if (mapTo == null) {
            return null;
        }
        if (rowMapToMap.containsKey(mapTo.toUpperCase())) {
            return (RowMap) rowMapToMap.get(mapTo.toUpperCase());
        } else {
            throw new RowMapNotFoundDataException("Entity " + mapTo + 
                    " not found in schema " + this.getSchemaName());
        }
    }
    
    /**
     * Both iterators yield upper-cased keys, not RowMaps.
     */
    public Iterator getRowMapToIterator() {
        return rowMapToMap.keySet().iterator();
    }
    
    public Iterator getRowNameIterator() {
        return rowNameMap.keySet().iterator();
    }
    
    public HashMap getRowNameMap() {
        return this.rowNameMap; 
    }
    
    public void setRowNameMap(HashMap rowNameMap) {
        this.rowNameMap = rowNameMap;
    }
    
    public String getSchemaName() {
        return this.schemaName;
    }
}
