package com.daltelin.core.otm;

import com.daltelin.core.ooabl.model.ILibraryInfo;
import com.daltelin.core.ooabl.model.IMemberInfo;
import com.daltelin.core.ooabl.model.ITypeInfo;

/**
 * Represents methods, static methods, properties, static properties, temp-tables, buffers, variables, etc. Most static
 * methods and properties are modeled (in AST/ook) as regular methods and properties anyway.
 * 
 */
public class MemberInfo implements IMemberInfo
{
    /** Methods */
    public static final int CLS_METHOD = 1;

    /** VAR */
    public static final int CLS_VAR = 2;

    /** TempTable */
    public static final int CLS_TTAB = 3;

    /** Buffer */
    public static final int CLS_BUF = 4;

    /** Query */
    public static final int CLS_QRY = 5;

    /** Dataset */
    public static final int CLS_DSET = 6;

    /** Data-Source */
    public static final int CLS_DSRC = 7;

    /** Widget */
    public static final int CLS_FRM = 8;

    /** Browse */
    public static final int CLS_BROWSE = 9;

    /** Property */
    public static final int CLS_PROP = 10;
    
    /** Event */
    public static final int CLS_EVENT = 11;

    /** access modes */
    public static final int MEMBER_PUBLIC = 0;

    /**
     * These are the access modes accepted by the full constructor and returned by getAccessMode.
     */
    public static final int MEMBER_PROTECTED = 1;

    public static final int MEMBER_PRIVATE = 2;

    /**
     * the class of which this is a member.
     */
    private final OBTypeInfo m_typeInfo;

    /**
     * the short name
     */
    private final String     m_memberName;

    /**
     * the type of this member.
     */
    private final int        m_memberType;

    /**
     * Documentation ID of the MemberInfo (null if not documented)
     */
    private final String     m_documentationId;

    /**
     * the native data type of the member
     */
    private ABLDataType      m_dataType       = ABLDataType.UNKNOWN;

    /**
     * Is this member public?
     */
    private boolean          m_isPublic       = true;

    /**
     * Is this member protected?
     */
    private boolean          m_isProtected    = false;

    /**
     * Is this member private?
     */
    private boolean          m_isPrivate      = false;

    /**
     * Is this member final?
     */
    private boolean          m_isFinal        = false;

    /**
     * Is this member static
     */
    private boolean          m_isStatic       = false;

    /**
     * Is this member abstract?
     */
    private boolean          m_isAbstract     = false;

    /**
     * Create an instance of MemberInfo with everything.
     * 
     * @param ti
     *            The <code>ITypeInfo</code>this member belongs to.
     * @param name
     *            The member's name.
     * @param memberType
     *            The member's type.
     * @param dataType
     *            The data type for the member.
     * @param accessMode
     *            Is this a public, protected, or private member?
     * @param isFinal
     *            Is this a final member?
     * @param isStatic
     *            Is this a static member?
     * @param documentationID
     *            The member's documentation id.
     */
    public MemberInfo(OBTypeInfo ti, String name, int memberType, ABLDataType dataType, int accessMode,
            boolean isFinal, boolean isStatic, String documentationID)
    {
        // Uses the documentation id as given, possibly null, instead of deriving one. dataType
        // must be non-null, because getDataType dereferences it.
        m_typeInfo = ti;
        m_memberName = name;
        m_memberType = memberType;

        m_dataType = dataType;

        switch (accessMode)
        {
            case MEMBER_PUBLIC:
                setIsPublic(true);
                break;
            case MEMBER_PROTECTED:
                setIsProtected(true);
                break;
            case MEMBER_PRIVATE:
                setIsPrivate(true);
                break;
            // An unrecognised mode leaves the member public, which is the field default.
            default:
                break;
        }

        m_isFinal = isFinal;
        m_isStatic = isStatic;

        m_documentationId = documentationID;
    }

