/*
 * Describes a variable member with an optional extent, where 0 means none. When the member's
 * library is built in, it reports itself as a property in both member group and member type. When
 * the library is an assembly, any extent is reset to 0.
 */
package com.daltelin.core.otm;

import com.daltelin.core.ooabl.model.IMemberInfo;

public class VariableInfo extends MemberInfo {

    private int m_extent = 0;

    public VariableInfo(OBTypeInfo typeInfo, String memberName, int iDataType, String sDataType) {
        super(typeInfo, memberName, CLS_VAR);
        setDataType(new ABLDataType(iDataType, sDataType));
    }

    /**
     * This constructor lets subclasses pass their own member class constant; unlike the other
     * constructor, it leaves the data type for the caller to set.
     */
    public VariableInfo(OBTypeInfo typeInfo, String memberName, int memberType) {
        super(typeInfo, memberName, memberType);
    }

    public int getExtent() {
        return m_extent;
    }

    @Override
    public IMemberInfo.Group getMemberGroup() {

        // Built-in types present their variables as properties
        if (getLibraryInfo().isBuiltIn())
            return IMemberInfo.Group.Properties;
        else
            return super.getMemberGroup();
    }

    @Override
    public String getMemberType() {
        if (getLibraryInfo().isBuiltIn())
            return "Property";
        else
            return super.getMemberType();
    }

    /**
     * The library check runs after the assignment, so an extent set on an assembly member always
     * reads back as 0.
     */
    protected void setExtent(int extent) {
        m_extent = extent;
        // Extents are ignored for assembly types
        if (getLibraryInfo().isAssembly()) {
            m_extent = 0;
        }
    }
}
