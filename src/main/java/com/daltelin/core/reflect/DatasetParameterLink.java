/*
 * Describes one link between a parent and a child buffer of a dataset parameter: its name, an
 * integer flag and two field lists filled in call order by addParentField and addChildField. The
 * getters return the buffer names as stored and join each field list into one comma-separated
 * string, which print shows.
 */
package com.daltelin.core.reflect;

import java.util.ArrayList;
import java.util.List;

public class DatasetParameterLink {

    protected String name;
    protected int flag;
    protected String parentName;
    protected String childName;

    private List<String> parentFieldList = new ArrayList<String>();
    private List<String> childFieldList = new ArrayList<String>();

    protected DatasetParameterLink() {
    }

    protected void addParentField(String parentField) {
        this.parentFieldList.add(parentField);
    }

    protected void addChildField(String childField) {
        this.childFieldList.add(childField);
    }

    public void print() {
        System.out.println("\t\t\t-----Dataset Parameter Link-----");
        System.out.println("\t\t\tLink name: " + this.getName());
        System.out.println("\t\t\tFlag: " + this.getFlag());

        System.out.println("\t\t\tParent Buffer Name: " + this.getParentBufferName());
        System.out.println("\t\t\tParent Fields: " + this.getParentFields());
        
        System.out.println("\t\t\tChild Buffer Name: " + this.getChildBufferName());
        System.out.println("\t\t\tChild Fields: " + this.getChildFields());

        System.out.println();
    }

    public String getChildBufferName() {
        return this.childName;
    }

    public String getParentBufferName() {
        return this.parentName;
    }

    public String getChildFields() {
        // Example: fields "id" and "code" give "id,code", and an empty list gives "". A comma is
        // added only once something has been appended, so an empty first field adds no separator
        // before the next.
        StringBuilder sb = new StringBuilder();
        for (String field: childFieldList) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(field);
        }
        return sb.toString();
    }

    public String getParentFields() {
        StringBuilder sb = new StringBuilder();
        // Same joining as getChildFields, applied to the parent list.
        for (String field: parentFieldList) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(field);
        }
        return sb.toString();
    }

    public int getFlag() {
        return this.flag;
    }

    /**
     * Private, so the link name is only visible through print's output.
     */
    private String getName() {
        return this.name;
    }

}
