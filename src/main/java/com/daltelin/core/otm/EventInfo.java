package com.daltelin.core.otm;

import com.daltelin.core.ooabl.model.ILibraryInfo;

/**
 * OTM specific implementation of an .NET Event.
 */
public class EventInfo extends MethodInfo
{

    /**
     * documentation id
     */
    private String m_documentationId = null;

    /**
     * the qualified name of the delegate, or (for .NET) null if this event is not based on a delegate
     */
    private String m_delegateName = null;

    /**
     * Create an instance of EventInfo with a delegate
     * 
     * @param typeInfo
     *            the TypeInfo where this event is
     * @param memberName
     *            the name
     * @param returnType
     *            the dType of the event's data type
     * @param returnName
     *            the name of the event's data type
     * @param delegate
     *            the qualified name of the delegate that specifies the signature of the event
     */
    public EventInfo(OBTypeInfo typeInfo, String memberName, int returnType, String returnName, String delegate)
    {
        // The delegate name is normalised only when given; a null delegate leaves getDelegateName
        // returning null.
        this(typeInfo, memberName, returnType, returnName);
        if (delegate != null)
        {

            // Check for a delegate name without a comma
            //
            int idx = delegate.indexOf(',');
            // An assembly-qualified name such as "Ns.Handler, Lib" is cut at the first comma,
            // giving "Ns.Handler" before it is normalised.
            if( idx != -1)
            {
              // Names containing a backquote are kept as they are
              //
              if (delegate.indexOf('`') != -1)
              {
                // Stored whole, with the comma and assembly part included, and not passed through
                // OTM.getOTMTypeNameString.
                m_delegateName = delegate;
              }
              else
              {
                m_delegateName = delegate.substring(0,idx);
                m_delegateName = OTM.getOTMTypeNameString(m_delegateName);
              }
            }
            else
            {
              m_delegateName = OTM.getOTMTypeNameString(delegate);
            }
        }
    }

    /**
     * Create an instance of EventInfo with
     * 
     * @param typeInfo
     *            the TypeInfo where this event is
     * @param memberName
     *            the name
     * @param returnType
     *            the dType of the event's data type
     * @param returnName
     *            the name of the event's data type
     */
    public EventInfo(OBTypeInfo typeInfo, String memberName, int returnType, String returnName)
    {
        super(typeInfo, memberName, MemberInfo.CLS_EVENT);
        // Replaces the UNKNOWN default data type held by MemberInfo.
        setDataType(new ABLDataType(returnType, returnName));
    }

    /**
     * @return a string representation of the delegate name or null
     */
    public String getDelegateName()
    {
        return m_delegateName;
    }

    /**
     * Returns the XML Documentation id If there is documentation
     * 
     * @return the documentation Id
     */
    public String getDocumentationId()
    {
        // Built on the first call and then cached. It uses the qualified name from getName, for
        // example "E:Ns.Cls.Click" or "event:Ns.Cls.Click", with every "()" removed.
        if (m_documentationId == null)
        {
            // for .NET name is E:classname.Event
            // otherwise it is event:classname.Event
            String docHeader;
            // The owning type must have library info, or this throws.
            ILibraryInfo li = this.getLibraryInfo();
            if (li.isAssembly() && !li.isProgressProvidedLibrary())
            {
                docHeader = "E";
            }
            else
            {
                docHeader = "event";
            }
            m_documentationId = docHeader + ":" +
                    getName().replaceAll("\\(\\)", "");
        }
        return m_documentationId;
    }

}
