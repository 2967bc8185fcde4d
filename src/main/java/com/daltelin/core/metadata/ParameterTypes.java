package com.daltelin.core.metadata;

/**
 * This is Proxy class to hold parameter types of methods. The parameter type
 * would be method, variable, temp-table etc.
 */
public class ParameterTypes {

  /**
   * Elements methods
   */
  public static final int ELEMENT_METHOD = 1;

  /**
   * Elements variables
   */
  public static final int ELEMENT_VARIABLE = 2;

  /**
   * Elements temp table
   */
  public static final int ELEMENT_TEMP_TABLE = 3;

  /**
   * Elements buffers
   */
  public static final int ELEMENT_BUFFER = 4;

  /**
   * Elements query
   */
  public static final int ELEMENT_QUERY = 5;

  /**
   * Elements dataset
   */
  public static final int ELEMENT_DATASET = 6;

  /**
   * Elements data source
   */
  public static final int ELEMENT_DATA_SOURCE = 7;

  /**
   * Elements form
   */
  public static final int ELEMENT_FORM = 8;

  /**
   * Elements browse
   */
  public static final int ELEMENT_BROWSE = 9;

  /**
   * Elements property
   */
  public static final int ELEMENT_PROPERTY = 10;

  /**
   * Element event
   */
  public static final int ELEMENT_EVENT = 11;

  /** Elements method having generic (that is "T") parameters */
  public static final int ELEMENT_GENERIC_METHOD = 12;

  /**
   * Element for Parameters type - Data
   */
  public static final int ELEMENT_DATA = 101;

  /**
   * Element for Parameters type - Variable Property
   */
  public static final int ELEMENT_VAR_PROP = 102;

  /**
   * Element for Parameters type - Buffer Temp Table
   */
  public static final int ELEMENT_BUFFER_TEMP_TABLE = 103;

  /**
   * Input parameter
   */
  public static final int MODE_INPUT = 6028;

  /**
   * Output parameter
   */
  public static final int MODE_OUTPUT = 6049;

  /**
   * Input/Output parameter
   */
  public static final int MODE_INPUT_OUTPUT = 6110;

  /**
   * Buffer parameter
   */
  public static final int MODE_BUFFER = 1070;

  /**
   * Appends the records received from another program into the temp-table
   */
  public static final int TTPARM_APPEND = 0x01;

  /**
   * Indicates that the calling program will establish link from the new temp
   * table to another physical temp-table
   */
  public static final int TTPARM_HDL = 0x02;

  /** Primary index of the temp-table is used for binding */
  public static final int TTPARM_BIND = 0x04;

  /**
   * Parameter in method signature is a generic type
   */
  public static final int PARAM_ISGENERIC = 0x20;
}
