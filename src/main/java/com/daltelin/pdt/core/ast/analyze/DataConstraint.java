/*
 * Pairs a constraint kind with a Scope and an optional array of values. A null values argument is
 * replaced by a shared empty array, so values is never null.
 */
package com.daltelin.pdt.core.ast.analyze;

public class DataConstraint {
	public static enum Type {
		Field, Table, NewName, Widget, WidgetPool, SelfField, Index, SelfClass, ProgramName, Event, Error, Unknown 		
	};
	
	public final Type      type;
	public final Scope     scope;
	public final String[]  values;
	private static final String[] EMPTY_VALUES = {}; 
	
	public DataConstraint(Type type, Scope scope) {
		this(type, scope, EMPTY_VALUES);
	}

	public DataConstraint(Type type, Scope scope, String[] values) {
		this.type = type;
		this.scope = scope;
		if(values == null) this.values = EMPTY_VALUES; else this.values = values; 
	}
	
	@Override
	public String toString()
	{
	    return type.toString() + " " + scope.toString();
	}
}