    /**
     * Create an instance of MemberInfo with ...
     * 
     * @param ti
     *            The TypeInfo this member belongs to.
     * @param n
     *            The member's name.
     * @param memberType
     *            The member's group
     */
    public MemberInfo(OBTypeInfo ti, String n, int memberType)
    {
        m_typeInfo = ti;
        // Every branch of the switches below replaces this value.
        String docHeader = Character.toString((getMemberGroup().toString().charAt(0)));
        m_memberName = n;
        m_memberType = memberType;

        // for .NET name is M:libname.classname.Method
        ILibraryInfo li = ti.getLibraryInfo();
        // ti and its library info must be non-null. Non-Progress assemblies get the one-letter
        // .NET XML documentation prefixes; everything else gets word prefixes.
        if (li.isAssembly() && !li.isProgressProvidedLibrary())
        {
            switch (m_memberType)
            {
                case CLS_METHOD:
                    docHeader = "M";
                    break;
                case CLS_EVENT:
                    docHeader = "E";
                    break;
                case CLS_PROP:
                    docHeader = "P";
                    break;
                // Variables, temp-tables, buffers, queries and every other member that is not a
                // method, event or property get "F".
                default:
                    // Not sure what is valid for a var beyond being stored as a field
                    docHeader = "F";
                    break;
            }
        }
        else
        {
            switch (m_memberType)
            {
                case CLS_METHOD:
                    docHeader = "method";
                    break;
                case CLS_VAR:
                    docHeader = "member";
                    // This call reads m_typeInfo, so it must stay after that field is assigned.
                    // Built-in libraries document variables as properties.
                    if (getLibraryInfo().isBuiltIn())
                        docHeader = "property";
                    break;
                case CLS_PROP:
                    docHeader = "property";
                    break;
                case CLS_EVENT:
                    docHeader = "event";
                    break;
                default:
                    docHeader = "member";
                    break;
            }
        }
        // For example, type "Ns.Cls" and member "Run()" give "method:Ns.Cls.Run"; every literal
        // "()" is removed.
        m_documentationId = docHeader + ":" + ti.getName() +
                "." + n.replaceAll("\\(\\)", "");
    }

    /**
     * @see com.daltelin.core.ooabl.model.IMemberInfo#getMemberGroup()
     */
    public Group getMemberGroup()
    {
        // Constructors are told apart only for MethodInfo instances. Every code other than method,
        // property and event falls into DataMembers.
        Group group;
        switch (m_memberType)
        {
            case CLS_METHOD:
                if (this instanceof MethodInfo && ((MethodInfo)this).isConstructor())
                {
                  group = Group.Constructors;
                }
                else
                {
                  group = Group.Methods;
                }
                break;
            case CLS_PROP:
                group = Group.Properties;
                break;
            case CLS_EVENT:
                group = Group.Events;
                break;
            default:
                group = Group.DataMembers;
                break;
        }

        return group;
    }

    /**
     * Returns the XML documentation id for this member, null means not documented.
     * 
     * @return the documentation id.
     */
    public String getDocumentationId()
    {
        return m_documentationId;
    }

    /**
     * @see com.daltelin.core.ooabl.model.ITypeMember#getElementType()
     */
    public int getElementType()
    {
        // Returns the raw CLS_ code, the same value as getMemberType1.
        return m_memberType;
    }

    /**
     * @see com.daltelin.core.ooabl.model.ITypeMember#getElementTypeName()
     */
    public String getElementTypeName()
    {
        return "member"; //$NON-NLS-1$
    }

    /**
     * @see com.daltelin.core.ooabl.model.ITypeMember#getFullName()
     */
    public String getFullName()
    {
        return null;
    }

    /**
     * @see com.daltelin.core.ooabl.model.ITypeMember#getLibraryInfo()
     */
    public ILibraryInfo getLibraryInfo()
    {
        return m_typeInfo.getLibraryInfo();
    }

