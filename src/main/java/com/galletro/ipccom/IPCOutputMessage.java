package com.galletro.ipccom;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * IPCOutputMessage is a message format used to encapsulate data going to external sources.
 * 
 * OutputMessage deals exclusivly with IPCBufferOutputStream objects.  
 * 
 *
 */
public class IPCOutputMessage
    extends IPCMessage
    implements IIPCOutputMessage, IPCBufferItemType
{

    /** Facility for localizable message exceptions */
    private static final String FACILITY_NAME = "IPCOutputMessage"; //$NON-NLS-1$
    
    
    /**
     * Keys are Class.getName() results. Primitive names such as "int" only come from a field's
     * declared type, which is used when the value could not be read. Boxed names come from the
     * runtime class of a value that was read. Single-dimension arrays use the JVM descriptor form,
     * e.g. "[I" for int[]. A name not found here falls back to IPCComMsgDType_MSGBuffer in
     * toIPCItemType().
     */
    private static final Map JAVA_TO_IPC_TYPE = new Hashtable()
    {
		private static final long serialVersionUID = 1L;
		{
            put( "byte",IPCComMsgDType_Byte);  //$NON-NLS-1$
            put( "short",IPCComMsgDType_Int16);  //$NON-NLS-1$
            put( "int",IPCComMsgDType_Int32);  //$NON-NLS-1$
            put( "long",IPCComMsgDType_Int64);  //$NON-NLS-1$
            put( "float",IPCComMsgDType_Single);  //$NON-NLS-1$
            put( "double",IPCComMsgDType_Double);  //$NON-NLS-1$
            put( "char",IPCComMsgDType_Int16);  //$NON-NLS-1$
            put( "boolean",IPCComMsgDType_Boolean);  //$NON-NLS-1$
            put( "java.lang.Byte",IPCComMsgDType_Byte);  //$NON-NLS-1$
            put( "java.lang.Character",IPCComMsgDType_Int16);  //$NON-NLS-1$
            put( "java.lang.Double",IPCComMsgDType_Double);  //$NON-NLS-1$
            put( "java.lang.Float",IPCComMsgDType_Single);  //$NON-NLS-1$
            put( "java.lang.Integer",IPCComMsgDType_Int32);  //$NON-NLS-1$
            put( "java.lang.Long",IPCComMsgDType_Int64);  //$NON-NLS-1$
            put( "java.lang.Short",IPCComMsgDType_Int16);  //$NON-NLS-1$
            put( "java.lang.Boolean",IPCComMsgDType_Boolean);  //$NON-NLS-1$
            put( "java.lang.String",IPCComMsgDType_CString);  //$NON-NLS-1$
            put( "java.lang.StringBuffer",IPCComMsgDType_CString);  //$NON-NLS-1$
             
            put( "[B",IPCComMsgDType_ByteArray);  //$NON-NLS-1$
            put( "[D",IPCComMsgDType_DoubleArray);  //$NON-NLS-1$
            put( "[Z",IPCComMsgDType_BooleanArray);  //$NON-NLS-1$
            put( "[F",IPCComMsgDType_SingleArray);  //$NON-NLS-1$
            put( "[C",IPCComMsgDType_Int16Array);  //$NON-NLS-1$
            put( "[J",IPCComMsgDType_Int64Array);  //$NON-NLS-1$
            put( "[S",IPCComMsgDType_Int16Array);  //$NON-NLS-1$
            put( "[I",IPCComMsgDType_Int32Array);  //$NON-NLS-1$

            put( "[Ljava.lang.Byte",IPCComMsgDType_ByteArray);  //$NON-NLS-1$
            put( "[Ljava.lang.Character",IPCComMsgDType_Int16Array);  //$NON-NLS-1$
            put( "[Ljava.lang.Double",IPCComMsgDType_DoubleArray);  //$NON-NLS-1$
            put( "[Ljava.lang.Float",IPCComMsgDType_SingleArray);  //$NON-NLS-1$
            put( "[Ljava.lang.Integer",IPCComMsgDType_Int32Array);  //$NON-NLS-1$
            put( "[Ljava.lang.Long",IPCComMsgDType_Int64Array);  //$NON-NLS-1$
            put( "[Ljava.lang.Short",IPCComMsgDType_Int16Array);  //$NON-NLS-1$
            put( "[Ljava.lang.Boolean",IPCComMsgDType_BooleanArray);  //$NON-NLS-1$
    }};

    /** if true, will dump status messages to system console */
    public boolean m_debug = false;

    /**
     * If any problems are encountered during field marshalling,
     * their descriptions will be added to this list
     */
    public String[] m_marshallingErrors = new String[0];

    /** Stream used for the message bytes */
    private IPCBufferOutputStream m_msgStream = null;

    /** Stream used to store message body */
    private IPCBufferOutputStream m_bodyStream = null;

    // descriptions of the errors met while marshalling
    private List m_marshallingExceptions = new Vector();

    // m_msgStreamRefCount: the number of times the message has been marshalled
    // m_bodyStreamRefCount: the number of times getBufferOutputStream() is called - if its
    // non-zero, then the body is not marshalled by reflection
    private int m_msgStreamRefCount = 0;
    /**
     * This count is incremented by every getBufferOutputStream() call, including the ones
     * marshallOutputMessage() makes itself. Once it is non-zero, the reflection pass over this
     * message's fields is skipped.
     */
    private int m_bodyStreamRefCount = 0;
    private Class m_marshallObjectClass = null;
    private Class m_marshallIPCTypeClass = null;
    private Class m_marshallIPCIDClass = null;
    private Class m_marshallOutStreamClass = null;
    private Class m_marshallInStreamClass = null;
    private Class m_marshallFieldClass = null;

    /**
     * Value class for storing marshalling field information. 
     *
     */
    static protected final class MarshallFieldDesc
    {
        /**
         * Built only by resolveMarshalledFields(), which always passes 0 for m_itemMask. m_isNull
         * records whether the value read at resolve time was null. The field is read again when
         * its handler runs.
         */
        public String m_langFieldName = ""; //$NON-NLS-1$
        public String m_langFieldType = ""; //$NON-NLS-1$
        public int m_ipcDataType = 0;
        public byte m_itemMask = 0;
        public short m_itemID = 0;
        public boolean m_isNull = false;

        MarshallFieldDesc( String langFieldName, String langFieldType, int ipcDataType, byte itemMask, short itemID,
            boolean isNull )
        {
            m_langFieldName = langFieldName;
            m_langFieldType = langFieldType;
            m_ipcDataType = ipcDataType;
            m_itemMask = itemMask;
            m_itemID = itemID;
            m_isNull = isNull;
        }
    }

    /**
     * Default constructor - creates the body & message streams
     */
    public IPCOutputMessage()
    {
        m_msgStream = new IPCBufferOutputStream();
        m_bodyStream = new IPCBufferOutputStream();
        initClassReferences();
    }

    /**
     * Constructor that sets the source/destination addresses
     * 
     * @param msgSrcURL - the message source URL
     * @param msgDestURL - the message destination URL
     * @param msgNumber - the message number
     */
    public IPCOutputMessage( String msgSrcURL, String msgDestURL, byte msgLevel, boolean inputMessage, String msgNumber )
    {
        // Unlike initOutputMessage(), this constructor stores msgLevel and msgNumber as given,
        // including zero, positive, null or empty values.
        m_msgStream = new IPCBufferOutputStream();
        m_bodyStream = new IPCBufferOutputStream();
        m_MsgNumber = msgNumber;
        m_SrcID = msgSrcURL;
        m_DestID = msgDestURL;
        m_MsgLevel = msgLevel;
        m_IsInputMsg = inputMessage;
        initClassReferences();
    }

    protected void finalize() throws Throwable
    {
        if ( m_msgStream == null )
        {
            m_msgStream = null;
        }
        if ( m_bodyStream == null )
        {
            m_bodyStream = null;
        }
        super.finalize();
    }

    /**
     * Used to initialize a response message.   The supplied values are used
     * to set the object's internal fields.  
     * 
     * The message type and modifier are used to associate the response
     * with a request.  
     * 
     * @param msgType - the type of the request
     * 
     * @param msgMask - the modifiermask of the request
     * 
     * @param msgStatus - the modifer status of the request.  
     *        This value is used to clarify the integer response value
     *        
     * @param msgSrcURL - the source URL of the request
     * 
     * @param msgDestURL - the destination URL of the request
     * 
     * @param msgLevel - the message priority / headed queue,
     *                   only applied when negative
     *
     * @param msgNumber - the sequential number of the response,
     *                    ignored if null or empty
     *                   
     * 
     */
    public void initOutputMessage( int msgType, long msgMask, long msgStatus, String msgSrcURL, String msgDestURL,
        byte msgLevel, String msgNumber ) throws IPCException
    {
        initOutputMessage( msgType, msgMask, msgStatus );
        // A null or empty number keeps the number already held, so a response can be initialised
        // without losing it.
        if ( msgNumber != null && msgNumber.length() != 0 )
        {
            m_MsgNumber = msgNumber;
        }
        // Source and destination are always replaced, even with null.
        m_SrcID = msgSrcURL;
        m_DestID = msgDestURL;
        // Only negative levels are applied. Zero or a positive value leaves the current level
        // unchanged.
        if ( msgLevel < 0 )
        {
            m_MsgLevel = msgLevel;
        }
    }

    /**
     * Sets the byte array into the message - no attempt to
     * alter the message type.
     * 
     * This method will load the new message into the msg stream.
     * 
     * @param in - the byte array to load
     */
    public void fromByteArray( byte[] in ) throws IPCException
    {
        try
        {
            // m_msgStreamRefCount is not changed here. A later marshallOutputMessage() call
            // therefore still writes the headers and body into this stream.
            m_msgStream.load( in );
        }
        catch ( IOException ioe )
        {
            throw new IPCException( -109L, FACILITY_NAME, ioe.getMessage() );
        }
    }

    /**
     * Not supported for OutputMessage
     */
    public void readFrom( OutputStream in ) throws IPCException
    {
    // NOT SUPPORTED
    }

    /**
     * Gets the internal body stream
     * 
     * All marshalling methods assume the target output is the message BODY
     * stream.  Accessing the body stream will automatically disable the
     * automatic reflection mechanism.
     * 
     */
    public IIPCBufferOutputStream getBufferOutputStream() throws IPCException
    {
        if ( m_bodyStream != null )
        {
            // Counting happens before the stream is handed out. Any caller that takes the stream
            // is assumed to write the body itself.
            m_bodyStreamRefCount++;
        }
        return m_bodyStream;
    }

    /**
     * Marshalls the IPCOutputMessage and all subobjects into
     * the message stream.
     */
    public IIPCBufferOutputStream marshallOutputMessage() throws IPCException
    {
        // Only the first call writes anything. Later calls return the same stream as it stands, so
        // header or field changes made after the first call are not sent.
        if ( m_msgStreamRefCount == 0 )
        {
            // Wire order is fixed: message type, modifier, status and response flag, then the body
            // item.
            marshallIPCOutputMessage();
            // This must be tested before the getBufferOutputStream() call below, because that call
            // raises the count. Testing afterwards would always find it non-zero and skip
            // reflection.
            if ( m_bodyStreamRefCount == 0 )
            {
                // Reflection is applied to this message object itself. Its public fields listed in
                // m_ipcMarshallFields become the body items. If the message does not implement
                // IIPCMarshall, the body is left empty.
                marshallObjectHelper( this, getBufferOutputStream() );
            }
            if ( m_debug )
            {
                System.out.println( "IPCOutputMessage-Marshalling message body of length " + //$NON-NLS-1$
                    getBufferOutputStream().length() );
                System.out.println( "                                             count  " + //$NON-NLS-1$
                    getBufferOutputStream().itemCount() );
            }
            // The whole body stream goes in as one nested buffer item. This extra
            // getBufferOutputStream() call raises the body count again, which has no effect now
            // that the message count guards re-entry.
            m_msgStream.writeMSGBufferItem( IPCComMsgElem_Body, (byte)0, getBufferOutputStream() );

            // If anything above throws, this count stays zero. A later call then starts again on
            // the same message stream, which already holds whatever was written before the
            // failure.
            m_msgStreamRefCount++;
            try
            {
                // Collected texts are copied out so callers can inspect them after marshalling.
                // The list holds only Strings, so the typed toArray() call holds.
                m_marshallingErrors = (String[])m_marshallingExceptions.toArray( new String[0] );
                // The list is dropped once copied. The count above stops this method from
                // marshalling the message again.
                m_marshallingExceptions = null;
            }
            catch ( Exception e )
            {
                if ( m_debug )
                {
                    System.out.println( "IPCInputMessage- marshallInputMessage() exception: " + e.getMessage() ); //$NON-NLS-1$
                }
            }
        }
        return m_msgStream;
    }

    /**
     * Marshalls the object into the target stream.  If the object implements the 
     * IIPCMarshall interface, reflection is used to marshall the object's fields
     * that have been identified for marshalling.
     * 
     * Otherwise nothing is marshalled.
     * 
     * @param marshallTarget - the object to marshall
     * @param marshallStream - the target stream to write to
     */
    protected void marshallObjectHelper( Object marshallTarget, IIPCBufferOutputStream marshallStream )
        throws IPCException
    {
        if ( m_debug )
        {
            System.out.println( "IPCOutputMessage-marshallObjectHelper" ); //$NON-NLS-1$
            System.out.println( "IPCOutputMessage-Reflecting object " + marshallTarget.getClass().getName() ); //$NON-NLS-1$
        }

        // An object that does not implement IIPCMarshall writes nothing. Inside marshall_object()
        // this still leaves an empty sub-buffer item in the parent stream.
        if ( canDoMarshall( marshallTarget ) )
        {
            try
            {
                doMarshallObject( marshallTarget, marshallStream );
            }
            catch ( IPCException e )
            {
                // The failure is both recorded and rethrown. When this helper runs inside a
                // handler invoked by reflection, callMarshallHandler() catches the rethrow and
                // records it again instead of propagating it.
                m_marshallingExceptions.add( new String( "Error marshalling object: " + e.getMessage() ) ); //$NON-NLS-1$
                throw e;
            }
        }
        else
        {
            if ( m_debug )
            {
                System.out.println( "IPCOutputMessages-No objects found implementing IIPCMarshall" ); //$NON-NLS-1$
            }
        }
    }

    /**
     * Marshalls the data fields of the message into the message stream
     */
    private void marshallIPCOutputMessage() throws IPCException
    {
        String elementName = ""; //$NON-NLS-1$
        try
        {
            if ( m_debug )
            {
                System.out.println( "IPCOutputMessage-Marshalling message headers ..." ); //$NON-NLS-1$
            }

            elementName = "messageID"; //$NON-NLS-1$
            m_msgStream.writeInt32Item( IPCComMsgElem_BodyMsgType, (byte)0, m_MsgType );
            if ( m_debug )
            {
                System.out.println( "     " + elementName + " " + m_MsgType ); //$NON-NLS-1$ //$NON-NLS-2$
            }

            elementName = "messageModifier"; //$NON-NLS-1$
            m_msgStream.writeInt64Item( IPCComMsgElem_BodyMsgModifier, (byte)0, m_MsgModifier );
            if ( m_debug )
            {
                System.out.println( "     " + elementName + " " +//$NON-NLS-1$ //$NON-NLS-2$
                    m_MsgModifier );
            }

            elementName = "messageStatus"; //$NON-NLS-1$
            m_msgStream.writeInt64Item( IPCComMsgElem_BodyStatusCode, (byte)0, m_MsgStatus );
            if ( m_debug )
            {
                System.out.println( "     " + elementName + "" +//$NON-NLS-1$ //$NON-NLS-2$
                    m_MsgStatus );
            }

            m_msgStream.writeInt64Item( IPCComMsgElem_ResponseFlag, (byte)0, m_ResponseFlag );

            if ( m_debug )
            {
                System.out.println( "     response flag " +//$NON-NLS-1$
                    m_ResponseFlag );
            }

        }
        catch ( IPCException e )
        {
            m_marshallingExceptions.add( new String( "Error marshalling " + elementName + //$NON-NLS-1$
                ": " + e.getClass().getName() + "(" + e.getMessage() + ")" ) ); //$NON-NLS-1$ //$NON-NLS-2$
            throw e;
        }
    }

    /**
     * Returns true if the target object is of type IIPCMarshall
     */
    private boolean canDoMarshall( Object targetObject )
    {
        return ( targetObject instanceof IIPCMarshall );
    }

    /**
     * Returns true if the target object is of type IIPCProperties
     */
    private boolean isIIPCPropObject( Object targetObject )
    {
        return ( targetObject instanceof IIPCProperties );
    }

    /**
     * Returns true if the target object is of type IIPCList
     */
    private boolean isIPCList( Object targetObject )
    {
        return ( targetObject instanceof IIPCList );
    }

    /**
     * Inspects the field and calls the appropriate marshalling field handler
     * for the data type of the field. 
     *  
     * Note: No ability to handle class OOB data.
     * 
     * @param targetObject
     * @param fieldDesc marshalling field data
     * @param outputStream stream to write to
     * @throws IPCException
     */
    protected void callMarshallFieldHandler( Object targetObject, MarshallFieldDesc fieldDesc,
        IIPCBufferOutputStream outputStream ) throws IPCException
    {
        // getClass() gives the runtime class, so public fields inherited from superclasses are
        // found as well.
        Class target = targetObject.getClass();
        String marshallMethodName = null;
        Field targetField = null;
        Object fieldObject = null;

        // the name of the marshall handler is derived by the 
        // field type
        marshallMethodName = "marshall_" + //$NON-NLS-1$
            ( fieldDesc.m_langFieldType.replace( '.', '_' ) );
        // Worked examples of the handler name: "java.lang.Integer" becomes
        // marshall_java_lang_Integer, "[I" becomes marshall__I, and "[Ljava.lang.Byte;" becomes
        // marshall__Ljava_lang_ByteA.
        marshallMethodName = marshallMethodName.replace( '[', '_' );
        marshallMethodName = marshallMethodName.replace( ';', 'A' );

        if ( m_debug )
        {
            System.out.println( "Marshalling field " + fieldDesc.m_langFieldName + " ID " + //$NON-NLS-1$ //$NON-NLS-2$
                Short.toString( fieldDesc.m_itemID ) + " , type '" + fieldDesc.m_langFieldType + "' " + //$NON-NLS-1$ //$NON-NLS-2$
                ", IPCType " + //$NON-NLS-1$
                fieldDesc.m_ipcDataType + " , Method " + marshallMethodName ); //$NON-NLS-1$
        }

        try
        {
            // The field value is read again here rather than taken from resolveMarshalledFields(),
            // so the value written is the one present at this moment.
            targetField = target.getField( fieldDesc.m_langFieldName );
            fieldObject = targetField.get( targetObject );
        }
        catch ( Exception e )
        {
            // This exception leaves doMarshallObject(), so the remaining fields of this object are
            // not written.
            throw new IPCException( -113L, FACILITY_NAME, "Error getting marshalled field information", e ); //$NON-NLS-1$
        }

        callMarshallHandler( fieldObject, fieldDesc.m_ipcDataType, fieldDesc.m_itemID, marshallMethodName,
            outputStream );
    }

    /**
     * Calls the "void marshall_xxx" method for the supplied object.  
     * 
     * Look in the current object for a method matching the method name.
     * If the call to getMethod() fails, marshall_object() is called  
     * 
     * @param obj - the object to marshall
     * @param ipcType - the IPC data type associated with the data
     * @param marshallMethodName - method to call
     */
    protected void callMarshallHandler( Object obj, int ipcType, short ipcID, String marshallMethodName,
        IIPCBufferOutputStream outputStream )
    {
        Method marshallMethod = null;

        try
        {
            // getMethod() matches only public methods whose parameters are exactly (Object,
            // Integer, Short, IIPCBufferOutputStream). marshall_iipcproperties() and
            // marshall_ipclist() take an int, so they are only reached through marshall_object().
            Class[] args = { m_marshallObjectClass, m_marshallIPCTypeClass, m_marshallIPCIDClass,
                m_marshallOutStreamClass };
            // The lookup runs on the runtime class, so a subclass can add handlers for its own
            // types by following the same naming scheme.
            marshallMethod = getClass().getMethod( marshallMethodName, args );
        }
        catch ( Exception e )
        {
            if ( m_debug )
            {
                System.out.println( "Cannot find marshaller for type: " + obj.toString() ); //$NON-NLS-1$
            }
        }

        // Any type with no handler of its own, including a field that could not be read and still
        // carries a primitive name such as "int", is routed to marshall_object().
        if ( marshallMethod == null )
        {
            // No handler named after the type, so fall back to
            // the default marshaller for objects.
            try
            {
                if ( m_debug )
                {
                    System.out.println( "Locating default marshaller for type: " + obj.toString() ); //$NON-NLS-1$
                }
                Class[] args = { m_marshallObjectClass, m_marshallIPCTypeClass, m_marshallIPCIDClass,
                    m_marshallOutStreamClass };
                // marshall_object() is public in this class with the matching signature, so this
                // lookup normally succeeds.
                marshallMethod = getClass().getMethod( "marshall_object", args ); //$NON-NLS-1$
            }
            catch ( Exception e )
            {
                if ( m_debug )
                {
                    System.out.println( "Cannot find default marshaller for type: " + obj.toString() ); //$NON-NLS-1$
                }
                m_marshallingExceptions.add( new String( "Error finding marshalling handler for " + obj.toString() + //$NON-NLS-1$
                    ": " + e.getClass().getName() + "(" + e.getMessage() + ")" ) ); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }

        // if marshallMethod not null, then invoke it on "this"
        if ( marshallMethod != null )
        {
            try
            {
                // Arguments are boxed to match the reflective signature used in the lookup.
                Object[] args = { obj, new Integer( ipcType ), new Short( ipcID ), outputStream };
                // Exceptions thrown by the handler arrive wrapped in InvocationTargetException.
                // They are caught below and recorded, not rethrown, so one failing field does not
                // stop the remaining fields. The recorded class name is the wrapper's.
                marshallMethod.invoke( this, args );
            }
            catch ( Exception e3 )
            {
                if ( m_debug )
                {
                    System.out.println( "Exception " + e3.getClass().getName() + " " + e3.getMessage() ); //$NON-NLS-1$ //$NON-NLS-2$
                }

                m_marshallingExceptions.add( new String( "Error marshalling " + obj.toString() + //$NON-NLS-1$
                    ": " + e3.getClass().getName() + "(" + e3.getMessage() + ")" ) ); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        if ( m_debug )
        {
            System.out.println( "" ); //$NON-NLS-1$
        }
    }

    /**
     * Returns the field information for all item's in list.
     * 
     * For field to be used, it must be in the input list and have the following
     * field attributes:
     * 
     *    public- available to the reflection library
     *   !transient - not used for local storage only
     *   !abstract - not used by an abstract class
     *   !interface - not interface attribute
     *   !native - no in-built routine
     *   
     * MarshallFieldDesc is built for all qualifying fields
     *    
     * @param targetObject
     * @param marshallFields
     * @return list of lookup values
     * 
     */
    protected Vector resolveMarshalledFields( Object targetObject, Properties marshallFields )
    {
        Class target = targetObject.getClass();
        String itemID = null;

        // storage for the marshall fields object list
        // and the field itself
        Vector fieldsToMarshall = new Vector();
        Field[] objectFields = null;

        // get the list of fields
        try
        {
            // getFields() returns public fields only, in no particular order. Item order in the
            // stream follows this array, not the order of the Properties entries.
            objectFields = target.getFields();
        }
        catch ( Exception e )
        {
            objectFields = new Field[0];
            if ( m_debug )
            {
                System.out.println( "IPCOutputMessage-Cannot get object field list: " + e.getMessage() ); //$NON-NLS-1$
            }
            m_marshallingExceptions.add( new String( "Cannot get object's field list: " + e.getMessage() + ")" ) ); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // test each field
        for ( int i = 0; i < objectFields.length; i++ )
        {
            Field targetField = objectFields[ i ];
            // Each Properties entry maps a field name to its item ID. Fields without an entry are
            // skipped.
            itemID = marshallFields.getProperty( targetField.getName() );
            if ( itemID != null )
            {
                Integer ipcTypeCode = null;
                int fieldModifiers = 0;
                Object fieldObject = null;

                fieldModifiers = targetField.getModifiers();
                fieldObject = null;

                // Transient fields are skipped even when they are listed. Public static fields
                // that are listed are marshalled like instance fields.
                if ( Modifier.isPublic( fieldModifiers ) && !Modifier.isTransient( fieldModifiers )
                    && !Modifier.isAbstract( fieldModifiers ) && !Modifier.isInterface( fieldModifiers )
                    && !Modifier.isNative( fieldModifiers ) )
                {
                    try
                    {
                        // A read failure leaves fieldObject null, so the field is described by its
                        // declared type and flagged as null.
                        fieldObject = targetField.get( targetObject );
                    }
                    catch ( Exception e2 )
                    {
                        if ( m_debug )
                        {
                            System.out.println( "    -" + targetField.getName() + "  null " ); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                    }

                    // handle object fields
                    String fieldType;
                    // The runtime class is preferred. A field declared as Object but holding an
                    // Integer therefore dispatches to marshall_java_lang_Integer. A primitive int
                    // field reads as a boxed Integer, so it uses the same handler.
                    if ( fieldObject != null )
                    {
                        fieldType = fieldObject.getClass().getName();
                    }
                    else
                    {
                        // When the value is null, its type comes from the declaration, e.g.
                        // "java.lang.String" for a null String field.
                        fieldType = targetField.getType().getName();
                    }

                    // The handlers in this class use this type code only in debug output. The
                    // write call is chosen by the handler name.
                    ipcTypeCode = toIPCItemType( fieldType );
                    // Short.parseShort throws NumberFormatException for an ID that is not numeric
                    // or lies outside -32768..32767. That exception is not caught on this path.
                    MarshallFieldDesc fieldDesc = new MarshallFieldDesc( targetField.getName(),
                        fieldType, ipcTypeCode.intValue(), (byte)0, Short.parseShort(itemID),
                        fieldObject == null );

                    fieldsToMarshall.add( fieldDesc );
                    if ( m_debug )
                    {
                        System.out.println( "    +" + targetField.getName() ); //$NON-NLS-1$
                    }
                }
                else
                {
                    if ( m_debug )
                    {
                        System.out.println( "    -" + targetField.getName() + "  does not have correct attributes" );  //$NON-NLS-1$//$NON-NLS-2$
                    }
                }
            }
            else
            {
                if ( m_debug )
                {
                    System.out.println( "    -" + targetField.getName() + "  Not in marshalling list" );  //$NON-NLS-1$//$NON-NLS-2$
                }
            }
        }
        return fieldsToMarshall;
    }

    /**
     * Core marshalling gateway routine that invokes the marshalling methods for all
     * fields of the target object.
     * 
     * Marshalling based on field definition ...
     * 
     * Definitions are obtained from the public Properties m_ipcMarshallFields field
     * 
     * targetObject field will be written to the stream at the given ID 
     * 
     * Errors met by the field marshalling handlers do not throw an exception, but
     * are captured in the exception list.  When marshalling is complete, this
     * list will populate the m_marshallingErrors array.  User is responsible 
     * for determining if this error array is acceptable.
     * 
     * @param targetObject target of marshalling, uses reflection
     * @param outputStream output stream obejct 
     * 
     * @throws IPCException if marshall table is not defined
     */
    protected void doMarshallObject( Object targetObject, IIPCBufferOutputStream outputStream ) throws IPCException
    {
        Class target = targetObject.getClass();
        Properties marshallFields = null;
        Field ipcMarshallProperties = null;
        Vector fieldsToMarshall = null;

        // get the field properties object using reflection
        // will throw a exception error if the field doesn't exist
        try
        {
            // The marshalled object must declare a public field with this exact name, inherited or
            // its own.
            ipcMarshallProperties = target.getField( "m_ipcMarshallFields" ); //$NON-NLS-1$
            // The type must be exactly Properties, so a subclass is rejected. This exception is
            // caught by the outer handler below, so callers see the -113 "No field" error instead
            // of -114.
            if ( !ipcMarshallProperties.getType().equals( Properties.class ) )
            {
                // field not defined correctly
                throw new IPCException( -114L, FACILITY_NAME, "m_ipcMarshallFields is the wrong object type" ); //$NON-NLS-1$
            }
            if ( m_debug )
            {
                System.out.println( "IPCOutputMessage-Found Properties field m_ipcMarshallFields" ); //$NON-NLS-1$
            }
            // A failure here is also replaced by the outer handler's -113 error, and its cause is
            // not kept.
            try
            {
                // get the property object
                marshallFields = (Properties)ipcMarshallProperties.get( targetObject );
            }
            catch ( Exception e2 )
            {
                throw new IPCException( -113L, FACILITY_NAME, "Failure to obtain m_ipcMarshallFields object", e2 ); //$NON-NLS-1$
            }
        }
        catch ( Exception e )
        {
            // any failure above is reported as a missing marshall fields definition
            throw new IPCException( -113L, FACILITY_NAME, "No field m_ipcMarshallFields to support IIPCMarshall" ); //$NON-NLS-1$
        }

        // collect the field definitions
        fieldsToMarshall = resolveMarshalledFields( targetObject, marshallFields );

        if ( m_debug )
        {
            System.out.println( "IPCOutputMessage-Marshalling fields ... " ); //$NON-NLS-1$
        }

        // marshall each field
        for ( int i = 0; i < fieldsToMarshall.size(); i++ )
        {
            // Handler failures inside callMarshallHandler() are recorded and do not stop this
            // loop. Failures reading a field in callMarshallFieldHandler() do stop it.
            callMarshallFieldHandler( targetObject, (MarshallFieldDesc)fieldsToMarshall.get( i ), outputStream );
        }

        // release the field descriptors
        fieldsToMarshall.removeAllElements();
    }

    //--------------------------------------------------------------//
    //----                  Marshalling Routines                ----//
    //--------------------------------------------------------------//
    /**
     * marshall_java_lang_Byte()
     * 
     * Marshals a java.lang.Byte object to the stream as a byte item.
     * If the object is null, then a NULL item is written.
     * 
     */
    public void marshall_java_lang_Byte( Object data, Integer ipcType, Short ipcID,
        IIPCBufferOutputStream stream ) throws IPCException
    {
        if ( m_debug )
        {
            System.out.println( "IPCOutputMessage" + //$NON-NLS-1$
                "marshalling byte item " + ipcID + " as type " + ipcType ); //$NON-NLS-1$ //$NON-NLS-2$
        }

        if ( data == null )
        {
            stream.writeNullItem( ipcID.intValue(), (byte)0 );
        }
        else
        {
            stream.writeByteItem( ipcID.intValue(), (byte)0, ( (Byte)data ).byteValue() );
        }
    }

    /**
     * marshall__Ljava_lang_ByteA()
     * 
     * Marshals a java.lang.Byte array object to the stream as a byte array item.
     * If the array is null, then a NULL item is written.
     * 
     * TODO: a null element in the array will be ignored
     */
    public void marshall__Ljava_lang_ByteA( Object data, Integer ipcType, Short ipcID,
        IIPCBufferOutputStream stream ) throws IPCException
    {
        if ( m_debug )
        {
            System.out.println( "IPCOutputMessage" + "marshalling Byte[] item " //$NON-NLS-1$//$NON-NLS-2$
                + ipcID + " as type " + ipcType ); //$NON-NLS-1$
        }
        byte[] arr;
        if ( data != null )
        {
            Byte[] tmp = (Byte[])data;
            if ( m_debug )
            {
                System.out.println( "       length " + tmp.length ); //$NON-NLS-1$
            }
            // The primitive array starts zero-filled, so a null element is sent as 0 and the array
            // length is kept. The same holds for the other boxed-array handlers, with false for
            // Boolean.
            arr = new byte[ tmp.length ];
            for ( int i = 0; i < tmp.length; i++ )
            {
                if ( tmp[ i ] != null )
                {
                    arr[ i ] = tmp[ i ].byteValue();
                }
            }
            stream.writeByteArrayItem( ipcID.intValue(), (byte)0, arr );
            arr = null;
        }
        else
        {
            stream.writeNullItem( ipcID.intValue(), (byte)0 );
        }
    }

    /**
     * marshall__B()
     * 
     * Marshals a byte array object to the stream as a byte array item.
     * If the array is null, then a NULL item is written.
     */
    public void marshall__B( Object data, Integer ipcType, Short ipcID, IIPCBufferOutputStream stream )
        throws IPCException
    {
        if ( m_debug )
        {
            System.out.println( "IPCOutputMessage" + "marshalling byte[] item " //$NON-NLS-1$//$NON-NLS-2$
                + ipcID + " as type " + ipcType ); //$NON-NLS-1$
        }
        if ( data == null )
        {
            stream.writeNullItem( ipcID.intValue(), (byte)0 );
        }
        else
        {
            if ( m_debug )
            {
                System.out.println( "       length " + ( (byte[])data ).length ); //$NON-NLS-1$
            }
            stream.writeByteArrayItem( ipcID.intValue(), (byte)0, ( (byte[])data ) );
        }
    }

    /**
     * marshall_java_lang_Short()
     * 
     * Marshals a java.lang.Short object to the stream as a short item.
     * If the object is null, then a NULL item is written.
     */
    public void marshall_java_lang_Short( Object data, Integer ipcType, Short ipcID,
        IIPCBufferOutputStream stream ) throws IPCException
    {
        if ( m_debug )
        {
            System.out.println( "IPCOutputMessage" + "marshalling short item " //$NON-NLS-1$//$NON-NLS-2$
                + ipcID + " as type " + ipcType ); //$NON-NLS-1$
        }
        if ( data == null )
        {
            stream.writeNullItem( ipcID.intValue(), (byte)0 );
        }
        else
        {
            stream.writeInt16Item( ipcID.intValue(), (byte)0, ( (Short)data ).shortValue() );
        }
    }

    /**
     * marshall__Ljava_lang_ShortA()
     * 
     * Marshals a java.lang.Short array object to the stream as a short array item.
     * If the array is null, then a NULL item is written.
     * TODO: a null element in the array will be ignored
     */
    public void marshall__Ljava_lang_ShortA( Object data, Integer ipcType, Short ipcID,
        IIPCBufferOutputStream stream ) throws IPCException
    {
        if ( m_debug )
        {
            System.out.println( "IPCOutputMessage" + "marshalling Short[] item " //$NON-NLS-1$//$NON-NLS-2$
                + ipcID + " as type " + ipcType ); //$NON-NLS-1$
        }
        short[] arr;
        if ( data != null )
        {
            Short[] tmp = (Short[])data;
            if ( m_debug )
            {
                System.out.println( "       length " + tmp.length ); //$NON-NLS-1$
            }
            arr = new short[ tmp.length ];
            for ( int i = 0; i < tmp.length; i++ )
            {
                if ( tmp[ i ] != null )
                {
                    arr[ i ] = tmp[ i ].shortValue();
                }
            }
            stream.writeInt16ArrayItem( ipcID.intValue(), (byte)0, arr );
            arr = null;
        }
        else
        {
            stream.writeNullItem( ipcID.intValue(), (byte)0 );
        }
    }

    /**
     * marshall__S()
     * 
     * Marshals a short array object to the stream as a short array item.
     * If the array is null, then a NULL item is written.
     * 
     */
    public void marshall__S( Object data, Integer ipcType, Short ipcID, IIPCBufferOutputStream stream )
        throws IPCException
    {
        if ( m_debug )
        {
            System.out.println( "IPCOutputMessage" + "marshalling short[] item " //$NON-NLS-1$//$NON-NLS-2$
                + ipcID + " as type " + ipcType ); //$NON-NLS-1$
        }
        if ( data == null )
        {
            stream.writeNullItem( ipcID.intValue(), (byte)0 );
        }
        else
        {
            short[] tmp = (short[])data;
            if ( m_debug )
            {
                System.out.println( "       length " + tmp.length ); //$NON-NLS-1$
            }
            stream.writeInt16ArrayItem( ipcID.intValue(), (byte)0, tmp );
        }
    }

    /**
     * marshall_java_lang_Integer()
     * 
     * Marshals a java.lang.Integer object to the stream as a int item.
     * If the object is null, then a NULL item is written.
     */
    public void marshall_java_lang_Integer( Object data, Integer ipcType, Short ipcID,
        IIPCBufferOutputStream stream ) throws IPCException
    {
        if ( m_debug )
        {
            System.out.println( "IPCOutputMessage" + "marshalling int item " //$NON-NLS-1$//$NON-NLS-2$
                + ipcID + " as type " + ipcType ); //$NON-NLS-1$
        }
        if ( data == null )
        {
            stream.writeNullItem( ipcID.intValue(), (byte)0 );
        }
        else
        {
            stream.writeInt32Item( ipcID.intValue(), (byte)0, ( (Integer)data ).intValue() );
        }
    }

    /**
     * marshall__Ljava_lang_IntegerA()
     * 
     * Marshals a java.lang.Integer array object to the stream as a int array item.
     * If the array is null, then a NULL item is written.
     * TODO: a null element in the array will be ignored
     */
    public void marshall__Ljava_lang_IntegerA( Object data, Integer ipcType, Short ipcID,
        IIPCBufferOutputStream stream ) throws IPCException
    {
        if ( m_debug )
        {
            System.out.println( "IPCOutputMessage" + "marshalling Integer[] item " //$NON-NLS-1$//$NON-NLS-2$
                + ipcID + " as type " + ipcType ); //$NON-NLS-1$
        }
        int[] arr;
        if ( data != null )
        {
            Integer[] tmp = (Integer[])data;
            if ( m_debug )
            {
                System.out.println( "       length " + tmp.length ); //$NON-NLS-1$
            }
            arr = new int[ tmp.length ];
            for ( int i = 0; i < tmp.length; i++ )
            {
                if ( tmp[ i ] != null )
                {
                    arr[ i ] = tmp[ i ].intValue();
                }
            }
            stream.writeInt32ArrayItem( ipcID.intValue(), (byte)0, arr );
            arr = null;
        }
        else
        {
            stream.writeNullItem( ipcID.intValue(), (byte)0 );
        }
    }

    /**
     * marshall__I()
     * 
     * Marshals a int array object to the stream as a int array item.
     * If the array is null, then a NULL item is written.
     */
    public void marshall__I( Object data, Integer ipcType, Short ipcID, IIPCBufferOutputStream stream )
        throws IPCException
    {
        if ( m_debug )
        {
            System.out.println( "IPCOutputMessage" + "marshalling int[] item " //$NON-NLS-1$//$NON-NLS-2$
                + ipcID + " as type " + ipcType ); //$NON-NLS-1$
        }
        if ( data == null )
        {
            stream.writeNullItem( ipcID.intValue(), (byte)0 );
        }
        else
        {
            int[] arr = (int[])data;
            if ( m_debug )
            {
                System.out.println( "       length " + arr.length ); //$NON-NLS-1$
            }
            stream.writeInt32ArrayItem( ipcID.intValue(), (byte)0, arr );
        }
    }

    /**
     * marshall_java_lang_Long()
     * 
     * Marshals a java.lang.Long object to the stream as a long item.
     * If the object is null, then a NULL item is written.
     */
    public void marshall_java_lang_Long( Object data, Integer ipcType, Short ipcID,
        IIPCBufferOutputStream stream ) throws IPCException
    {
        if ( data == null )
        {
            if ( m_debug )
            {
                System.out.println( "IPCOutputMessage" + "marshalling long item " //$NON-NLS-1$ //$NON-NLS-2$
                    + ipcID + " as type null" ); //$NON-NLS-1$
            }
            stream.writeNullItem( ipcID.intValue(), (byte)0 );
        }
        else
        {
            if ( m_debug )
            {
                System.out.println( "IPCOutputMessage" + "marshalling long item " //$NON-NLS-1$ //$NON-NLS-2$
                    + ipcID + " as type " + ipcType ); //$NON-NLS-1$
            }
            stream.writeInt64Item( ipcID.intValue(), (byte)0, ( (Long)data ).longValue() );
        }
    }

    /**
    * marshall__Ljava_lang_LongA()
     * 
     * Marshals a java.lang.Long array object to the stream as a long array item.
     * If the array is null, then a NULL item is written.
     * TODO: a null element in the array will be ignored
     */
    public void marshall__Ljava_lang_LongA( Object data, Integer ipcType, Short ipcID,
        IIPCBufferOutputStream stream ) throws IPCException
    {
        if ( m_debug )
        {
            System.out.println( "IPCOutputMessage" + "marshalling Long[] item " //$NON-NLS-1$ //$NON-NLS-2$
                + ipcID + " as type " + ipcType ); //$NON-NLS-1$
        }
        long[] arr;
        if ( data != null )
        {
            Long[] tmp = (Long[])data;
            if ( m_debug )
            {
                System.out.println( "       length " + tmp.length ); //$NON-NLS-1$
            }
            arr = new long[ tmp.length ];
            for ( int i = 0; i < tmp.length; i++ )
            {
                if ( tmp[ i ] != null )
                {
                    arr[ i ] = tmp[ i ].longValue();
                }
            }
            stream.writeInt64ArrayItem( ipcID.intValue(), (byte)0, arr );
            arr = null;
        }
        else
        {
            stream.writeNullItem( ipcID.intValue(), (byte)0 );
        }
    }

    /**
     * marshall__J()
     * 
     * Marshals a long array object to the stream as a long array item.
     * If the array is null, then a NULL item is written.
     * 
     */
    public void marshall__J( Object data, Integer ipcType, Short ipcID, IIPCBufferOutputStream stream )
        throws IPCException
    {
        if ( m_debug )
        {
            System.out.println( "IPCOutputMessage" + "marshalling long[] item " //$NON-NLS-1$//$NON-NLS-2$
                + ipcID + " as type " + ipcType ); //$NON-NLS-1$
        }
        if ( data == null )
        {
            stream.writeNullItem( ipcID.intValue(), (byte)0 );
        }
        else
        {
            long[] arr = (long[])data;
            if ( m_debug )
            {
                System.out.println( "       length " + arr.length ); //$NON-NLS-1$
            }
            stream.writeInt64ArrayItem( ipcID.intValue(), (byte)0, arr );
        }
    }

    /**
     * marshall_java_lang_Float()
     * 
     * Marshals a java.lang.Float object to the stream as a float item.
     * If the object is null, then a NULL item is written.
     */
    public void marshall_java_lang_Float( Object data, Integer ipcType, Short ipcID,
        IIPCBufferOutputStream stream ) throws IPCException
    {
        if ( m_debug )
        {
            System.out.println( "IPCOutputMessage" + "marshalling float item " //$NON-NLS-1$//$NON-NLS-2$
                + ipcID + " as type " + ipcType ); //$NON-NLS-1$
        }
        if ( data == null )
        {
            stream.writeNullItem( ipcID.intValue(), (byte)0 );
        }
        else
        {
            stream.writeSingleItem( ipcID.intValue(), (byte)0, ( (Float)data ).floatValue() );
        }
    }

    /**
   * marshall__Ljava_lang_FloatA()
    * 
    * Marshals a java.lang.Float array object to the stream as a float array item.
    * If the array is null, then a NULL item is written.
    * TODO: a null element in the array will be ignored
    */
    public void marshall__Ljava_lang_FloatA( Object data, Integer ipcType, Short ipcID,
        IIPCBufferOutputStream stream ) throws IPCException
    {
        if ( m_debug )
        {
            System.out.println( "IPCOutputMessage" + "marshalling Float[] item " //$NON-NLS-1$ //$NON-NLS-2$
                + ipcID + " as type " + ipcType ); //$NON-NLS-1$
        }
        float[] arr;
        if ( data != null )
        {
            Float[] tmp = (Float[])data;
            if ( m_debug )
            {
                System.out.println( "       length " + tmp.length ); //$NON-NLS-1$
            }
            arr = new float[ tmp.length ];
            for ( int i = 0; i < tmp.length; i++ )
            {
                if ( tmp[ i ] != null )
                {
                    arr[ i ] = tmp[ i ].floatValue();
                }
            }
            stream.writeSingleArrayItem( ipcID.intValue(), (byte)0, arr );
            arr = null;
        }
        else
        {
            stream.writeNullItem( ipcID.intValue(), (byte)0 );
        }
    }

    /**
     * marshall__F()
     * 
     * Marshals a float array object to the stream as a float array item.
     * If the array is null, then a NULL item is written.
     */
    public void marshall__F( Object data, Integer ipcType, Short ipcID, IIPCBufferOutputStream stream )
        throws IPCException
    {
        if ( m_debug )
        {
            System.out.println( "IPCOutputMessage" + "marshalling float[] item " //$NON-NLS-1$//$NON-NLS-2$
                + ipcID + " as type " + ipcType ); //$NON-NLS-1$
        }
        if ( data == null )
        {
            stream.writeNullItem( ipcID.intValue(), (byte)0 );
        }
        else
        {
            float[] arr = (float[])data;
            if ( m_debug )
            {
                System.out.println( "       length " + arr.length ); //$NON-NLS-1$
            }
            stream.writeSingleArrayItem( ipcID.intValue(), (byte)0, arr );
        }
    }

    /**
     * marshall_java_lang_Double()
     * 
     * Marshals a java.lang.Double object to the stream as a double item.
     * If the object is null, then a NULL item is written.
     * 
     */
    public void marshall_java_lang_Double( Object data, Integer ipcType, Short ipcID,
        IIPCBufferOutputStream stream ) throws IPCException
    {
        if ( m_debug )
        {
            System.out.println( "IPCOutputMessage" + "marshalling double item " //$NON-NLS-1$//$NON-NLS-2$
                + ipcID + " as type " + ipcType ); //$NON-NLS-1$
        }
        if ( data == null )
        {
            stream.writeNullItem( ipcID.intValue(), (byte)0 );
        }
        else
        {
            stream.writeDoubleItem( ipcID.intValue(), (byte)0, ( (Double)data ).doubleValue() );
        }
    }

    /**
     * marshall__Ljava_lang_DoubleA()
     * 
     * Marshals a java.lang.Double array object to the stream as a double array item.
     * If the array is null, then a NULL item is written.
     * TODO: a null element in the array will be ignored
     */
    public void marshall__Ljava_lang_DoubleA( Object data, Integer ipcType, Short ipcID,
        IIPCBufferOutputStream stream ) throws IPCException
    {
        if ( m_debug )
        {
            System.out.println( "IPCOutputMessage" + "marshalling Double[] item " //$NON-NLS-1$//$NON-NLS-2$
                + ipcID.intValue() + " as type " + ipcType ); //$NON-NLS-1$
        }
        double[] arr;
        if ( data != null )
        {
            Double[] tmp = (Double[])data;
            if ( m_debug )
            {
                System.out.println( "       length " + tmp.length ); //$NON-NLS-1$
            }
            arr = new double[ tmp.length ];
            for ( int i = 0; i < tmp.length; i++ )
            {
                if ( tmp[ i ] != null )
                {
                    arr[ i ] = tmp[ i ].doubleValue();
                }
            }
            stream.writeDoubleArrayItem( ipcID.intValue(), (byte)0, arr );
            arr = null;
        }
        else
        {
            stream.writeNullItem( ipcID.intValue(), (byte)0 );
        }
    }

    /**
     * marshall__D()
     * 
     * Marshals a double array object to the stream as a double array item.
     * If the array is null, then a NULL item is written.
     */
    public void marshall__D( Object data, Integer ipcType, Short ipcID, IIPCBufferOutputStream stream )
        throws IPCException
    {
        if ( m_debug )
        {
            System.out.println( "IPCOutputMessage" + "marshalling double[] item " //$NON-NLS-1$//$NON-NLS-2$
                + ipcID + " as type " + ipcType ); //$NON-NLS-1$
        }
        if ( data == null )
        {
            stream.writeNullItem( ipcID.intValue(), (byte)0 );
        }
        else
        {
            double[] arr = (double[])data;
            if ( m_debug )
            {
                System.out.println( "       length " + arr.length ); //$NON-NLS-1$
            }
            stream.writeDoubleArrayItem( ipcID.intValue(), (byte)0, arr );
        }
    }

    /**
     * marshall_java_lang_Character()
     * 
     * Marshals a java.lang.Character object to the stream as a UTF-16LE byte array item.
     * If the object is null, then a NULL item is written.
     */
    public void marshall_java_lang_Character( Object data, Integer ipcType, Short ipcID,
        IIPCBufferOutputStream stream ) throws IPCException
    {
        if ( m_debug )
        {
            System.out.println( "IPCOutputMessage" + "marshalling char item " //$NON-NLS-1$//$NON-NLS-2$
                + ipcID + " as type " + ipcType ); //$NON-NLS-1$
        }
        if ( data == null )
        {
            stream.writeNullItem( ipcID.intValue(), (byte)0 );
        }
        else
        {
            // marshall as a string for UNICODE
            char[] ctmp = new char[ 1 ];
            ctmp[ 0 ] = ( (Character)data ).charValue();
            String stmp = new String( ctmp );
            byte[] btmp = null;
            try
            {
                // One char becomes two bytes, low byte first. For example, 'A' (0x0041) gives
                // {0x41, 0x00}. Every Java platform supports UTF-16LE, so the catch below is not
                // expected to run.
                btmp = stmp.getBytes( "UTF-16LE" ); //$NON-NLS-1$
            }
            catch ( UnsupportedEncodingException e )
            {
                throw new IPCException( -1L, e.getMessage(), e.getMessage(), e );
            }
            stream.writeByteArrayItem( ipcID.intValue(), (byte)0, btmp );
        }
    }

    /**
     * marshall__C()
     * 
     * Marshals a char array object to the stream as a byte array item.
     * If the array is null, then a NULL item is written.
     */
    public void marshall__C( Object data, Integer ipcType, Short ipcID, IIPCBufferOutputStream stream )
        throws IPCException
    {
        if ( m_debug )
        {
            System.out.println( "IPCOutputMessage" + "marshalling char[] item " //$NON-NLS-1$//$NON-NLS-2$
                + ipcID + " as type " + ipcType ); //$NON-NLS-1$
        }
        if ( data == null )
        {
            stream.writeNullItem( ipcID.intValue(), (byte)0 );
        }
        else
        {
            char[] ctmp = (char[])data;
            if ( m_debug )
            {
                System.out.println( "       length " + ctmp.length ); //$NON-NLS-1$
            }
            String stmp = new String( ctmp );
            // Byte count and content depend on the platform default charset, unlike the single
            // Character handler, which always uses UTF-16LE. Characters the charset cannot map are
            // replaced.
            byte[] btmp = stmp.getBytes(); //use system default encoding
            stream.writeByteArrayItem( ipcID.intValue(), (byte)0, btmp );
        }
    }

    /**
     * marshall_java_lang_Boolean()
     * 
     * Marshals a java.lang.Boolean object to the stream as a integer item.
     * Value is true = 1, false = 0.
     * If the object is null, then a NULL item is written.
     */
    public void marshall_java_lang_Boolean( Object data, Integer ipcType, Short ipcID,
        IIPCBufferOutputStream stream ) throws IPCException
    {
        if ( m_debug )
        {
            System.out.println( "IPCOutputMessage" + "marshalling boolean item " //$NON-NLS-1$//$NON-NLS-2$
                + ipcID + " as type " + ipcType ); //$NON-NLS-1$
        }
        if ( data == null )
        {
            stream.writeNullItem( ipcID.intValue(), (byte)0 );
        }
        else
        {
            // write a 1/0 value
            boolean val = ( ( (Boolean)data ).booleanValue() );
            // A single Boolean is sent as a 32-bit int, while Boolean[] and boolean[] use the
            // boolean array item.
            stream.writeInt32Item( ipcID.intValue(), (byte)0, ( val ? 1 : 0 ) );
        }
    }

    /**
     * marshall__Ljava_lang_BooleanA()
     * 
     * Marshals a java.lang.Boolean array object to the stream as a boolean array item.
     * If the array is null, then a NULL item is written.
     * TODO: a null element in the array will be ignored
     */
    public void marshall__Ljava_lang_BooleanA( Object data, Integer ipcType, Short ipcID,
        IIPCBufferOutputStream stream ) throws IPCException
    {
        if ( m_debug )
        {
            System.out.println( "IPCOutputMessage" + "marshalling Boolean[] item " //$NON-NLS-1$ //$NON-NLS-2$
                + ipcID + " as type " + ipcType ); //$NON-NLS-1$
        }
        boolean[] arr;
        if ( data != null )
        {
            Boolean[] tmp = (Boolean[])data;
            if ( m_debug )
            {
                System.out.println( "       length " + tmp.length ); //$NON-NLS-1$
            }
            arr = new boolean[ tmp.length ];
            for ( int i = 0; i < tmp.length; i++ )
            {
                if ( tmp[ i ] != null )
                {
                    arr[ i ] = tmp[ i ].booleanValue();
                }
            }
            stream.writeBoolArrayItem( ipcID.intValue(), (byte)0, arr );
            arr = null;
        }
        else
        {
            stream.writeNullItem( ipcID.intValue(), (byte)0 );
        }
    }

    /**
     * marshall__Z()
     * 
     * Marshals a boolean array object to the stream as a boolean array item.
     * If the array is null, then a NULL item is written.
     */
    public void marshall__Z( Object data, Integer ipcType, Short ipcID, IIPCBufferOutputStream stream )
        throws IPCException
    {
        if ( m_debug )
        {
            System.out.println( "IPCOutputMessage" + "marshalling boolean[] item " //$NON-NLS-1$ //$NON-NLS-2$
                + ipcID + " as type " + ipcType ); //$NON-NLS-1$
        }
        if ( data == null )
        {
            stream.writeNullItem( ipcID.intValue(), (byte)0 );
        }
        else
        {
            boolean[] arr = (boolean[])data;
            if ( m_debug )
            {
                System.out.println( "       length " + arr.length ); //$NON-NLS-1$
            }
            stream.writeBoolArrayItem( ipcID.intValue(), (byte)0, arr );
        }
    }

    /**
     * marshall_java_lang_String()
     * 
     * Marshals a java.lang.String object to the stream as a string item.
     * If the object is null, then a NULL item is written.
     */
    public void marshall_java_lang_String( Object data, Integer ipcType, Short ipcID,
        IIPCBufferOutputStream stream ) throws IPCException
    {
        if ( m_debug )
        {
            System.out.println( "IPCOutputMessage" + "marshalling String item " //$NON-NLS-1$ //$NON-NLS-2$
                + ipcID + " as type " + ipcType ); //$NON-NLS-1$
        }
        if ( data == null )
        {
            stream.writeNullItem( ipcID.intValue(), (byte)0 );
        }
        else
        {
            // Strings are always tagged as CString here, whatever ipcType says.
            stream.writeStringItem( ipcID.intValue(), (byte)0, (String)data, IPCComMsgDType_CString );
        }
    }

    /**
     * marshall_iipcproperties
     * 
     * Marshals a IIPCProperties object by first marshalling its data and
     * writing to the stream.
     * 
     * If the object is null, then a NULL item is written.
     */
    public void marshall_iipcproperties( Object data, int ipcType, Short ipcID,
        IIPCBufferOutputStream stream ) throws IPCException
    {
        if ( m_debug )
        {
            System.out.println( "IPCOutputMessage" + "marshalling IPCProperties item " //$NON-NLS-1$//$NON-NLS-2$
                + ipcID + " as type " + ipcType ); //$NON-NLS-1$
        }
        if ( data == null )
        {
            stream.writeNullItem( ipcID.intValue(), (byte)0 );
        }
        else
        {
            IIPCProperties props = (IIPCProperties)data;
            // The properties are sent as the single string returned by marshalData().
            stream.writeStringItem( ipcID.intValue(), (byte)0, props.marshalData(),
                IPCComMsgDType_CString );
        }
    }

    /**
     * marshall_ipclist
     * 
     * Marshals an IPCList object by having the list marshal its data
     * into a stream and then adding the stream as a sub-buffer.
     * 
     * If the object is null, then a NULL item is written.
     */
    public void marshall_ipclist( Object data, int ipcType, Short ipcID, IIPCBufferOutputStream stream )
        throws IPCException
    {
        if ( m_debug )
        {
            System.out.println( "IPCOutputMessage" + "marshalling IPCProperties item " //$NON-NLS-1$//$NON-NLS-2$
                + ipcID + " as type " + ipcType ); //$NON-NLS-1$
        }
        if ( data == null )
        {
            stream.writeNullItem( ipcID.intValue(), (byte)0 )
            ;
        }
        else
        {
            IPCList list = (IPCList)data;
            // A list that marshals to zero bytes writes no item at all, not even a NULL item. The
            // receiver sees the ID as absent rather than null.
            IIPCBufferOutputStream subStream = list.marshal();

            // list with no data should not be set into the stream
            if ( subStream.length() > 0 )
            {
                stream.writeMSGBufferItem( ipcID.intValue(), (byte)0, subStream );
            }
        }
    }

    /**
     * marshall_object()
     * 
     * Marshals an object into the stream.
     * 
     * The sequence for marshalling an object is:
     * 
     * Create an IPCBufferOutputStream for the object and marshall the object to the 
     * stream
     * 
     * Write the sub stream to the passed stream as a MSG_BUFFER object
     */
    public void marshall_object( Object data, Integer ipcType, Short ipcID, IIPCBufferOutputStream stream )
        throws IPCException
    {
        if ( m_debug )
        {
            System.out.println( "IPCOutputMessage-Marshalling sub-object " //$NON-NLS-1$
                + ipcID + " ... " ); //$NON-NLS-1$
        }
        // don't marshall Null objects
        if ( data == null )
        {
            stream.writeNullItem( ipcID.intValue(), (byte)0 );
        }
        // special processing for IIPCProp objects
        else if ( isIIPCPropObject( data ) )
        {
            // Properties are checked before lists, so an object implementing both interfaces is
            // sent as properties.
            marshall_iipcproperties( data, ipcType, ipcID, stream );
        }
        else if ( isIPCList( data ) )
        {
            marshall_ipclist( data, ipcType, ipcID, stream );
        }
        else
        {
            // Each nested object gets its own fresh stream, so its item IDs are scoped to that
            // sub-buffer and cannot clash with the parent's IDs.
            IIPCBufferOutputStream subStream = new IPCBufferOutputStream();
            marshallObjectHelper( data, subStream );
            if ( m_debug )
            {
                System.out.println( "                                                      of length " + subStream.length() ); //$NON-NLS-1$
                System.out.println( "                                                         count  " + subStream.itemCount() ); //$NON-NLS-1$
            }
            // The sub-buffer is written even when it is empty, e.g. for an object that does not
            // implement IIPCMarshall.
            stream.writeMSGBufferItem( ipcID.intValue(), (byte)0, subStream );
        }
    }

    /**
     * Maps the java data type name to the matching IPC data item
     * type.
     * 
     * @param langType
     */
    private Integer toIPCItemType( String langType )
    {
        // MSGBuffer is the default for any name missing from JAVA_TO_IPC_TYPE.
        Integer ipcType = new Integer( IPCComMsgDType_MSGBuffer );
        Integer value = null;

        value = (Integer)JAVA_TO_IPC_TYPE.get(langType);

        if (value != null) ipcType = value;

        return ipcType;
    }

    /**
     * Loads the class references used to look up the marshalling
     * handlers by reflection
     */
    private void initClassReferences()
    {
        try
        {
            // These classes form the four-parameter signature that callMarshallHandler() looks up.
            // If loading fails, the references stay null and only the debug flag reports it.
            m_marshallObjectClass = Class.forName( "java.lang.Object" ); //$NON-NLS-1$
            m_marshallIPCTypeClass = Class.forName( "java.lang.Integer" ); //$NON-NLS-1$
            m_marshallIPCIDClass = Class.forName( "java.lang.Short" ); //$NON-NLS-1$
            m_marshallOutStreamClass = Class.forName( "com.galletro.ipccom.IIPCBufferOutputStream" ); //$NON-NLS-1$
            m_marshallInStreamClass = Class.forName( "com.galletro.ipccom.IIPCBufferInputStream" ); //$NON-NLS-1$
            m_marshallFieldClass = Class.forName( "java.lang.reflect.Field" ); //$NON-NLS-1$
        }
        catch ( Exception e )
        {
            if ( m_debug )
            {
                System.out.println( "IPCOutputMessage-Error creating class references: " + e.getMessage() ); //$NON-NLS-1$
            }
        }  
    }
}
