/*
 * Declares a test that accepts or rejects a type and gives an error message.
 */
package com.daltelin.core.metadata.search;

import com.daltelin.core.metadata.ITypeInfo;

public interface ITypeFilter {

  public boolean accept(ITypeInfo typeInfo);
  public String errorMessage(ITypeInfo typeInfo);
  
}
