/*
 * Holds the source and consumer DataContext arrays of one constraint, both starting as the shared
 * empty NO_CONTEXT, with order-sensitive equality and a matching hash.
 */
package com.daltelin.pdt.core.ast.analyze;

public class DataConstraintPair {
	public static final DataContext[] NO_CONTEXT = new DataContext[0];
	
	public DataContext[] sources;
	public DataContext[] consumers;
	
	public DataConstraintPair(){
		sources = NO_CONTEXT;
		consumers = NO_CONTEXT;
	}
	
	public String toString(){
		StringBuilder buffer = new StringBuilder();
		buffer.append("sources(");
        for (DataContext ctx : sources) {
            buffer.append(ctx);
            buffer.append(", ");
        }
        buffer.append(")");
        
        buffer.append("consumers(");
        for (DataContext ctx : consumers) {
            buffer.append(ctx);
            buffer.append(", ");
        }
        buffer.append(")");
		return buffer.toString();
		
	}
	
	public int hashCode(){
	    int hcode = 0;
	    // The weight index keeps counting from sources into consumers, so with one source s and
	    // one consumer c the hash is 1*s + 2*c, and swapping the two contexts usually changes it.
	    int index = 1;
	    for(DataContext source : sources){
	        hcode += index++*source.hashCode();
	    }
	    for(DataContext consumer : consumers){
            hcode += index++*consumer.hashCode();
        }
	    return hcode;
	}
	
	public boolean equals(Object other){
	    if(!(other instanceof DataConstraintPair))
	        return false;
	    DataConstraintPair pair = (DataConstraintPair) other;
	    // Equal only when both arrays have the same lengths and match element by element in the
	    // same positions; DataContext.equals does the per-element test.
	    if(pair.consumers.length == consumers.length && pair.sources.length == sources.length){
	        int index = 0;
	        for(DataContext source : sources){
	            if(!source.equals(pair.sources[index++])){
	                return false;
	            }
	        }
	        index = 0;
	        for(DataContext consumer : consumers){
                if(!consumer.equals(pair.consumers[index++])){
                    return false;
                }   
            }
	        return true;
	    }
	    return false;
	}
}
