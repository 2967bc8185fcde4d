/*
 * Plain holder for one temp-table field, with its fields assigned directly by code in the same
 * package.
 */
package com.daltelin.core.reflect;

public class ProcedureTempTableField {

	protected String name;
	protected String dataType;
	protected int extent;
	protected int userOrder;
	protected int xmlMapping;
	/**
	 * Can be set through setXMLNodeName, but no getter reads it back.
	 */
	private String xmlNodeName;
	protected String initialValue;
	protected String displayFormat;

	/**
	 * Prints name, type, extent, XML mapping and initial value; the display format is not
	 * included.
	 */
	protected void print(){
		System.out.println("			------ temp table field -------");
		System.out.println("			Name: " + this.getName());
		System.out.println("			Data type: " + this.getDataType());
		System.out.println("			Extent: " + this.getExtent());
		System.out.println("			XML mapping type: " + this.getXMLMappingType());
		System.out.println("			get Initial value: " + this.getInitialValue());
	}

	/**
	 * Returns the raw integer mapping code as stored, without interpreting it.
	 */
	public int getXMLMappingType(){
		return this.xmlMapping;
	}

	public int getExtent(){
		return this.extent;
	}

	public String getDataType(){
		return this.dataType;
	}

	public String getName(){
		return this.name;
	}

	public void setXMLNodeName(String xmlNodeName) {
		this.xmlNodeName = xmlNodeName;
	}

	public String getInitialValue(){
		return this.initialValue;
	}

	public String getDisplayFormat(){
		return this.displayFormat;
	}


}
