/*
 * Holds the parsed description of a dataset parameter: its tables and links in insertion order,
 * plus namespace, XML node name, prefix, access modifier and a flag string. The lists start empty
 * and grow through addTable and addLink, or through the live list from getTables. The string
 * fields are protected, so same-package or subclass code assigns them, and they are null
 * otherwise. print shows the namespace details, then each table, then each link, after the
 * inherited output.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.metadata.ParameterType;

import java.util.ArrayList;
import java.util.List;

public class DatasetParameter extends ProcedureParameter {

    private List<DatasetParameterTable> tables = new ArrayList<DatasetParameterTable>();
    private List<DatasetParameterLink> links = new ArrayList<DatasetParameterLink>();

    protected String namespaceURI;
    protected String xmlNodeName;
    protected String namespacePrefix;
    protected String accessModifier;
    protected String flag;

    protected DatasetParameter() {        
    }

    protected void addTable(DatasetParameterTable table) {
        this.tables.add(table);
    }

    protected void addLink(DatasetParameterLink link) {
        this.links.add(link);
    }

    /**
     * Returns the live list, so changes made through it show up in this object, unlike
     * getDatasetParameterTables, which builds a new array.
     */
    protected List<DatasetParameterTable> getTables() {
        return this.tables;
    }

    @Override
    public void print() {
        super.print();
        System.out.println("\t\t\tNamespace URI: " + this.getNamespaceURI());
        System.out.println("\t\t\tNamespace prefix: " + this.getNamespacePrefix());

        System.out.println("\t\t-----Dataset Parameter Tables-----");
        for (DatasetParameterTable table: tables) {
            table.print();
        }

        System.out.println("\t\t-----Dataset Parameter Links-----");
        for (DatasetParameterLink link: links) {
            link.print();
        }
    }

    public DatasetParameterTable[] getDatasetParameterTables() {
        return tables.toArray(new DatasetParameterTable[tables.size()]);
    }

    public DatasetParameterLink[] getDatasetParameterLinks() {
        return links.toArray(new DatasetParameterLink[links.size()]);
    }

    public String getNamespacePrefix() {
        return this.namespacePrefix;
    }

    public String getNamespaceURI() {
        return this.namespaceURI;
    }

    public String getXMLNodeName() {
        return this.xmlNodeName;
    }

    @Override
    public ParameterType getParameterType() {
        return ParameterType.DATASET;
    }

    public String getAccessModifier() {
        return this.accessModifier;
    }

    public String getFlag() {
        return this.flag;
    }
}
