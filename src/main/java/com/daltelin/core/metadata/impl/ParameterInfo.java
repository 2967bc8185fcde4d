package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.IBufferInfo;
import com.daltelin.core.metadata.ICodeContainerInfo;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.IDatasetInfo;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.core.metadata.IParameterInfo;
import com.daltelin.core.metadata.ITempTableInfo;
import com.daltelin.core.metadata.ParameterMode;
import com.daltelin.core.metadata.ParameterType;

/**
 * A parameter of a method signature. 
 */

public class ParameterInfo extends CodeElementInfo implements IParameterInfo {

    private static final long serialVersionUID = 1L;
    
    /**
     * An extent of 0 is the default for a parameter that has not been given an extent.
     */
    private int extent = 0;

    private ParameterMode parameterMode = null;

    private String name = null;

    private IDataType dataType = null;

    /**
     * A new parameter counts as a plain VARIABLE until a different type is set.
     */
    private ParameterType paramType = ParameterType.VARIABLE;

    private String dataSetName;
    private String bufferName;
    private String tempTableName;
    
    // stored but not part of the equivalance / hashcode checks
    private boolean isParameterizedType;
    
    /**
     * 
     * @param parent ICodeElementInfo parent object
     */
    public ParameterInfo(ICodeElementInfo parent) {
        super(parent);
    }
    
    /**
     * @return number of elements
     * @see com.daltelin.core.metadata.IParameterInfo#getExtent()
     */
    public int getExtent() {
        return extent;
    }

    /**
     * @return the mode of this parameter
     * @see com.daltelin.core.metadata.IParameterInfo#getMode()
     */
    public ParameterMode getMode() {
        // An unset mode reads as INPUT, so equals and hashCode treat "no mode" and INPUT alike.
        return parameterMode == null ? ParameterMode.INPUT : parameterMode;
    }

    /**
     * @return the name of this parameter
     * @see com.daltelin.core.metadata.IParameterInfo#getName()
     */
    public String getName() {
        // An unset name reads as the empty string, never null.
        return name == null ? "" : name; //$NON-NLS-1$
    }
    
    public void accept(IOpenEdgeElementVisitor visitor) {
        if (visitor.isDone()) {
            return;
        }
        visitor.visit(this);
    }

    public void setDataType(IDataType dataType) {
        this.dataType = dataType;
    }

