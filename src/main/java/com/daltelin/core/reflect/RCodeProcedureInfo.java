/*
 * Exposes procedure-level details of one rcode block: program parameters come from its IVS
 * segment, and internal procedures and functions are gathered from its action code segments. Both
 * gathering methods walk the segments in order, skip null segments and null arrays, and flatten
 * the rest into one array, so rcode with none yields an empty array rather than null. print writes
 * parameters, then procedures, then functions to standard output.
 */
package com.daltelin.core.reflect;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RCodeProcedureInfo {

    private final RCodeBlock rcodeBlock;

    /**
     * The block is only stored here; nothing is read until a getter delegates to it, so a null
     * block fails on first use.
     */
    public RCodeProcedureInfo(RCodeBlock rcodeBlock) {
        this.rcodeBlock = rcodeBlock;
    }

    public ReceiveParameterDescriptor[] getProgramParameters() throws RCodeReadException,
            IOException {
        return rcodeBlock.getIVSSegment().getParameters();
    }

    public IInternalProcedure[] getInternalProcedures() throws RCodeReadException, IOException {
        ActionCodeSegment[] actionSegments = rcodeBlock.getActionCodeSegments();

        List<IntProcedure> procedures = new ArrayList<IntProcedure>();

        for(ActionCodeSegment actionCodeSegment : actionSegments) {
            if(actionCodeSegment != null) {
                IntProcedure[] internalProcedures = actionCodeSegment.getInternalProcedures();
                if(internalProcedures != null)
                    for(IntProcedure intProcedure : internalProcedures) {
                        procedures.add(intProcedure);
                    }
            }
        }

        // Results keep segment order, then each segment's own order, with no duplicate removal.
        return procedures.toArray(new IntProcedure[procedures.size()]);
    }
    
    public IInternalFunction[] getInternalFunctions() throws RCodeReadException, IOException{
        ActionCodeSegment[] actionSegments = rcodeBlock.getActionCodeSegments();

        // Functions are held as IntProcedure objects like procedures, so the resulting array is
        // returned directly as IInternalFunction[].
        List<IntProcedure> functions = new ArrayList<IntProcedure>();

        for (ActionCodeSegment actionCodeSegment : actionSegments) {
            if(actionCodeSegment != null) {
                IntProcedure[] internalFunctions = actionCodeSegment.getInternalFunctions();
                if(internalFunctions != null)
                    for(IntProcedure intProcedure : internalFunctions) {
                        functions.add(intProcedure);
                    }
            }
        }

        return functions.toArray(new IntProcedure[functions.size()]);
    }

    protected void print() throws RCodeReadException, IOException {
        System.out.println("Procedure Info ==========");

        ReceiveParameterDescriptor[] parameters = getProgramParameters();
        for(ReceiveParameterDescriptor parameter : parameters) {
            parameter.print();
        }

        IInternalProcedure[] procedures = getInternalProcedures();
        for(IInternalProcedure procedure : procedures) {
            ((IntProcedure)procedure).print();
        }
        
        IInternalFunction[] functions = getInternalFunctions();
        for(IInternalFunction function : functions) {
            ((IntProcedure)function).print();
        }
    }
}
