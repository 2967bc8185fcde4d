/*
 * Holds the name of one table of a dataset parameter, set through the protected field, and prints
 * it indented.
 */
package com.daltelin.core.reflect;

public class DatasetParameterTable {

    protected String name;
    
    protected DatasetParameterTable() {
        
    }
    
    public void print() {
        System.out.println("\t\t\t-----Dataset Parameter Table-----");
        System.out.println("\t\t\tName: " + this.getName());
    }

    public String getName() {
        return this.name;
    }
}
