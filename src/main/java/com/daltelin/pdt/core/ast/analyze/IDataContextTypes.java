package com.daltelin.pdt.core.ast.analyze;

/**
 * These codes are stored in the DataContext type, subType and sourceType fields and compared by
 * value in equals and hashCode, so every code must stay distinct. DC_INVALID is 0, which is also
 * the default for those fields. Most codes are multiples of ten, and a few variants sit just above
 * their base, e.g. DC_FIELD_ONLY 11 after DC_FIELD 10, and DC_DEFINED_QUERY 101 and
 * DC_OPENED_QUERY 102 after DC_QUERY 100.
 */
public interface IDataContextTypes {

	/**
	 * This is for invalid data type and subtype
	 */
	public static final int DC_INVALID = 0;

	/**
	 * This is for field
	 */
	public static final int DC_FIELD = 10;
	
	/**
	 * This is for field only
	 */
	public static final int DC_FIELD_ONLY = 11;	

	/**
	 * Field break by
	 */
	public static final int DC_BREAKBY_FIELD = 20;
	
	/**
	 * Fields in prompt-for statements
	 */
	public static final int DC_PROMPTED_FIELD = 30;

	/**
	 * This is for database
	 */
	public static final int DC_DATABASE = 40;
	
	/**
	 * This is for table
	 */
	public static final int DC_TABLE = 50;
	
	/**
	 * Prompted tables in a prompt-for
	 */
	public static final int DC_PROMPTED_TABLE = 60;
	
	/**
	 * This is for Variable
	 */
	public static final int DC_VARIABLE = 70;
	
	/**
	 * This is for Frame
	 */
	public static final int DC_FRAME = 80;
	
	/**
	 * This is for Widgetpool
	 */
	public static final int DC_WIDGETPOOL = 90;
	
	/**
	 * This is for Query
	 */
	public static final int DC_QUERY = 100;    	
	
    /**
     * This is for Query
     */
    public static final int DC_DEFINED_QUERY = 101;
    
    /**
     * This is for Query
     */
    public static final int DC_OPENED_QUERY = 102;
	
	/**
	 * This is for Browse
	 */
	public static final int DC_BROWSE = 110;
    
    /**
     * This is for Browse
     */
    public static final int DC_DEFINED_BROWSE = 120;
    /**
     * This is for created Browse
     */
    public static final int DC_CREATED_BROWSE = 130;
	
	/**
	 * This is for DataSet
	 */
	public static final int DC_DATASET = 140;
    
    /**
     * This is for DataSet
     */
    public static final int DC_DEFINED_DATASET = 150;
    /**
     * This is for DataSet
     */
    public static final int DC_CREATED_DATASET = 160;
	
	/**
	 * This is for tables for indices.
	 */
	public static final int DC_TABLE_FORINDEX = 170;
	
	/**
	 * This is for table for a find/find best/find first/find last etc.
	 */
	public static final int DC_SOURCE_FIND = 180;
    
	/**
	 * This is for table for a create.
	 */
	public static final int DC_SOURCE_CREATE = 181;
	
	/**
	 * This is for procedures
	 */
	public static final int DC_PROCEDURE = 190;
    
	/**
	 * This is for userdefined class name
	 */
	public static final int DC_SELF_CLASS = 200;	
    
	/**
	 * This is for ProgramName
	 */
	public static final int DC_PROGRAM_NAME = 210;
    
	/**
	 * This is for Database names
	 */
	public static final int DC_DB_NAME = 220;
    
	/**
	 * This is for Widget
	 */
	public static final int DC_WIDGET = 230;
    
	/**
	 * This is for Event
	 */
	public static final int DC_EVENT = 240;
    
	/**
	 * This is for Error
	 */
	public static final int DC_ERROR = 250;
    
	/**
	 * This is for Field
	 */
	public static final int DC_SELF_FIELD = 260;
    
	/**
	 * This is for Index
	 */
	public static final int DC_INDEX = 270;
    
	/**
	 * This is for Delegate class name
	 */
	public static final int DC_DELEGATE_CLASS = 280;
    
	/**
	 * This is for Procedure filename
	 */
	public static final int DC_PROCEDURE_FILE = 290;	
	
	/**
	 * This is for list-event statement
	 */
	public static final int DC_LIST_EVENT = 300;				
}