    /**
     * @see com.daltelin.core.ooabl.model.ITypeMember#getName()
     */
    public String getName()
    {
        // Qualified with the owning type's name, for example "Ns.Cls.Run"; getShortName gives just
        // "Run".
        return m_typeInfo.getName() + "." + m_memberName; //$NON-NLS-1$
    }

    /**
     * @see com.daltelin.core.ooabl.model.ITypeMember#getShortName()
     */
    public String getShortName()
    {
        return m_memberName;
    }

    /**
     * @see com.daltelin.core.ooabl.model.ITypeMember#getTypeInfo()
     */
    public ITypeInfo getTypeInfo()
    {
        return m_typeInfo;
    }

    /**
     * @see com.daltelin.core.ooabl.model.ITypeMember#getType()
     */
    public String getMemberType()
    {
        // Returns display text for each CLS_ code; codes outside 1 to 11 give a placeholder.
        switch (m_memberType)
        {
            case CLS_METHOD:
                return "Method"; //$NON-NLS-1$
            case CLS_VAR:
                return "Variable"; //$NON-NLS-1$
            case CLS_TTAB:
                return "Temp-Table"; //$NON-NLS-1$
            case CLS_BUF:
                return "Buffer"; //$NON-NLS-1$
            case CLS_QRY:
                return "Query"; //$NON-NLS-1$
            case CLS_DSET:
                return "Dataset"; //$NON-NLS-1$
            case CLS_DSRC:
                return "Data-Source"; //$NON-NLS-1$
            case CLS_FRM:
                return "Widget"; //$NON-NLS-1$
            case CLS_BROWSE:
                return "Browser"; //$NON-NLS-1$
            case CLS_PROP:
                return "Property"; //$NON-NLS-1$
            case CLS_EVENT:
                return "Event"; //$NON-NLS-1$
            default:
                return "<Unknown member type>"; //$NON-NLS-1$
        }
    }

    /**
     * Return the type of the member
     * 
     * @return The type
     */
    public int getMemberType1()
    {
        return m_memberType;
    }

    /**
     * Is this member protected?
     * 
     * @return <code>true</code> if this member is protected, <code>false</code> otherwise.
     */
    public boolean isProtected()
    {
        return m_isProtected;
    } // isProtected

    /**
     * Is this member private?
     * 
     * @return <code>true</code> if this member is private, <code>false</code> otherwise.
     */
    public boolean isPrivate()
    {
        return m_isPrivate;
    } // isPrivate

    /**
     * Is this member public?
     * 
     * @return <code>true</code> if this member is public, <code>false</code> otherwise.
     */
    public boolean isPublic()
    {
        return m_isPublic;
    } // isPublic

    /**
     * Is this member final?
     * 
     * @return <code>true</code> if this member is final, <code>false</code> otherwise.
     */
    public boolean isFinal()
    {
        return m_isFinal;
    } // isFinal

    /**
     * Is this member static?
     * 
     * @return <code>true</code> if this member is static, <code>false</code> otherwise.
     */
    public boolean isStatic()
    {
        return m_isStatic;
    } // isStatic

    /**
     * Is this member abstract?
     * 
     * @return <code>true</code> if this member is abstract, <code>false</code> otherwise.
     */
    public boolean isAbstract()
    {
        return m_isAbstract;
    } // isAbstract

    /**
     * @return the name of the member's data type
     */
    public String getDataType()
    {
        // May be null when the data type has neither a name nor a proToPRO entry for its dType.
        return m_dataType.getDataTypeName();
    }

    /**
     * Set the data type for this member's type.
     * 
     * @param datatype
     *            The datatype for the member.
     */
    protected void setDataType(ABLDataType datatype)
    {
        m_dataType = datatype;
    }

