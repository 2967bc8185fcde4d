/*
 * Describes one table's mapping, read from the name and map-to attributes of a DOM node, both of
 * which must be present. It indexes its ColumnMaps by column name and by map-to name. Keys are
 * upper-cased on insert and lookup, so both lookups ignore case.
 */
package com.daltelin.core.dataaccess;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;

public class RowMap {
    private final String tableName;
    private final String mapTo;
    
    private Map columnNameMap = new HashMap();
    private Map columnMapToMap = new HashMap();
   
    public RowMap(NamedNodeMap attrList) {
        tableName = attrList.getNamedItem("name").getNodeValue();
        mapTo = attrList.getNamedItem("map-to").getNodeValue();
    }
    
    public String getMapTo() {
        return mapTo;
    }
    
    public String getTableName() {
        return tableName;
    }
    
    /**
     * A later ColumnMap with the same column name or map-to name replaces the earlier one in that
     * index.
     */
    public void addColumnMap(ColumnMap columnMap) {
        columnNameMap.put(columnMap.getColumnName().toUpperCase(), columnMap);
        columnMapToMap.put(columnMap.getMapTo().toUpperCase(), columnMap);
    }
    
    /**
     * A null name gives null while an unknown one throws, so callers must handle both outcomes.
     */
    public ColumnMap getColumnMapByName(String columnName) throws ColumnMapNotFoundDataException {
        if (columnName == null) {
            return null;
        }
        if (columnNameMap.containsKey(columnName.toUpperCase())) {
            return (ColumnMap) columnNameMap.get(columnName.toUpperCase());
        } else {
            throw new ColumnMapNotFoundDataException("Column " + columnName + 
                    " not found in row " + this.getTableName());
        }
    }
    
    public ColumnMap getColumnMapByMapTo(String mapTo) throws ColumnMapNotFoundDataException {
        if (mapTo == null) {
            return null;
        }
        if (columnMapToMap.containsKey(mapTo.toUpperCase())) {
            return (ColumnMap) columnMapToMap.get(mapTo.toUpperCase());
        } else {
            throw new ColumnMapNotFoundDataException("Attribute " + mapTo + 
                    " not found on entity " + this.getMapTo());
        }
    }
    
    /**
     * Yields the upper-cased keys, not the ColumnMaps.
     */
    public Iterator getColumnMapToIterator() {
        return columnMapToMap.keySet().iterator();
    }
    
    public Iterator getColumnNameIterator() {
        return columnNameMap.keySet().iterator();
    }
}
