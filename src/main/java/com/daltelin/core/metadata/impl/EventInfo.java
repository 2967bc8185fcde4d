/*
 * Describes an event member by extending the method metadata with a signature flag, a delegate
 * flag and a delegate data type. The delegate flag decides how getDescription and equals behave.
 * For a delegate event, both the label and the description are the name followed by the delegate
 * type. Otherwise they are built from the parameters, the return type and the containing code
 * element. Equality looks at access mode and name, and then at either the delegate type or the
 * parameter list.
 */
package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IEventInfo;
import com.daltelin.core.metadata.IParameterInfo;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.util.Arrays;

/**
 * Default implementation of {@link IEventInfo}
 */
public class EventInfo extends MethodInfo implements IEventInfo {

	private static final long serialVersionUID = 1L;

	/**
	 * Only stored and reported here; no logic in this class reads it.
	 */
	private boolean isSignature = false;

	private boolean isDelegate = false;

	/**
	 * getDescription and equals dereference this whenever isDelegate is true, so it must be set
	 * for delegate events.
	 */
	private IDataType delegateDataType;
	
	/**
	 * @return true if this is a signature
	 */
	@Override
	public boolean isSignature() {
		return isSignature;
	}

	/**
	 * sets the signature
	 */
	public void setSignature(boolean isSignature) {
		this.isSignature = isSignature;
	}

	/**
	 * @return true if it is a delegate
	 */
	@Override
	public boolean isDelegate() {
		return isDelegate;
	}

	/**
	 * sets the delegate flag
	 */
	public void setDelegate(boolean isDelegate) {
		this.isDelegate = isDelegate;
	}

	/**
	 * @return the delegate {@link IDataType}
	 */
	@Override
	public IDataType getDelegateDataType() {
		return delegateDataType;
	}

	/** sets the delegate {@link IDataType} */
	public void setDelegateDataType(IDataType delegateDataType) {
		this.delegateDataType = delegateDataType;
	}

	/**
	 * Constructor for EventInfo.
	 * @param parentCodeElementInfo
	 */
	public EventInfo(ICodeElementInfo parentCodeElementInfo) {
		super(parentCodeElementInfo);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		
		buffer.append(getName());
		IParameterInfo[] params = getParameters();
		
		if (params.length > 0) {
			buffer.append(" (");
			for (IParameterInfo param : params) {
				// Comparing by reference against the first element keeps the comma away from the
				// first entry, giving output such as "name (A, B)".
				if (param != params[0]) {
					buffer.append(", ");
				}
				buffer.append(param.getDataType().getABLName(true));
			}
			buffer.append(")");
		}
		return buffer.toString();		
	}

	@Override
	public int getType() {
		return EVENT;
	}

	@Override
	public IElementDescriptor getDescription() {
		StringBuilder buffer = new StringBuilder(getName());
		String label = "";
		
		// A delegate gets the same "name - type" text as both its label and its full description.
		if (isDelegate()) 		{
			label = getName() + " - " + getDelegateDataType().getABLName(true);
			
			buffer.append(" - " + getDelegateDataType().getABLName(true));
		}
		else 			{
			// fillParameterString comes from the parent class and appends the parameter list to
			// the name already in the buffer.
			fillParameterString(buffer);
			
			// The label copy is taken before the container is appended, so the label reads name,
			// parameters, return type, " - ", container. The description instead puts the
			// container directly after the parameters.
			StringBuilder labelBuffer = new StringBuilder(buffer);
			
			labelBuffer.append(' ');
			labelBuffer.append(getReturnType().getDataType().getABLName(true));
			labelBuffer.append(DataTypes.getExtentString(getReturnType().getExtent()));
			
			labelBuffer.append(" - ");
			// Without a container the label still ends in " - ", and the description gets no
			// container part.
			if (getCodeContainer() != null) 			{
				labelBuffer.append(getCodeContainer().getFullName());
				
				buffer.append(" - ");
				buffer.append(getCodeContainer().getFullName());
			}
			
			label = labelBuffer.toString();
			
			if (getReturnType() != null && getReturnType().getDataType() != null) 			{
				buffer.append("\n");
			
				// Constructors describe the instance they create; every other event describes its
				// return type.
				if (isConstructor() && getCodeContainer() != null) 				{
					buffer.append("Creates a new instace of ");
					buffer.append(getCodeContainer().getName());
				}
				else {
					buffer.append("Returns ");
					// A non-zero extent marks the return value as an array, and getExtentString
					// adds the matching suffix.
					buffer.append(getReturnType().getExtent() != 0 ? "array " : ""); //$NON-NLS-1$ //$NON-NLS-2$
					buffer.append(getReturnType().getDataType().getABLName(true));
					buffer.append(DataTypes.getExtentString(getReturnType().getExtent()));
					buffer.append(" "); //$NON-NLS-1$
					buffer.append(" value."); //$NON-NLS-1$
				}
			}
		}

		String fullDescription = buffer.toString();
		IElementDescriptor elementDescriptor = new ElementDescriptor(label, fullDescription);
		
		return elementDescriptor;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object otherObject) {
		if (otherObject == null) return false;
		if (otherObject == this) return true;
		if (!(otherObject instanceof IEventInfo)) return false;
		
		IEventInfo otherEvent = (IEventInfo)otherObject;
		
		if (getAccessMode() != otherEvent.getAccessMode()) return false;
		if (!CorePdtUtil.equivalentABLIdentifier(getName(), otherEvent.getName())) return false;
		// A delegate event equals only another delegate event with an equal delegate type, and the
		// parameters are never compared in that case.
		if (isDelegate)	{
			if (otherEvent.isDelegate()) 			{
				return delegateDataType.equals(otherEvent.getDelegateDataType());
			}
			return false;
		}
		
		IParameterInfo[] otherParams = otherEvent.getParameters();
		IParameterInfo[] parameters = this.getParameters();
		
		// A null parameter array counts as equal to an event with zero parameters.
		if (parameters == null) 		{
			if (otherParams.length == 0) return true;
			return false;
		}
		
		return Arrays.equals(parameters, otherParams);
	}

}
