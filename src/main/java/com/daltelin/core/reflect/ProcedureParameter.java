/*
 * Holds the description of one procedure parameter: its name, data type name, mode, extent and
 * options. The fields are filled directly by code in the same package, and the values are exposed
 * through the IParameter getters.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.metadata.AbstractParameter;
import com.daltelin.core.metadata.ParameterType;

public class ProcedureParameter extends AbstractParameter implements
		IParameter {

	/**
	 * These fields stay null, false or 0 until code in the package assigns them; the getters
	 * return them unchanged.
	 */
	protected String name = null;
	protected String type = null;
	protected boolean isExtent = false;
	protected int extent = 0;
	protected String option = null;
	protected String mode = null;
	protected boolean classDataType;

	protected ProcedureParameter() {

	}

	/**
	 * Prints the parameter indented under its procedure; the isExtent and classDataType fields are
	 * not shown.
	 */
	public void print() {
		System.out.println("		----Parameter----");
		System.out.println("		Parameter name: " + this.name);
		System.out.println("		Parameter type: " + this.type);
		System.out.println("		Paramter mode: " + this.mode);
		System.out.println("		Parameter extent: " + this.extent);
		System.out.println("		Parameter options: " + this.option);
	}

	public String getName() {
		return this.name;
	}

	public String getDataType() {
		return this.type;
	}

	public int getExtent() {
		return this.extent;
	}

	public String getMode() {
		return this.mode;
	}

	public boolean isClassDataType() {
		return classDataType;
	}

	@Override
	public ParameterType getParameterType() {
		// All ProcedureParameters are of type VARIABLE
		return ParameterType.VARIABLE;
	}

}