    /**
     * Set whether this member is a public member or not.
     * 
     * @param boolean b - <code>true</code> to make this member public, <code>false</code> otherwise
     */
    protected void setIsPublic(boolean b)
    {
        // Setting true clears the other two access flags, so at most one is ever set. Setting
        // false clears only this flag and can leave none set, which getAccessMode reports as
        // public.
        if (b == true)
        {
            m_isPublic = true;
            m_isProtected = false;
            m_isPrivate = false;
        }
        else
        {
            m_isPublic = false;
        }
    }

    /**
     * Set whether this member is a protected member or not.
     * 
     * @param boolean b - <code>true</code> to make this member protected, <code>false</code> otherwise
     */
    protected void setIsProtected(boolean b)
    {
        // Follows the same rule as setIsPublic.
        if (b == true)
        {
            m_isPublic = false;
            m_isProtected = true;
            m_isPrivate = false;
        }
        else
        {
            m_isProtected = false;
        }
    }

    /**
     * Set whether this member is a private member or not.
     * 
     * @param boolean b - <code>true</code> to make this member private, <code>false</code> otherwise
     */
    protected void setIsPrivate(boolean b)
    {
        // Follows the same rule as setIsPublic.
        if (b == true)
        {
            m_isPublic = false;
            m_isProtected = false;
            m_isPrivate = true;
        }
        else
        {
            m_isPrivate = false;
        }
    }

    /**
     * Set whether this member is a final member or not.
     * 
     * @param b
     *            - <code>true</code> to make this member final, <code>false</code> otherwise
     */
    protected void setIsFinal(boolean b)
    {
        m_isFinal = b;
    }

    /**
     * Set whether this member is a static member or not.
     * 
     * @param b
     *            - <code>true</code> to make this member static, <code>false</code> otherwise
     */
    protected void setIsStatic(boolean b)
    {
        m_isStatic = b;
    }

    /**
     * Set whether this member is an abstract member or not.
     * 
     * @param b
     *            - <code>true</code> to make this member abstract, <code>false</code> otherwise
     */
    protected void setIsAbstract(boolean b)
    {
        m_isAbstract = b;
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        // For example, "Method : Run".
        return getMemberType() + " : " + getShortName(); //$NON-NLS-1$
    }

    /**
     * Return the ABLDataType as defined server side
     * 
     * @return ABLDataType the simple data type
     */
    public ABLDataType getABLDataType()
    {
        return m_dataType;
    }

    /**
     * Return the access mode as defined by OTM
     * 
     * @return Int the mode
     */
    public int getAccessMode()
    {
        // Protected is checked before private. With no flag set, or only public set, the result is
        // MEMBER_PUBLIC.
        if (isProtected())
        {
            return MEMBER_PROTECTED;
        }
        else if (isPrivate())
        {
            return MEMBER_PRIVATE;
        }

        // default is public
        return MEMBER_PUBLIC;
    }

    /**
     * @see com.daltelin.core.ooabl.model.IMemberInfo#equalsIgnoreTypeInfo(com.daltelin.core.ooabl.model.IMemberInfo)
     */
    public boolean equalsIgnoreTypeInfo(IMemberInfo object)
    {
        // Compares only member kind and short name, so same-named members of different owning
        // types match. object must be non-null.
        if (this.getMemberType1() == object.getMemberType1() &&
        this.getShortName().equals(object.getShortName()))
        return true;
        else
        return false;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object object)
    {
        // Object identity
        if (this == object)
        {
            return true;
        }

        if (!(object instanceof MemberInfo))
            return false;

        MemberInfo aux = (MemberInfo) object;
        // Members are equal when owning type, member kind and short name match; data type and
        // access are not compared.
        if (this.getTypeInfo().equals(aux.getTypeInfo())){
            if (this.getMemberType1() == aux.getMemberType1() &&
            this.getShortName().equals(aux.getShortName()))
            return true;
            else
            return false;
        }else
        return false;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        // Uses only the owning type and the short name, both of which equals compares, so equal
        // members hash alike.
        return this.getTypeInfo().hashCode() | this.getShortName().hashCode();
    }
}
