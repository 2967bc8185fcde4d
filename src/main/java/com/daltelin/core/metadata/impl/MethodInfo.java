/*
 * Models an ABL method or constructor by adding parameters, a return value and constructor,
 * override, overload and implicit flags to the member data inherited from MemberInfo.
 * getDescription builds a short label and a longer description from the name, the parameter
 * labels, the return type and the enclosing code container, which it finds by walking up the
 * parents. accept sends a visitor to the method, then to its return value, then to each parameter,
 * and stops as soon as the visitor reports it is done. getDescription reads returnValue without a
 * null check, so setReturnType must run before it.
 */
package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.ICodeContainerInfo;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IMethodInfo;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.core.metadata.IParameterInfo;
import com.daltelin.core.metadata.IReturnValueInfo;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.core.metadata.OOABLUtil;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.util.Arrays;

import org.eclipse.core.runtime.Assert;

/**
 * An OpenEdge ABL method or constructor.
 *
 */
public class MethodInfo extends MemberInfo implements IMethodInfo {
    
    private static final long serialVersionUID = 1L;

    /**
     * Chooses the CONSTRUCTOR or METHOD keyword in toString and the creation sentence in
     * getDescription.
     */
    private boolean isConstructor = false;

    /**
     * Stays null until setParameters runs; getParameters, equals, hashCode, accept and
     * fillParameterString all treat null as having no parameters.
     */
    private IParameterInfo[] parameters = null;

    /**
     * Stays null until setReturnType runs; accept skips it while it is null.
     */
    private IReturnValueInfo returnValue = null;

    private boolean isOverridden = false;

    
    // stored but not part of the equivalance / hashcode checks
    private boolean isOverload;
    private boolean implicitMember = false;
    
    /**
     * Creates the MethodInfo data type with the given parent.
     */
    public MethodInfo(ICodeElementInfo parentCodeElementInfo) {
        super(parentCodeElementInfo);
    }
    
    
    /**
     * @return the IParameterInfo for each parameter defined for this method
     * @see com.daltelin.core.metadata.IMethodInfo#getParameters()
     */
    public IParameterInfo[] getParameters() {
        // A null or empty array both give the shared empty constant, so callers never get null.
        if (parameters == null || parameters.length == 0) {
            return CodeInfoUtil.EMPTY_PARAMETERINFOS;
        }
        return CorePdtUtil.cloneArray(parameters);
    }
    
    /**
     * @return whether this method is a constructor
     * @see com.daltelin.core.metadata.IMethodInfo#isConstructor()
     */
    public boolean isConstructor() {
        return isConstructor;
    }

    /**
     * @return whether this method overrides a super class method
     * @see com.daltelin.core.metadata.IMethodInfo#isOverride()
     */
    public boolean isOverride() {
        return isOverridden;
    }
    
    /**
     * @return whether this method overloads another method
     * @see com.daltelin.core.metadata.IMethodInfo#isOverload()
     */
    public boolean isOverload() {
        return isOverload;
    }
    
    public boolean isImplicit() {
        return implicitMember;
    }
    
    
    public void setConstructor(boolean isConstructor) {
        this.isConstructor = isConstructor;
    }

    public void setParameters(IParameterInfo[] parameters) {
        // Fails fast on null; an empty array is accepted and later reads the same as having no
        // parameters.
        Assert.isNotNull(parameters);
        this.parameters = CorePdtUtil.cloneArray(parameters);
    }

    public void setReturnType(IDataType returnType, int extent) {
        // A null returnType becomes VOID, so a ReturnValueInfo always exists after this call; the
        // extent is passed through unchanged.
        IDataType dataType = DataTypes.VOID; // null indicates no RETURNS at all
        if (returnType != null) {
            dataType = returnType;
        }
        returnValue = new ReturnValueInfo(this, dataType, extent);
    }

    public void setOverride(boolean isOverridden) {
        this.isOverridden = isOverridden;
    }

    public void setOverloaded(boolean isOverload) {
        this.isOverload = isOverload;
    }
    
    public void setImplicit(boolean isImplicit) {
        this.implicitMember = isImplicit;
    }

    // Returns information for this method's return value.
    public IReturnValueInfo getReturnType() {
        return returnValue;
    }

    // Returns the element type for methods and constructors.
    public int getType() {
        return METHOD;
    }

