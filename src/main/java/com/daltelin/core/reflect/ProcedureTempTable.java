/*
 * Collects what is known about one temp-table: name, namespace, before-table name, XML node name,
 * access modifier and reference-only flag. It also keeps an ordered list of its fields. Package
 * code fills it through the protected setters and addField, and readers get the values through the
 * public getters.
 */
package com.daltelin.core.reflect;

import java.util.ArrayList;
import java.util.List;

public class ProcedureTempTable {

	private String name; 

	/**
	 * Created empty in the constructor, so it is never null; fields keep the order in which
	 * addField was called, and duplicates are allowed.
	 */
	private List<ProcedureTempTableField> fields;
	private String namespace;
	private boolean referenceOnly;
	private String beforeName;
	private String xmlNodeName;
	private String accessModifier;

	protected ProcedureTempTable(){
		this.fields = new ArrayList<ProcedureTempTableField>();
	}

	public String getName(){
		return this.name;
	}

	protected void addField(ProcedureTempTableField field){
		this.fields.add(field);
	}

	/**
	 * Builds a new array on every call, so changing the returned array does not change the table's
	 * own field list.
	 */
	public ProcedureTempTableField[] getFields(){
		return this.fields.toArray(new ProcedureTempTableField[this.fields.size()]);
	}

	public String getNamespace() {
		return namespace;
	}
	
	/**
	 * Prints the table and then each field in insertion order; the access modifier and
	 * before-table name are not printed.
	 */
	protected void print(){
		System.out.println("		---- temp table -------");
		System.out.println("		Name: " + this.getName());
		System.out.println("		Namespace: " + this.getNamespace());
		System.out.println("		-------- temp table fields -------");
		for(ProcedureTempTableField field : this.fields){
			field.print();
		}
	}

	protected void setNamespace(String namespace) {
	  this.namespace = namespace;
	}
	
	protected void setName(String name){
		this.name = name;
	}
	
	protected void setAccessType(String type){
		this.accessModifier = type;
	}
	
	protected void setBeforeTableName(String beforeName){
		this.beforeName = beforeName;
	}

	public String getBeforeTablerName(){
		return this.beforeName;
	}

	protected void setReferenceOnly(boolean referenceOnly){
		this.referenceOnly = referenceOnly;
	}

	public boolean isReferenceOnly(){
		return this.referenceOnly;
	}

	public void setXMLNodeName(String xmlNodeName) {
		this.xmlNodeName = xmlNodeName;
	}

	public String getXMLNodeName() {
		return this.xmlNodeName;
	}
	
	public String getAccessModifier(){
		return this.accessModifier;
	}

}
