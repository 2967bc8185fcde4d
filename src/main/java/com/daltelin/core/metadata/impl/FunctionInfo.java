/*
 * Holds the metadata for a function: its parameters, a prototype flag and its return value info.
 * setReturnType wraps a data type in a new ReturnValueInfo, using VOID when the type is null,
 * while setReturnValueInfo stores an info object directly. accept visits the function first, then
 * the return value, then each parameter. Equality and hashing use the prototype flag, the name,
 * the return value and the parameters.
 */
package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IFunctionInfo;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.core.metadata.IParameterInfo;
import com.daltelin.core.metadata.IReturnValueInfo;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.util.Arrays;

/**
 * Default implementation of {@link IFunctionInfo}
 */
public class FunctionInfo extends MemberInfo implements IFunctionInfo {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until setParameterInfos is called, and getParameters then returns the shared
	 * empty constant.
	 */
	private IParameterInfo[] parameters = null;

	/**
	 * Field isProtoType.
	 */
	private boolean isProtoType = false;

	/**
	 * Field returnValueInfo.
	 */
	private IReturnValueInfo returnValueInfo = null;

	/**
	 * Constructor FunctionInfo.
	 * 
	 * @param parentCodeElementInfo
	 */
	public FunctionInfo(ICodeElementInfo parentCodeElementInfo) {
		super(parentCodeElementInfo);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.daltelin.core.metadata.IFunctionInfo#getParameters()
	 */
	@Override
	public IParameterInfo[] getParameters() {
		return (parameters == null ? CodeInfoUtil.EMPTY_PARAMETERINFOS : CorePdtUtil.cloneArray(parameters));
	}

	@Override
	public boolean isProtoType() {
		return isProtoType;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.daltelin.core.metadata.IFunctionInfo#getReturnType()
	 */
	@Override
	public IReturnValueInfo getReturnType() {
		return returnValueInfo;
	}

	public void setProtoType(boolean isProtoType) {
		this.isProtoType = isProtoType;
	}

	public void setParameterInfos(IParameterInfo[] parameterInfos) {
		parameters = CorePdtUtil.cloneArray(parameterInfos);
	}

	public void setReturnValueInfo(IReturnValueInfo returnValueInfo) {
		this.returnValueInfo = returnValueInfo;
	}

	/**
	 * sets the return type, VOID if none is given
	 */
	public void setReturnType(IDataType returnType) {
		// A null argument falls back to VOID, so after this call getReturnType is never null. Any
		// return value info set earlier is replaced.
		IDataType dataType = DataTypes.VOID;
		if (returnType != null) dataType = returnType;
		returnValueInfo = new ReturnValueInfo(this, dataType);
	}

	@Override
	public int getType() {
		return FUNCTION;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.daltelin.core.metadata.ICodeElementInfo#accept(com.daltelin.core.metadata.IOpenEdgeElementVisitor)
	 */
	@Override
	public void accept(IOpenEdgeElementVisitor visitor) {
		if (visitor.isDone()) return;

		boolean visitChildren = visitor.visit(this);
		if (!visitChildren || visitor.isDone()) return;

		// This local shadows the field but holds the same value.
		IReturnValueInfo returnValueInfo = getReturnType();
		if (returnValueInfo != null) returnValueInfo.accept(visitor);

		// Checked again because visiting the return value may have finished the visitor.
		if (visitor.isDone()) return;

		for (IParameterInfo info : getParameters()) {
			if (visitor.isDone()) return;

			info.accept(visitor);
		}
	}

	@Override
	public IElementDescriptor getDescription() {
		StringBuilder buffer = new StringBuilder();
		buffer.append(getName());
		buffer.append("(");
		// The label shows only the name and the parameters, while the full description also adds
		// the return value line from toString.
		CodeInfoUtil.fillArrayString(buffer, parameters);
		buffer.append(")");

		ElementDescriptor descriptor = new ElementDescriptor(buffer.toString(), toString());

		return descriptor;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (!(obj instanceof IFunctionInfo)) return false;

		IFunctionInfo otherFunction = (IFunctionInfo)obj;
		// compare prototypes
		if (this.isProtoType() != otherFunction.isProtoType()) return false;
		// compare names
		if (!CorePdtUtil.equivalentABLIdentifier(getName(), otherFunction.getName())) return false;
		// return type
		if (returnValueInfo == null) {
			// Two functions that both lack a return value info match on this point.
			if (otherFunction.getReturnType() != null) return false;
		}
		else if (!returnValueInfo.equals(otherFunction.getReturnType())) return false;

		// Arrays.equals compares the parameters in order, so the same parameters in a different
		// order are not equal.
		return Arrays.equals(this.getParameters(), otherFunction.getParameters());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// The hash is the name hash, plus 17 times each parameter hash, plus 31 for a prototype,
		// plus 37 times the return value hash. Any missing part adds nothing.
		int hash = CorePdtUtil.normalizeABLIdentifier(getName()).hashCode();
		if (parameters != null) {
			for (IParameterInfo param : parameters) {
				hash += param.hashCode() * 17;
			}
		}
		if (isProtoType) hash += 31;
		if (returnValueInfo != null) hash += (returnValueInfo.hashCode() * 37);

		return hash;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append(getName());
		buffer.append("(");
		CodeInfoUtil.fillArrayString(buffer, parameters);
		buffer.append(")");

		// Because setReturnType always creates an info, even a VOID function gets the "returns ...
		// value" line.
		if (returnValueInfo != null) {
			buffer.append("\n");
			buffer.append("returns ");
			buffer.append(returnValueInfo.toString());
			buffer.append(" value");
		}

		return buffer.toString();
	}
}
