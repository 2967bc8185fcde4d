/*
 * Holds the mapping of one table column to an entity attribute, read once from an XML element's
 * attributes. AbstractEntityAccessor uses getColumnName to find the Row column for an attribute,
 * and getMandatoryNullAttributes reports getMapTo for mandatory or table-id columns that are null.
 */
package com.daltelin.core.dataaccess;

import org.w3c.dom.NamedNodeMap;

public class ColumnMap {

    private final String columnName;
    private final String mapTo;
    private final String jdbcType;
    private final String javaType;
    private final boolean mandatory;
    private final boolean tableID;
    private final String label;

    public ColumnMap(NamedNodeMap attrList) {
        // The name, map-to, jdbc-type and type attributes are required: getNamedItem returns null
        // when one is absent, so the constructor throws NullPointerException.
        columnName = attrList.getNamedItem("name").getNodeValue();
        mapTo = attrList.getNamedItem("map-to").getNodeValue();
        jdbcType = attrList.getNamedItem("jdbc-type").getNodeValue();
        javaType = attrList.getNamedItem("type").getNodeValue();

        if (attrList.getNamedItem("mandatory") != null) {
            // Any value other than true, in any letter case, gives false; an absent attribute also
            // gives false.
            mandatory = attrList.getNamedItem("mandatory").getNodeValue().equalsIgnoreCase("true");
        } else {
            mandatory = false;
        }

        if (attrList.getNamedItem("table-id") != null) {
            tableID = attrList.getNamedItem("table-id").getNodeValue().equalsIgnoreCase("true");
        } else {
            tableID = false;
        }

        if (attrList.getNamedItem("label") != null) {
            label = attrList.getNamedItem("label").getNodeValue();
        } else {
            // Without a label attribute the label falls back to the map-to name.
            label = mapTo;
        }

    }

    public String getColumnName() {
        return columnName;
    }

    public String getJavaType() {
        return javaType;
    }

    public String getJdbcType() {
        return jdbcType;
    }

    public String getLabel() {
        return label;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public String getMapTo() {
        return mapTo;
    }

    public boolean isTableID() {
        return tableID;
    }
}
