/*
 * Holds the description of an internal procedure or function that belongs to a program. Code in
 * the same package fills the protected fields directly and adds parameters through `addParameter`.
 * The accessors then answer the `IInternalFunction` queries from those stored values.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.metadata.IDataType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Class defining variables and methods of a 
 * Progress4GL Internal Procedure defined within a program 
 *
 */
public class InternalProcedure implements IInternalFunction {
    /**
     * Keeps parameters in the order they were added, and `getParameters` and `print` follow that
     * order.
     */
    protected List<ProcedureParameter> parameters = new ArrayList<ProcedureParameter>();
    protected String name;
    protected PROCEDURE_KIND kind;
    protected IDataType returnType;
    protected boolean ismain;
    protected int extent;
    protected String accessModifier;    

    /**
     * Each constant's display string matches its own constant name.
     */
    public static enum PROCEDURE_KIND {
        PROCEDURE("PROCEDURE"), FUNCTION("FUNCTION");
        private final String name;
        PROCEDURE_KIND(String name) {this.name = name;}
        public String getName() {return this.name;}
    }
    
    /**
     * Constructor
     */
    protected InternalProcedure() {}
    
    /**
     * Adds a parameter to the list
     * @param param Progress parameter defined in the method
     */
    protected void addParameter(ProcedureParameter param){
        parameters.add(param);
    }
    
    @Override
    public IParameter[] getParameters() {
        // Builds a new array on each call, so writing to the returned array does not change the
        // stored list.
        return (IParameter[]) parameters.toArray(new IParameter[parameters.size()]);  
    }
    
    /**
     * Prints the procedure content to standard output
     */
    protected void print() {
        System.out.println("\t----Procedure----");
        System.out.println("\tName: " + name);
        System.out.println("\tReturns: " + returnType);
        System.out.println("\tExtent: " + getExtent());
        System.out.println("\tMethod kind: " + kind);
        Iterator<ProcedureParameter> p = parameters.iterator();
        while (p.hasNext()){
            ProcedureParameter mp = (ProcedureParameter) p.next();
            mp.print();
        }
    }

    /**
     * @return the name
     */
    @Override
    public String getName() {
        return this.name;
    }
    
    @Override
    public IDataType getReturnType() {
        return this.returnType;
    }

    @Override
    public boolean isFunction() {
        // If `kind` was never set it is null, and then `isFunction` and `isProcedure` both return
        // false.
        return PROCEDURE_KIND.FUNCTION.equals(kind);
    }

    @Override
    public boolean isMain() {
        return this.ismain;
    }

    @Override
    public boolean isPrivate() {
        // The match is exact and case-sensitive, and a null modifier counts as not private.
        if ("PRIVATE".equals(getAccessModifier())) {
            return true; 
        } 
        return false; 
    }

    @Override
    public boolean isProcedure() {
        return PROCEDURE_KIND.PROCEDURE.equals(kind);
    }

    @Override
    public int getExtent() {
        return this.extent;
    }
    
    public String getAccessModifier() {
        return this.accessModifier;
    }
    
}
