package com.daltelin.core.metadata;

/**
 * Factory design pattern.
 * This factory use to create metadata for property declared in
 * .cls file.
 */
public class PropertyFactory {

  /**
   * @return ReferenceProperty, this is proxy metadata of variable. 
   */
  public static ReferenceProperty createReferenceProperty() {
    return new ReferenceProperty();
  }
  
  /**
   * @return DataTypeProperty, this is proxy metadata of variable. 
   */
  public static DataTypeProperty createDataTypeProperty() {
    return new DataTypeProperty();
  }

}
