/*
 * A procedure parameter of buffer kind that carries the name of its table and prints it after the
 * inherited details.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.metadata.ParameterType;

public class BufferParameter extends ProcedureParameter{

    protected String forTable;

    public String getForTable() {
        return this.forTable;
    }

    @Override
    public void print() {
        super.print();
        System.out.println("\t\tFor table: " + this.getForTable());
    }    

    @Override
    public ParameterType getParameterType() {
        return ParameterType.BUFFER;
    }    
}
