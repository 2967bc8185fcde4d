/*
 * Describes a class property as a variable-like member whose getter and setter are tracked in two
 * ways: an access mode per accessor, where -1 means that accessor is absent, and optional accessor
 * MethodInfo objects. When accessor methods are attached, the documentation id, string form,
 * signature, parameters and equality come from one of them: the getter if present, otherwise the
 * setter. With no accessor methods, the class falls back to the VariableInfo behaviour or returns
 * empty results.
 */
package com.daltelin.core.otm;

import com.daltelin.core.ooabl.model.IPropertyInfo;
import com.daltelin.pdt.core.util.CorePdtUtil;

public class PropertyInfo extends VariableInfo implements IPropertyInfo {
    /**
     * A value of -1 means there is no getter; hasGetter and the isGetter checks read only this
     * value, never m_getMethod.
     */
    private int m_getterAccessMode = -1;
    private int m_setterAccessMode = -1;

    /**
     * Accessor methods are package-visible, and either may stay null when only access modes are
     * known.
     */
    MethodInfo m_getMethod = null;
    MethodInfo m_setMethod = null;

    /**
     * Registers the member with the property class constant rather than the variable one, then
     * builds its data type from the numeric code and name pair.
     */
    public PropertyInfo(OBTypeInfo typeInfo, String propertyName, int iDataType, String sDataType, int flags) {
        super(typeInfo, propertyName, CLS_PROP);
        setDataType(new ABLDataType(iDataType, sDataType));
    }

    protected void setGetterAccessMode(int accessMode) {
        m_getterAccessMode = accessMode;
    }

    protected void setSetterAccessMode(int accessMode) {
        m_setterAccessMode = accessMode;
    }

    /**
     * Expects a non-null method, because it is dereferenced at once to mark it as a property
     * accessor.
     */
    protected void setGetMethod(MethodInfo getMethod) {
        this.m_getMethod = getMethod;
        this.m_getMethod.setIsPropertyMethod(true);
    }

    protected void setSetMethod(MethodInfo setMethod) {
        this.m_setMethod = setMethod;
        this.m_setMethod.setIsPropertyMethod(true);
    }

    public boolean hasGetter() {
        if (m_getterAccessMode != -1)
            return true;
        else
            return false;
    }

    public boolean isGetterPublic() {
        if (m_getterAccessMode == MEMBER_PUBLIC)
            return true;
        else
            return false;
    }

    public boolean isGetterProtected() {
        if (m_getterAccessMode == MEMBER_PROTECTED)
            return true;
        else
            return false;
    }

    public boolean isGetterPrivate() {
        if (m_getterAccessMode == MEMBER_PRIVATE)
            return true;
        else
            return false;
    }

    public int getGetterAccessMode() {
        return m_getterAccessMode;
    }

    public boolean hasSetter() {
        if (m_setterAccessMode != -1)
            return true;
        else
            return false;
    }

    public boolean isSetterPublic() {
        if (m_setterAccessMode == MEMBER_PUBLIC)
            return true;
        else
            return false;
    }

    public boolean isSetterProtected() {
        if (m_setterAccessMode == MEMBER_PROTECTED)
            return true;
        else
            return false;
    }

    public boolean isSetterPrivate() {
        if (m_setterAccessMode == MEMBER_PRIVATE)
            return true;
        else
            return false;
    }

    public int getSetterAccessMode() {
        return m_setterAccessMode;
    }

    /**
     * Picks the getter when set, else the setter, else null; every method below that consults an
     * accessor method goes through this choice.
     */
    private MethodInfo getPropertyMethod() {
        if (m_getMethod != null)
            return m_getMethod;
        else
            return m_setMethod;
    }

    @Override
    public String getDocumentationId() {
        MethodInfo methodInfo = getPropertyMethod();
        if (methodInfo != null) {
            return methodInfo.getDocumentationId();
        } else {
            return super.getDocumentationId();
        }
    }

    @Override
    public String toString() {
        String str = super.toString();
        MethodInfo methodInfo = getPropertyMethod();
        if (methodInfo != null) {
            return str + methodInfo.getSignature(false, false, false);
        } else
            return str;
    }

    /**
     * Matches short names and data types case-insensitively, then compares the chosen accessors'
     * parameter lists position by position with equals. Two properties with no accessor methods
     * match, while one with and one without do not. Only the preferred accessor is compared, so a
     * getter on one side may be checked against a setter on the other.
     */
    public boolean equalsIgnoreTypeInfo(PropertyInfo anotherProperty) {
        if (anotherProperty != null) {
            if (!getShortName().equalsIgnoreCase(anotherProperty.getShortName()))
                return false;

            //NOTE: no differentiation based on the access modes
            //      ie, accessors must be identical, despite their scope

            //Is data type the same?
            if (!getDataType().equalsIgnoreCase(anotherProperty.getDataType()))
                return false;

            MethodInfo propertyMethod = getPropertyMethod();
            MethodInfo anotherPropertyMethod = anotherProperty.getPropertyMethod();

            if (propertyMethod == null) {
                return anotherPropertyMethod == null;
            } else {
                if (anotherPropertyMethod == null) {
                    return false;
                }
                // Differing parameter counts rule out a match before the element-wise check runs.
                if (propertyMethod.m_params.length != anotherPropertyMethod.m_params.length) {
                    return false;
                } else {
                    for (int i = 0; i < propertyMethod.m_params.length; ++i) {
                        // Check that the parameter types are the same
                        if (!propertyMethod.m_params[i].equals(anotherPropertyMethod.m_params[i]))
                            return false;
                    }
                }
            }
            // All seems to be ok
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj instanceof PropertyInfo) {
            PropertyInfo propertyInfo = (PropertyInfo) obj;
            // Properties of different owning types never match, which keeps equality in step with
            // hashCode.
            if (!getTypeInfo().equals(propertyInfo.getTypeInfo())) {
                return false;
            }
            return equalsIgnoreTypeInfo(propertyInfo);
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Combines the two hashes with bitwise OR; names that differ only in case hash alike,
        // matching the case-insensitive name check in equals.
        return getTypeInfo().hashCode() | CorePdtUtil.hashCodeIgnoreCase(getShortName());
    }

    @Override
    public boolean isIndexed() {
        // Any attached accessor method counts as indexed, whatever number of parameters it takes.
        if (m_getMethod == null && m_setMethod == null)
            return false;
        return true;
    }

    @Override
    public ParameterInfo[] getParameters() {
        MethodInfo method = getPropertyMethod();
        // Returns a fresh empty array, never null, when no accessor method is attached.
        if (method == null)
            return new ParameterInfo[0];

        return method.getParameters();
    }

    public String getPropertySignature(boolean includeParameters, boolean expandType, boolean includeLink) {
        MethodInfo method = getPropertyMethod();
        if (method != null)
            return method.getSignature(includeParameters, expandType, includeLink);

        // Returns an empty string rather than null when there is no accessor method.
        return "";
    }

}
