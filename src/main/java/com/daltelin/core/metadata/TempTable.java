/*
 * Collects a temp-table's name, before-table name, declared field and index counts, mode and
 * static flag, plus the Field and Index objects added to it. The two sets are created on the first
 * add, and the getters return new arrays, which are empty when nothing was added. The count
 * setters keep only positive values and the name setters keep only non-blank strings, so a
 * rejected input leaves the earlier value in place.
 */
package com.daltelin.core.metadata;

import java.util.HashSet;
import java.util.Set;

/**
 *This is Proxy class to hold TempTable related data
 *which is encountered while static class analysis.
 */
public class TempTable {

  private String name;
  private String beforeTableName;
  private int fieldCount;
  private int indexCount;
  /**
   * Raw HashSets, so entries equal by their own equals are kept once, and the returned arrays
   * follow hash iteration order rather than the order they were added.
   */
  private Set fields;
  private Set indexes;
  private int mode = 0;   
  private boolean isStatic = false;
  
  
  final public Index[] getIndexes() {
    if (indexes != null) {
      return (Index[])indexes.toArray(new Index[indexes.size()]);        
    }
    return new Index[0];
  }

  final public void addIndex(Index index) {
    if (index != null) {
      if (indexes == null) {
        indexes = new HashSet();
      }
      indexes.add(index);
    }
  }

  final public Field[] getFields() {
    if (fields != null) {
      return (Field[])fields.toArray(new Field[fields.size()]);        
    }
    return new Field[0];
  }

  final public void addField(Field field) {
    if (field != null) {
      if (fields == null) {
        fields = new HashSet();
      }
      fields.add(field);
    }
  }

  final public String getBeforeTableName() {
    return beforeTableName != null ? beforeTableName : "";
  }

  final public void setBeforeTableName(String name) {
    if(validate(name)){
      beforeTableName = name; 
    }
   
  }
  
  final public int getFieldCount(){
    return fieldCount;
  }
 
  /**
   * Zero or negative counts are ignored, so a count stays 0 until a positive value arrives;
   * neither count is tied to how many fields or indexes were added.
   */
  final public void setFieldCount(int count){
    if(count > 0){
      this.fieldCount = count;
    }
   
  }
  final public int getIndexCount(){
    return indexCount;
  }
 
  final public void setIndexCount(int count){
    if(count > 0){
      this.indexCount = count;
    }
    
  }
  
  final public String getName() {
    return name != null ? name : "";
  }

  
  final public void setName(String name) {
    if(validate(name))
      this.name = name;    
  }

  /**
   * Passes only when the string is non-null and has at least one character other than whitespace.
   */
  private boolean validate(String content){
    if((content != null) && !(("").equals(content.trim()))){
      return true;
    }else{
      return false;
    }
  }

 

  final public int getMode() {
    return mode;
  }

  final public void setMode(int m) {
    mode = m;
  }

  
    
  public boolean isStatic() {
    return isStatic;
  }

  
  public void setStatic(boolean isStatic) {
    this.isStatic = isStatic;
  }


  @Override
  public String toString() {
    return getName();
  }
}
