package com.daltelin.core.metadata;

/**
 *
 * This is Proxy class to hold properties of objects (reference properties).
 */
public class ReferenceProperty  extends OOABLProperty {
  
  /**
   * Defaults to true, so a reference property is no-undo unless setNoUndo(false) is called.
   */
  private boolean isNoUndo = true;

  /**
   * @return boolean notundo property of variable.  
   */
  public boolean isNoUndo() {
    return isNoUndo;
  }
  
  /**
   * Sets the notundo property of variable.
   *
   * @param isNoUndo <tt>true</tt>  
   */
  public void setNoUndo(boolean isNoUndo) {
    this.isNoUndo = isNoUndo;
  }

  
}