    public IElementDescriptor getDescription() {
        // buffer becomes the full description; the label is branched off after the parameter list,
        // so both start with the same name and parameters text.
        StringBuilder buffer = new StringBuilder(getName());
        fillParameterString(buffer);

        StringBuilder labelBuffer = new StringBuilder(buffer);
        labelBuffer.append(' ');
        IDataType dataType = returnValue.getDataType();
        String dataTypeString = dataType.getABLName(true);
        labelBuffer.append(dataTypeString);
        labelBuffer.append(DataTypes.getExtentString(returnValue.getExtent()));
        labelBuffer.append(" - "); //$NON-NLS-1$
        ICodeContainerInfo codeContainer = getCodeContainer();
        // Class types show their display name built from the bare name, and other containers show
        // their full name; with no container the label ends in " - ".
        if (codeContainer instanceof ITypeInfo) {
            labelBuffer.append(OOABLUtil.getDisplayTypeName(codeContainer.getName()));
        } else if (codeContainer != null) {
            labelBuffer.append(codeContainer.getFullName());
        }

        // The description's first line always uses the container's full name, whatever kind of
        // container it is.
        if (codeContainer != null) {
            buffer.append(" - "); //$NON-NLS-1$
            buffer.append(codeContainer.getFullName());
        }
        String label = labelBuffer.toString();
        
        // construct the full description from available information
        if (returnValue != null && dataType != null) {
            // The second line is a creation sentence for a constructor inside a container;
            // otherwise it is "Returns", then "array " when the extent is not zero, then the type
            // and extent text.
            buffer.append("\n"); //$NON-NLS-1$
            if (isConstructor() && codeContainer != null) {
                buffer.append("Creates a new instace of ");
                buffer.append(codeContainer.getName());
            } else {
                buffer.append("Returns "); //$NON-NLS-1$
                buffer.append(returnValue.getExtent() != 0 ? "array " : ""); //$NON-NLS-1$ //$NON-NLS-2$
                buffer.append(dataTypeString);
                buffer.append(DataTypes.getExtentString(returnValue.getExtent()));
                buffer.append(" "); //$NON-NLS-1$
                buffer.append(" value."); //$NON-NLS-1$
            }
        }
        String fullDescription = buffer.toString();

        IElementDescriptor elementDescriptor =
                new ElementDescriptor(label, fullDescription);

        return elementDescriptor;
    }

    public void accept(IOpenEdgeElementVisitor visitor) {
        if (visitor.isDone()) {
            return;
        }
        // If visit returns false, the return value and parameters are skipped.
        boolean visitChildren = visitor.visit(this);
        if (!visitChildren || visitor.isDone()) {
            return;
        }
        IReturnValueInfo returnValue = getReturnType();
        if (returnValue != null) {
            returnValue.accept(visitor);
        }
        if (parameters == null) {
            return;
        }
        // isDone is checked before each parameter, so a visitor can stop partway through the list.
        for (IParameterInfo param : parameters) {
            if (visitor.isDone()) {
                return;
            }
            param.accept(visitor);
        }
    }

    @Override
    public boolean equals(Object otherObject) {
        if (otherObject == null) {
            return false;
        }
        if (otherObject == this) {
            return true;
        }
        if (!(otherObject instanceof IMethodInfo)) {
            return false;
        }
        IMethodInfo otherMethod = (IMethodInfo) otherObject;
        // Access modes are compared by reference, and names as ABL identifiers; the return type
        // and the constructor, static and override flags play no part in equality.
        if (getAccessMode() != otherMethod.getAccessMode()) {
            return false;
        }
        if (!CorePdtUtil.equivalentABLIdentifier(getName(), otherMethod.getName())) {
            return false;
        }
        IParameterInfo[] otherParams = otherMethod.getParameters();
        // A method with null parameters equals one whose getParameters is empty; otherwise the
        // arrays must match element by element, in order, using each parameter's equals.
        if (parameters == null) {
            if (otherParams.length == 0) {
                return true;
            }
            return false;
        }
        return Arrays.equals(parameters, otherParams);
    }

    @Override
    public int hashCode() {
        // getAccessMode must not be null here. Parameter hashes are summed, so equal parameter
        // arrays always give equal sums.
        int hash = getAccessMode().getMode() * 17;
        hash += CorePdtUtil.normalizeABLIdentifier(getName()).hashCode();
        if (parameters != null) {
            for (IParameterInfo param : parameters) {
                hash += param.hashCode();
            }
        }
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        // For a non-static method this appends an empty string, so the result starts with a single
        // space before the access mode.
        buffer.append(isStatic() ? "STATIC" : ""); //$NON-NLS-1$ //$NON-NLS-2$
        buffer.append(" "); //$NON-NLS-1$
        buffer.append(getAccessMode());
        buffer.append(" "); //$NON-NLS-1$
        buffer.append(isConstructor ? "CONSTRUCTOR" : "METHOD"); //$NON-NLS-1$ //$NON-NLS-2$
        buffer.append(" "); //$NON-NLS-1$
        buffer.append(getName());

        fillParameterString(buffer);

        return buffer.toString();
    }

    /**
     * For each parameter, uses its descriptor label, falls back to the data type's ABL name, and
     * adds nothing when both are null. For example, labels "INPUT INTEGER" and "OUTPUT CHARACTER"
     * give "(INPUT INTEGER, OUTPUT CHARACTER)".
     */
    protected void fillParameterString(StringBuilder buffer) {
        buffer.append("("); //$NON-NLS-1$
        if (parameters != null) {
            for (int i = 0; i < parameters.length; i++) {
                if (i > 0) {
                    buffer.append(", "); //$NON-NLS-1$
                }
                IParameterInfo param = parameters[i];
                IElementDescriptor paramDescriptor = param.getDescription();
                if (paramDescriptor != null) {
                    buffer.append(paramDescriptor.getLabel());
                } else {
                    if (param.getDataType() != null) {
                        buffer.append(param.getDataType().getABLName(true));
                    }
                }
            }
        }
        buffer.append(")"); //$NON-NLS-1$
    }

}
