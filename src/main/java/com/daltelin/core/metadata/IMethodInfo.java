/*
 * Extends member info with override, overload, constructor and implicit flags, plus parameters and
 * return type.
 */
package com.daltelin.core.metadata;

public interface IMethodInfo extends IMemberInfo {
    
    public boolean isOverride();
    
    public boolean isOverload();
    
    public boolean isConstructor();
    
    boolean isImplicit();


    public IParameterInfo[] getParameters();
    
    public IReturnValueInfo getReturnType();

}
