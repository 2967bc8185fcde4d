package com.daltelin.core.dataaccess;

/**
 * Type Converter interface. This interface allows conversion between data source / DBMS types and corresponding Java types.
 */
public interface IDataTypeConverter {

	/**
	 * @return Array of type mappings from data source to JAVA representation
	 */
	public int[] typesDataSourceToJava();

	/**
	 * Convert a data source type into a corresponding JAVA type. For example
	 * data source varchar(10) becomes java.lang.String.
	 * 
	 * @param dataSourceColumn column containing the value to be converted
	 * @return Object    Return data source result object in Java form
	 */
	public Object convertDataSourceToJava (Column dataSourceColumn);

	/**
	 * Conversion method to JAVA to datasource representation.
	 * @param javaValue JAVA value to be converted
	 * @return Object data source representation of the java value  
	 */
	public Object convertJavaToDataSource(Object javaValue); 

}
