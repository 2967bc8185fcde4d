package com.daltelin.core.ooabl.model;

/**
 * Class meta data containing fields, properties, events, and methods.
 * 
 */
public interface IMemberInfo extends IElementInfo
{

    /**
     * A member group enumeration
     */
    public static enum Group
    {
        /** Constructors */
        Constructors,
        /** Methods */
        Methods,
        /** Properties */
        Properties,
        /** Data members */
        DataMembers,
        /** Events */
        Events;

        /**
         * The order of declaration is the ordinal and natural ordering, so reordering the
         * constants changes how groups sort. This override changes only the display text. name()
         * still returns "DataMembers", so Group.valueOf("Data Members") throws
         * IllegalArgumentException. Parse groups with name(), not toString().
         */
        @Override
        public String toString()
        {
            if (this == DataMembers)
            {
                // Only DataMembers needs a space in its display text.
                return "Data Members";
            }
            // super.toString() returns name(). For example, Methods prints as "Methods".
            return super.toString();
        }
    }

    /**
     * Gets the data type of this member.
     * 
     * @return the data type
     */
    public String getDataType();

    /**
     * Gets the short name of this member.
     * 
     * @return the short name
     */
    public String getShortName();

    /**
     * Gets the full type information for this member.
     * 
     * @return the type information
     */
    public ITypeInfo getTypeInfo();

    /**
     * <p>
     * Returns one of the following member types:
     * <ul>
     * <li>EVENT</li>
     * <li>FIELD</li>
     * <li>METHOD</li>
     * <li>PROPERTY</li>
     * </ul>
     * 
     * @return the member type
     */
    public String getMemberType();

    /**
     * Gets the member type as an IElementType.
     * 
     * @return the member type
     */
    public int getMemberType1();

    /**
     * Gets the member group (the group this member should be displayed in).
     * 
     * @return the group
     */
    public Group getMemberGroup();

    /**
     * Determines if this member is final or not.
     * 
     * @return true if final, false if not
     */
    public boolean isFinal();

    /**
     * Determines if this member is private or not.
     * 
     * @return true if private, false if not
     */
    public boolean isPrivate();

    /**
     * Determines if this member is protected or not.
     * 
     * @return true if protected, false if not
     */
    public boolean isProtected();

    /**
     * Determines if this member is public or not.
     * 
     * @return true if public, false if not
     */
    public boolean isPublic();

    /**
     * Determines if this member is static.
     * 
     * @return true if static, false if not
     */
    public boolean isStatic();

    /**
     * Determines if this member is abstract.
     * 
     * @return true if abstract, false if not
     */
    public boolean isAbstract();

    /**
     * Determines if another member is "equal" to this member based upon type information not being "equal". For example in a Progress.Lang.Error type, there
     * are multiple methods named: (AddError).  Some methods accept: (String, Int).  Others accept (Object, Int).  The object types are Progress.Lang.Object 
     * and Progress.Lang.AppError respectively.
     * 
     * In order to decide which one is suggested by content assist or some other process the TypeInformation for each member should be ignored and only the 
     * short names compared.
     * 
     * @param memberInfo the member to compare to this one
     * @return true if equivalent ignoring type information
     */
    public boolean equalsIgnoreTypeInfo(IMemberInfo memberInfo);

}