    public void setExtent(int extent) {
        this.extent = extent;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParameterMode(ParameterMode parameterMode) {
        this.parameterMode = parameterMode;
    }

    public void setParameterType(ParameterType paramType) {
        this.paramType = paramType;
    }

    public void setBufferName(String bufferName) {
        this.bufferName = bufferName;
    }

    public void setDataSetName(String dataSetName) {
        this.dataSetName = dataSetName;
    }

    public void setTempTableName(String tempTableName) {
        this.tempTableName = tempTableName;
    }
    
    /**
     * @return this parameter's data type
     * @see com.daltelin.core.metadata.IParameterInfo#getDataType()
     */
    public IDataType getDataType() {
        return dataType;
    }
    
    // finds the first member of the given name and type in the enclosing container
    private ICodeElementInfo findMember(String name, int type) {
        // The lookup returns null when no name was set for this kind of parameter, when there is
        // no enclosing code container, or when nothing matches. If several members match, the
        // first one returned by the container wins.
        if (name == null) {
            return null;
        }
        ICodeContainerInfo container = getCodeContainer();
        if (container == null) {
            return null;
        }
        ICodeElementInfo[] members = container.findMembers(name, type);
        if (members.length > 0) {
            return members[0];
        }
        return null;
    }

    /**
     * Returns the parameter's buffer or <code>null</code> if this parameter is 
     * not a buffer.
     *  
     * @return a buffer
     * @see com.daltelin.core.metadata.IParameterInfo#getBuffer()
     */
    public IBufferInfo getBuffer() {
        // The buffer is resolved by name in the enclosing container on each call rather than being
        // stored. The result changes if the container's members change.
        return (IBufferInfo) findMember(bufferName, BUFFER);
    }
    
    /**
     * Returns the parameter's data set or <code>null</code> if this parameter is 
     * not a data set.
     *  
     * @return a data set
     * @see com.daltelin.core.metadata.IParameterInfo#getDataSet()
     */
    public IDatasetInfo getDataSet() {
        return (IDatasetInfo) findMember(dataSetName, DATASET);
    }

    /**
     * Returns the parameter's temp-table or <code>null</code> if this parameter is 
     * not a temp-table.
     * 
     * @return a temp-table
     * @see com.daltelin.core.metadata.IParameterInfo#getTempTable()
     */
    public ITempTableInfo getTempTable() {
        return (ITempTableInfo) findMember(tempTableName, TEMP_TABLE);
    }
    
    /**
     * @return the parameter type of this parameter
     * @see com.daltelin.core.metadata.IParameterInfo#getParameterType()
     */
    public ParameterType getParameterType() {
        return paramType;
    }

    public int getType() {
        return PARAMETER;
    }
    
    @Override
    public boolean equals(Object obj) {
        
        if (obj == this) {
            return true;
        }
        
        if (obj == null) {
            return false;
        }
        
        if ((obj instanceof IParameterInfo)) {
            IParameterInfo otherParameter = (IParameterInfo) obj;

            // Get the parameter type to be used 
            if (this.paramType == otherParameter.getParameterType()) {
            
                // Get the other param data type and check if it is the same as the current data type
                if (otherParameter.getDataType().equals(getDataType())) {
                    // BUFFER parameters match on type alone: mode, name and extent are ignored.
                    if (paramType == ParameterType.BUFFER) {
                        return true;
                    }
                    
                    // TABLE and DATASET parameters with a HANDLE data type compare by mode only.
                    // Otherwise the mode and the exact, case-sensitive name must match. Extent is
                    // ignored for both.
                    if (isTableOrDatasetType()) {
                        // check for buffer and table handles
                        if (dataType == DataTypes.HANDLE) { // must be TABLE-HANDLE or DATASET-HANDLE
                            return otherParameter.getMode().equals(getMode()); // compare the mode only
                        }
                        // full params
                        return (otherParameter.getMode().equals(getMode()) &&
                                otherParameter.getName().equals(getName()));
                    }
                    
                    // data type
                    return (otherParameter.getMode().equals(getMode()) &&
                            getExtent() == otherParameter.getExtent());
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // For example, mode ordinal 1, type ordinal 0, data type hash h and extent 3 give 13 + 0 +
        // 17 × h + 69. The name is not hashed, matching equals, which compares names only for
        // table and dataset parameters.
        return getMode().ordinal() * 13
                + getParameterType().ordinal() * 11
                + getDataType().hashCode() * 17
                + getExtent() * 23;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        if (getParameterType() == ParameterType.BUFFER) {
            // The buffer's table is not resolved here. The literal "<TableName>" is printed
            // instead.
            builder.append("BUFFER " + getName() + " FOR " + " <TableName>");
        } else {
            builder.append(getMode());
            builder.append(" "); //$NON-NLS-1$
            builder.append(getName());
            builder.append(" AS "); //$NON-NLS-1$
            IDataType dataType = getDataType();
            if (dataType != null) {
                builder.append(dataType.getABLName(true));
            }
            builder.append(DataTypes.getExtentString(extent));
        }
        
        return builder.toString();
    }

    /**
     * The descriptor carries only a label, which method signatures use via fillParameterString. A
     * buffer shows just "BUFFER". A table or dataset shows its parameter type name, with "-HANDLE"
     * appended when passed as a HANDLE. Anything else shows its ABL type name, followed by the
     * extent text in every non-buffer case.
     */
    public IElementDescriptor getDescription() {
        // construct a label
        StringBuilder builder = new StringBuilder();
        if (getParameterType() == ParameterType.BUFFER) {
            builder.append("BUFFER");
        } else {
            builder.append(getMode());
            builder.append(" "); //$NON-NLS-1$
            IDataType dataType = getDataType();
            if (dataType != null) {
                // check for table handles
                if (isTableOrDatasetType()) {
                    if (dataType == DataTypes.HANDLE) { // must be TABLE-HANDLE or DATASET-HANDLE
                        builder.append(getParameterType().getName() + "-HANDLE");
                    } else {
                        builder.append(getParameterType().getName());
                    }
                } else {
                    builder.append(dataType.getABLName(true));
                }
            }
            builder.append(DataTypes.getExtentString(extent));
        }

        ElementDescriptor elementDescriptor = new ElementDescriptor(builder.toString());

        return elementDescriptor;
    }

    /**
     * This is true only for TABLE and DATASET parameters. They have their own equality and label
     * rules.
     */
    private boolean isTableOrDatasetType() {
        if (getParameterType() != ParameterType.TABLE && getParameterType() != ParameterType.DATASET) {
            return false;
        } else {
            return true;
        }
    }
    
    public boolean isParameterizedType() {
        return isParameterizedType;
    }

    public void setParameterizedType(boolean isParameterized) {
        this.isParameterizedType = isParameterized;
    }
}
