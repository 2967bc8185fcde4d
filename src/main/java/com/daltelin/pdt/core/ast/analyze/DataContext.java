/*
 * Mutable description of one data reference found during analysis: numeric type, subtype and
 * source type codes, a name or a list of values, a statement-scope flag and a text offset range.
 * Equality and hashing use the three codes plus data and values; statementScope and the offsets
 * take no part.
 */
package com.daltelin.pdt.core.ast.analyze;

import java.util.Arrays;

public class DataContext {
    
    private int type = 0;
	private int subType = 0;
	private int sourceType = 0;
	private boolean statementScope = false;
	/**
	 * Stays null unless setValues is called; toString falls back to it only when data is null.
	 */
	private String [] values ;
	private int startOffset;
	private int offsetLen;
	
    protected boolean source = false;
	
	public boolean isStatementScope() {
		return statementScope;
	}

	public int getSourceType() {
		return sourceType;
	}

	private String data = null;

	public DataContext(int type) {
		this.type = type;
	}

	public DataContext(int type, int subType, String data) {
		this.type = type;
		this.data = data;
		this.subType = subType;
	}
	
	/**
	 * Constructors chain, so each extra argument is applied on top of the shorter form; fields not
	 * passed keep their defaults of zero, null or false.
	 */
	public DataContext(int type, int subType, int sourceType, String data) {
		this (type, subType, data);
		this.sourceType = sourceType;
	}
	
	public DataContext(int type, int subType,  String data, boolean statementScope) {
		this (type, subType, data);
		this.statementScope = statementScope;
	}
	
	public DataContext(int type, int subType, int sourceType, String data, boolean statementScope) {
		this (type, subType, sourceType, data);
		this.statementScope = statementScope;  
	}
	
	public int getStartOffset()
	{
	    return startOffset;
	}


	public void setStartOffset(int startOffset)
	{
	    this.startOffset = startOffset;
	}


	public int getOffsetLength()
	{
	    return offsetLen;
	}


	public void setOffsetLength(int offsetLen)
	{
	    this.offsetLen = offsetLen;
	}


	public int getType() {
		return type;
	}        
	
	public String getData() {
		return data;
	}       

	public void setData(String data) {
		this.data = data;
	}

	public int getSubType() {
		return subType;
	}	
	
	public String[] getValues() {
		return values;
	}

	public void setValues(String[] values) {
		this.values = values;
	}
	
	public void setStatementScope(boolean val){
		this.statementScope = val;
	}
	
	public String toString(){		
		return (data == null ? getValueString() : data) + " of type:" + type + " and subtype :" + subType +
				", source :" + sourceType + ", statementscope:" + statementScope;
	}
	
	/**
	 * Joins values with commas, e.g. {"a", "b"} gives "a,b"; null or empty values give an empty
	 * string.
	 */
	private String getValueString(){
		String returnVal = "";
		if(values != null)
		{
		    for (String value : values) {
                returnVal += value + ",";
            }
		    // drop the trailing separator
		    if (returnVal.length() > 0) {
		        returnVal = returnVal.substring(0, returnVal.length()-1);
		    }
		}
		return returnVal;   
	}
	
	public int hashCode(){
	    // Uses only the three codes, which equal contexts always share; e.g. type 10, subtype 0,
	    // source 0 gives 10090.
	    return 1009*type + 997*subType + 97*sourceType;
	}
	
	public boolean equals(Object obj){
	    if(obj instanceof DataContext){
	        DataContext context = (DataContext) obj;
	        if(type == context.type && subType == context.subType && sourceType == context.sourceType)
	        {
	            final String data = context.data;
	            if((data == null && this.data == null) || (data != null && data.equals(this.data)))
                {
                    final String[] values = context.values;
                    // deepEquals treats two null arrays as equal and otherwise compares element by
                    // element.
                    return Arrays.deepEquals(values, this.values);
                }
	        }
	    }
	    return false;
	}
}
