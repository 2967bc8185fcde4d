/*
 * A code container for procedures that adds an internal flag, internal procedures, functions and
 * parameters.
 */
package com.daltelin.core.metadata;

public interface IProcedureInfo extends ICodeContainerInfo {
    
    public boolean isInternal();
    
    public IProcedureInfo[] getInternalProcedures();
    
    public IFunctionInfo[] getFunctions();
    
    public IParameterInfo[] getParameters();

}
