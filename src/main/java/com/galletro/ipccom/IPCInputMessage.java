package com.galletro.ipccom;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Receives an IPC message, reads its headers and, when a subclass declares how, unmarshalls the
 * body into that subclass's public fields by reflection. Handlers are found at run time by a name
 * built from each field's type, so renaming a public unmarshall_ method or changing its parameters
 * sends those fields to unmarshall_object instead.
 */
public class IPCInputMessage extends
		IPCMessage implements IIPCInputMessage, IPCBufferItemType {

  /**
  * The facility name identifier for this class
  */
  private static final String FACILITY_NAME = "IPCInputMessage";
  /**
   * A flag determining whether the debug trace is enabled (true [On] / false [Off]).
   */
  private boolean m_debug = false;
  
  /**
  * This member variable references an array of strings and an instance of this array is used to capture
  * any problems encountered during the unmarshalling of the input message.
  */
  public String[] m_unmarshallingErrors = new String[0];
  /**
   * A reference to the stream used to receive the input message.
   */
  protected IIPCBufferInputStream m_MsgStream = null;
  /**
   * A reference to an input message embedded within the current input
   * message.
   */
  protected IIPCInputMessage m_ChildMsg = null;
  /**
   * A reference to an input stream embedded within the current input
   * message.
   */
  protected IIPCBufferInputStream m_ChildStream = null;
  /**
   * A reference to the properties of the current message. 
   */
  protected IIPCProperties m_properties = null;
  /**
   * A reference to an array used to capture any exceptions that occur during the unmarshalling
   * of the data contained in this message.
   */
  private Vector<String> m_unmarshallingExceptions = new Vector<String>();
  /**
   * This object is used to hold a mapping of IPC types to their corresponding
   * Java types. Where several Java types share an IPC type the last one added
   * is the one returned.
   */
  private final Map m_ipcToJavaType = new Hashtable() {
		private static final long serialVersionUID = 1L;
	{
        // Keys repeat, so each put replaces the earlier name for that IPC type, and reordering
        // these lines changes the results. The surviving names are Int16 to "java.lang.Short",
        // Int16Array to "[Ljava.lang.Short", Int64Array to "[Ljava.lang.Long", CString to
        // "java.lang.StringBuffer" and ByteArray to "[Ljava.lang.Byte". Int64 keeps "long" because
        // no later entry uses that key.
        put(new Integer(IPCComMsgDType_Byte), "byte");
        put(new Integer(IPCComMsgDType_Int16), "short");
        put(new Integer(IPCComMsgDType_Int32), "int");
        put(new Integer(IPCComMsgDType_Int64), "long");
        put(new Integer(IPCComMsgDType_Single), "float");
        put(new Integer(IPCComMsgDType_Double), "double");
        put(new Integer(IPCComMsgDType_Int16), "char");
        put(new Integer(IPCComMsgDType_Boolean), "boolean");
        put(new Integer(IPCComMsgDType_Byte), "java.lang.Byte");
        put(new Integer(IPCComMsgDType_Int16), "java.lang.Character");
        put(new Integer(IPCComMsgDType_Double), "java.lang.Double");
        put(new Integer(IPCComMsgDType_Single), "java.lang.Float");
        put(new Integer(IPCComMsgDType_Int32), "java.lang.Integer");
        put(new Integer(IPCComMsgDType_Int64Array), "java.lang.Long");
        put(new Integer(IPCComMsgDType_Int16), "java.lang.Short");
        put(new Integer(IPCComMsgDType_Boolean), "java.lang.Boolean");
        put(new Integer(IPCComMsgDType_CString), "java.lang.String");
        put(new Integer(IPCComMsgDType_CString), "java.lang.StringBuffer");
        put(new Integer(IPCComMsgDType_ByteArray), "[B");
        put(new Integer(IPCComMsgDType_DoubleArray), "[D");
        put(new Integer(IPCComMsgDType_BooleanArray), "[Z");
        put(new Integer(IPCComMsgDType_SingleArray), "[F");
        put(new Integer(IPCComMsgDType_Int16Array), "[C");
        put(new Integer(IPCComMsgDType_Int64Array), "[J");
        put(new Integer(IPCComMsgDType_Int16Array), "[S");
        put(new Integer(IPCComMsgDType_Int32Array), "[I");
        put(new Integer(IPCComMsgDType_ByteArray), "[Ljava.lang.Byte");
        put(new Integer(IPCComMsgDType_Int16Array), "[Ljava.lang.Character");
        put(new Integer(IPCComMsgDType_DoubleArray), "[Ljava.lang.Double");
        put(new Integer(IPCComMsgDType_SingleArray), "[Ljava.lang.Float");
        put(new Integer(IPCComMsgDType_Int32Array), "[Ljava.lang.Integer");
        put(new Integer(IPCComMsgDType_Int64Array), "[Ljava.lang.Long");
        put(new Integer(IPCComMsgDType_Int16Array), "[Ljava.lang.Short");
        put(new Integer(IPCComMsgDType_BooleanArray), "[Ljava.lang.Boolean");
    }};
  /**
   * This object is used to hold a mapping of Java types to their corresponding
   * IPC types. When checking a field of type java.lang.String the Java type
   * 'java.lang.String' is translated to its IPC string type.
   */
  private static final Map JAVA_TO_IPC_TYPE = new Hashtable() {
		private static final long serialVersionUID = 1L;
	{
        // Keys are type names as Class.getName() spells them, e.g. "int" for int and "[I" for
        // int[], and lookups are exact string matches. The map is private and is filled only here,
        // so every instance shares the same contents.
        put("byte", new Integer(IPCComMsgDType_Byte));
        put("short", new Integer(IPCComMsgDType_Int16));
        put("int", new Integer(IPCComMsgDType_Int32));
        put("long", new Integer(IPCComMsgDType_Int64));
        put("float", new Integer(IPCComMsgDType_Single));
        put("double", new Integer(IPCComMsgDType_Double));
        put("char", new Integer(IPCComMsgDType_Int16));
        put("boolean", new Integer(IPCComMsgDType_Boolean));
        put("java.lang.Byte", new Integer(IPCComMsgDType_Byte));
        put("java.lang.Character", new Integer(IPCComMsgDType_Int16));
        put("java.lang.Double", new Integer(IPCComMsgDType_Double));
        put("java.lang.Float", new Integer(IPCComMsgDType_Single));
        put("java.lang.Integer", new Integer(IPCComMsgDType_Int32));
        put("java.lang.Long", new Integer(IPCComMsgDType_Int64));
        put("java.lang.Short", new Integer(IPCComMsgDType_Int16));
        put("java.lang.Boolean", new Integer(IPCComMsgDType_Boolean));
        put("java.lang.String", new Integer(IPCComMsgDType_CString));
        put("java.lang.StringBuffer", new Integer(IPCComMsgDType_CString));
        put("[B", new Integer(IPCComMsgDType_ByteArray));
        put("[D", new Integer(IPCComMsgDType_DoubleArray));
        put("[Z", new Integer(IPCComMsgDType_BooleanArray));
        put("[F", new Integer(IPCComMsgDType_SingleArray));
        put("[C", new Integer(IPCComMsgDType_Int16Array));
        put("[J", new Integer(IPCComMsgDType_Int64Array));
        put("[S", new Integer(IPCComMsgDType_Int16Array));
        put("[I", new Integer(IPCComMsgDType_Int32Array));
        put("[Ljava.lang.Byte", new Integer(IPCComMsgDType_ByteArray));
        put("[Ljava.lang.Character", new Integer(IPCComMsgDType_Int16Array));
        put("[Ljava.lang.Double", new Integer(IPCComMsgDType_DoubleArray));
        put("[Ljava.lang.Float", new Integer(IPCComMsgDType_SingleArray));
        put("[Ljava.lang.Integer", new Integer(IPCComMsgDType_Int32Array));
        put("[Ljava.lang.Long", new Integer(IPCComMsgDType_Int64Array));
        put("[Ljava.lang.Short", new Integer(IPCComMsgDType_Int16Array));
        put("[Ljava.lang.Boolean", new Integer(IPCComMsgDType_BooleanArray));
    }};
  /**
   * This member counts the references to the body input stream handed out by
   * getBufferInputStream(). unmarshallInputMessage() only unmarshalls the
   * message while this member is zero.
   */
  private int m_instreamRefCount = 0;
  /**
   * This member is used to cache the class description of a ObjectHolder. To
   * be used in Class.getMethod().
   */
  private Class m_marshallObjectClass = null;
  /**
   * This member is used to cache the class description of the IPC data type
   * (Integer). To be used in Class.getMethod().
   */
  private Class m_marshallIPCTypeClass = null;
  /**
   * This member is used to cache the class description of the IPC item ID
   * (Short). To be used in Class.getMethod().
   */
  private Class m_marshallIPCIDClass = null;
  /**
   * This member is used to cache the class description of a
   * IIPCBufferOutputStream object. To be used in Class.getMethod().
   */
  private Class m_marshallOutStreamClass = null;
  /**
   * This member is used to cache the class description of a
   * IIPCBufferInputStream object. To be used in Class.getMethod().
   */
  private Class m_marshallInStreamClass = null;
  /**
   * This member is used to cache the class description of a field value. To be
   * used in Class.getMethod().
   */
  private Class m_marshallFieldClass = null;

  /**
   * This class is used during unmarshalling to describe the fields in an object being unmarshalled.
   * There is one instance of this class for each field of an object which has had unmarshalling
   * configuration information provided in its <code>m_ipcUnmarshallFields</code> field.
   */
  protected static final class UnmarshallFieldDesc {
    /**
     * A reference to the object being unmarshalled.
     */
    public Object m_targetObject = null;
    /**
     * A reference to the Field object within the targetObject which this UnmarshallFieldDesc instance is describing.
     */
    public Field m_fieldObject = null;
    /**
     * A reference to the value of the field that this UnmarshallFieldDesc instance is describing.
     */
    public Object m_fieldData = null;
    /**
     * The IPC Data type ID of the field that this UnmarshallFieldDesc instance is describing.
     */
    public int m_ipcDataType = 0;
    /**
     * The Item ID of the input message item that the field being described is being unmarshalled from.
     */
    public short m_itemID = 0;
    /**
     * The length of the data in the input message item being unmarshalled into the field.
     */
    public int m_itemLength = 0;
    
    /**
     * The constructor for this class.
     * @param targetObject    The value to assign to the <code>m_targetObject</code> field of the new instance.
     * @param fieldObject     The value to assign to the <code>m_fieldObject</code> field of the new instance.
     * @param fieldData       The value to assign to the <code>m_fieldData</code> field of the new instance.
     * @param ipcDataType     The value to assign to the <code>m_ipcDataType</code> field of the new instance.
     * @param itemID          The value to assign to the <code>m_itemID</code> field of the new instance.
     */
    UnmarshallFieldDesc(Object targetObject, Field fieldObject, Object fieldData, int ipcDataType, short itemID) {
      // m_itemLength is not set here. doUnmarshallObject() fills it in after construction, once
      // the item length is known.
      m_targetObject = targetObject;
      m_fieldObject = fieldObject;
      m_fieldData = fieldData;
      m_ipcDataType = ipcDataType;
      m_itemID = itemID;
    }
  }
  
  /**
   * This class is used during unmarshalling to hold a reference to an object which is being unmarshalled.
   * It may be a reference to any object except a field of the object being unmarshalled since those
   * references are described by a class instance of UnmarshallFieldDesc.
   */
  protected static final class ObjectHolder {
    /**
     * A reference to an object instance which is being unmarshalled.
     */
    public Object m_object = null;
    
    /**
     * The constructor for this class.
     * @param o    The value to assign to the <code>m_object</code> field of the new instance.
     */
    ObjectHolder(Object o) { m_object = o; }
  }
  
  /**
   * The constructor for this class. It initializes the members of the new 
   * object and prepares it to receive an input message.
   */
  public IPCInputMessage() {
    // Only this constructor creates a stream. The reply constructor leaves m_MsgStream null until
    // fromByteArray(), readFrom() or unmarshallInputMessage() supplies one.
    m_MsgStream = new IPCBufferInputStream();
    initClassReferences();
  }
  
  /**
   * The constructor for this class that initializes the relevant headers
   * which will be propagated to its associated output message. This version
   * is to be used for receiving reply messages.
   * 
   * @param msgSrcURL The URL identifying the source of the input message.
   * @param msgDestURL The URL identifying the destination of the input message.
   * @param msgLevel The level of the new message.
   * @param inputMessage A flag to indicate whether the message will be used for
   *        input or output as part of a reply.
   * @param msgNumber The messages request number.
   */
  public IPCInputMessage(String msgSrcURL, String msgDestURL, byte msgLevel, boolean inputMessage, String msgNumber) {
    // Initialize the message headers.
    m_MsgNumber = msgNumber;
    m_SrcID = msgSrcURL;
    m_DestID = msgDestURL;
    m_MsgLevel = msgLevel;
    m_IsInputMsg = inputMessage;
    // m_MsgStream stays null here. resetMsgStream() and closeMsgStream() both skip a null stream.
    initClassReferences();
  }

  /**
   * This method overrides the default finalizer.
   */
  protected void finalize() throws Throwable {
    if (m_MsgStream == null) {
      m_MsgStream = null;
    }
    super.finalize();
  }

  /**
   * This method allocates an output message to the application using the peer associated with this
   * input message that will communicate the response to the input message.
   * 
   * @param appMessageID          This argument is the application message ID to use for the response message.
   * @param appMessageMask        This argument specifies the application modifier mask value to use for the response message.
   * @param appMessageStatus      This argument specifies the application status value to use for the response message.
   * @return a reference to an output message to use. An IPCException is thrown when the input
   *         message has no parent peer upon which to allocate the output message.
   */
  public IIPCOutputMessage newOutputMessage(short appMessageID, long appMessageMask, long appMessageStatus) throws IPCException {
    if (m_parentPeerObj != null)
      return m_parentPeerObj.newOutputMessage(appMessageID, appMessageMask, appMessageStatus);
    else {
      throw new IPCException(-103L, FACILITY_NAME, "Null parent peer object");
    }
  }

  /**
   * This method is used to initialize an input message object instance with
   * the data contained in the raw byte array passed past as a parameter. It
   * will unmarshall the byte array header information and initialize the 
   * relevant data members to provide header informaton access.
   * 
   * @param in A byte array containing the raw data of the input message.
   */
  public void fromByteArray(byte[] in) throws IPCException {
    if (in == null) {
      throw new IPCException(-103L, FACILITY_NAME, "Null byte array parameter");
    }
    resetMsgStream();
    m_MsgStream = new IPCBufferInputStream();
    // Marshall the raw data into the input stream and process it.
    m_MsgStream.fromByteArray(in);
    m_MsgStream.fromByteArrayFinalWrite();
    dispatchMsg();
  }
  
  /**
   * This method reads an input message from an arbitrary input stream. It 
   * initializes the object to contain the relevant header information about
   * the input message and generate an internal copy of the data being read. 
   * If an IPCBufferInputStream is being supplied as a parameter of this method
   * then the actual stream being used is adopted by reference.
   * 
   * @param in The stream from which the input message data will be read.
   */
  public void readFrom(InputStream in) throws IPCException {
    if (in == null) {
      throw new IPCException(-103L, FACILITY_NAME, "Null input stream parameter");
    }
    // The previous stream is closed and released before being replaced, whereas fromByteArray()
    // only resets the old one.
    closeMsgStream();
    if (m_debug) System.out.println("IPCInputMessage-Loading from an input stream...");
    // Only an object whose class is exactly IPCBufferInputStream is adopted by reference. A
    // subclass instance fails the equals() test and is copied through readFrom() like any other
    // stream. An adopted stream is shared with the caller, so the dispatch and the reset below
    // also move the caller's stream.
    if (in.getClass().equals(IPCBufferInputStream.class)) {
      m_MsgStream = (IPCBufferInputStream) in;
    }
    else {
      m_MsgStream = new IPCBufferInputStream();
      // Marshall the message data into the stream from an external stream.
      m_MsgStream.readFrom(in);
    }
    dispatchMsg();
    resetMsgStream();
  }
  
  /**
   * This method will return an instance of a IIPCBufferInputStream representing
   * the body stream of the IPC communications message associated with this input
   * message. It will also increase an internal counter of the number of input
   * stream references are active against this message. This count will be used
   * by the input message unmarshalling mechanism to determine when it is safe to
   * start unmarshalling the message.
   * 
   * @return The body stream of the input message or null if the stream does not
   *         exist for this message.
   */
  public IIPCBufferInputStream getBufferInputStream() throws IPCException {
    // Increase the reference count on the stream. 
    m_instreamRefCount++;
    // m_ChildStream is null until a Body header has been unmarshalled, and the count rises even
    // when null is returned.
    return m_ChildStream;
  }
  
  /**
   * This method unmarshalls the message headers from the supplied stream and, if no
   * reference to the body stream has been handed out, unmarshalls the message body
   * into this object. It does nothing once the body stream has been obtained through
   * getBufferInputStream().
   * 
   * @param inBuffer A reference to the stream that contains the marshalled message.
   */
  public void unmarshallInputMessage(IIPCBufferInputStream inBuffer) throws IPCException {
    // The body is unmarshalled at most once per message. getBufferInputStream() below raises the
    // count to 1 and this class never lowers it, so any later call returns without doing anything.
    // If a caller has already taken the body stream, the headers are not unmarshalled here either.
    if (m_instreamRefCount == 0) {
      // Set the current stream member to the supplied stream.
      m_MsgStream = inBuffer;
      // Unmarshall the message headers.
      unmarshallIPCInputMessage();
      if (m_instreamRefCount == 0) {
        // No reference to the body stream has been handed out, so unmarshall
        // the message body into this object.
        IIPCBufferInputStream bodyStream = getBufferInputStream();
        // The body is unmarshalled into this message itself. Only a subclass that implements
        // IIPCUnmarshall and declares a public Properties field m_ipcUnmarshallFields receives any
        // fields. For any other class, or when no Body header was present and the stream is null,
        // the body is left untouched.
        unmarshallObjectHelper(this, bodyStream);
      }
      try {
        // The array passed in has length 0 at first, so toArray() allocates one sized to the
        // vector, and the vector is then dropped. Any exception here is only traced, including one
        // raised by a vector that is already null.
        m_unmarshallingErrors = (String[]) m_unmarshallingExceptions.toArray(new String[m_unmarshallingErrors.length]);
        m_unmarshallingExceptions = null;
      } catch (Exception e) { if (m_debug) System.out.println("IPCInputMessage- unmarshallInputMessage() exception: " + e.getMessage()); }
    }
  }
  
  /**
   * This method will return an instance of a IIPCInputMessage representing
   * the embedded message associated with this input message. If this message
   * has a child message then it returns a reference to this child input message,
   * otherwise an IPCException is thrown.
   * 
   * @return The child input message of this input message.
   */
  public IIPCInputMessage getChildMessage() throws IPCException {
    // Check to see whether a child message exists for this message.
    if (m_ChildMsg == null) {
      throw new IPCException(-107L, FACILITY_NAME, "Attempt to obtain a reference to a null input stream");
    }
    return m_ChildMsg;
  }
  
  /**
   * This method will return an instance of a IIPCProperties object for accessing
   * the set of message header properties associated with this input message. If
   * this message is has no properties then it will return a null.
   * 
   * @return The properties of this input message, or null if none are set.
   */
  public IIPCProperties properties() {
    return m_properties;
  }

  /**
   * This method sets the parent peer object of this input message. This is the parent peer
   * object which will have queued this message.
   * 
   * @param peerObj A reference to the parent IPCComPeer associated with this input message.
   */
  public void setParentPeerObject(IPCComPeer peerObj) {
    m_parentPeerObj = peerObj;
  }
  
  /**
   * Set the debug flag to the supplied value.
   * 
   * @param on A boolean indicating whether the flag should be set or cleared. 
   */
  public void setDebug(boolean on) {
    m_debug = on;
  }
  
  /**
   * Return the current debug flag value.
   *  
   * @return The current value of the debug flag.
   */
  public boolean isDebug() {
    return m_debug;
  }

  /**
   * This method unmarshalls the message headers from the current message stream. It
   * captures the body stream, message type, response flag, modifier, status and
   * properties headers and ignores any other items. At least two of the body, message
   * type and response flag headers must be present.
   */
  private void unmarshallIPCInputMessage() throws IPCException {
    // Each Body, BodyMsgType or ResponseFlag item adds one, so any two of them pass the check
    // below, and so does the same item appearing twice. For example, a message with a body and a
    // type but no response flag is accepted, while one with only a body fails with -117.
    int requiredCount = 0;
    if (m_debug) System.out.println("IPCInputMessage-Unmarshalling message headers of length (" +
                                    m_MsgStream.length() + ")");
    if (m_debug) System.out.println("                                                 count  (" +
                                    m_MsgStream.itemCount() + ")");
    for (int i = 0; i < m_MsgStream.itemCount(); i++) {
      switch (m_MsgStream.itemTag()) {
        case IPCComMsgElem_Body  :
          // The message body stream; capture a reference to it for later unmarshalling.
          m_ChildStream = m_MsgStream.readMSGBufferItem();
          if (m_debug) System.out.println(new String("IPCInputMessage-Header Body"));
          ++requiredCount;
          break;
        case IPCComMsgElem_Level  :
          // The message level; a level of 0 cannot be handled by this class.
          if (m_debug) System.out.println(new String("IPCInputMessage-Header MsgLevel, value " +
                                          m_MsgLevel));
          // The switch tests the m_MsgLevel member as already set, for example by the reply
          // constructor. This case does not read the Level item's value from the stream. Level 0
          // is rejected with -110, and every other level runs the unMarshallIPCComUserMsg() hook
          // that subclasses override.
          switch((int) m_MsgLevel) {
            case 0   :
              throw new IPCException(-110L, FACILITY_NAME, "Attempting to unmarshall an IPCComInputMessage in an IPCInputMessage");
            default                                   :
              unMarshallIPCComUserMsg();
          }
          break;
        case IPCComMsgElem_BodyMsgType :
          // The numeric message type.
          m_MsgType = m_MsgStream.readInt32Item();
          ++requiredCount;
          if (m_debug) System.out.println(new String("IPCInputMessage-Header BodyMsgType, value " +
                                          m_MsgType));
          break;
        case IPCComMsgElem_BodyMsgModifier :
          m_MsgModifier = m_MsgStream.readInt64Item();
          if (m_debug) System.out.println(new String("IPCInputMessage-Header BodyMsgModifier, value " +
                                          m_MsgModifier));
          break;
        case IPCComMsgElem_BodyStatusCode :
          m_MsgStatus = m_MsgStream.readInt64Item();
          if (m_debug) System.out.println(new String("IPCInputMessage-Header BodyMsgStatus, value " +
                                          m_MsgStatus));
          break;
        case IPCComMsgElem_ResponseFlag :
          // If a response flag has been encountered then capture it as a member object
          // in this IPC message.
          m_ResponseFlag = m_MsgStream.readInt64Item();
          if (m_debug) System.out.println(new String("IPCInputMessage-Response Flag"));
          ++requiredCount;
          break;
        case IPCComMsgElem_Properties :
          // Initialize the message properties member if it has not been configured for this
          // message and set it to the string item.
          String s = m_MsgStream.readStringItem();
          // Every Properties item is fed to the same properties object, which is created only for
          // the first such item.
          if(m_properties == null) {
        	  m_properties = new IPCProperties();
          }
          m_properties.unMarshalData(s);
          break;
        default                             :
          // If an unexpected item is encountered then ignore it.
          if (m_debug) System.out.println(new String("Unmarshalled unhandled message element ID: " + m_MsgStream.itemTag()));
      }
    }
    // Check that the required input message elements have been found.
    if (2 > requiredCount) {
      throw new IPCException(-117L, FACILITY_NAME, "Insufficient required message headers");
    }
    // Reset the input stream to allow external reads to extend over the top of any
    // internal interpretations.
    resetMsgStream();
  }
  
  /**
   * This method will perform any unmarshalling of the body of data within the input message
   * which is a strongly typed object representing the type associated with the input message
   * modifier. It has no implementation code and is intended to be overidden by derived object
   * implementations, this implementations code will be hooked-into the input message
   * unmarshalling processing code. 
   */
  protected void unMarshallIPCComUserMsg() { }
  
  /**
   * This method resets the current message input stream, if there is one.
   */
  protected void resetMsgStream() throws IPCException {
    try {
      // With no stream this does nothing. An IOException from reset() is reported as -103.
      if (m_MsgStream != null) m_MsgStream.reset();
      return;
    }
    catch (IOException ioe) {
      throw new IPCException(-103L, FACILITY_NAME, ioe.getMessage());
    }
  }
  
  /**
  * If an input message object has resources associated with it (input streams or child messages)
  * then they may require tidying up in some ways. This method allows this where it does so by
  * closing the current message input stream, and freeing the reference.
  */
  protected void closeMsgStream() {
    if (m_MsgStream != null) {
      // A failure to close is ignored, and the reference is cleared either way.
      try { m_MsgStream.close(); } catch (IOException ioe) { }
      m_MsgStream = null;
    }
  }
  
  /**
   * This method unmarshalls the current message stream unless the message type is
   * one of 7, 8, 11 or 12, which are not unmarshalled here.
   */
  protected void dispatchMsg() throws IPCException {
    // m_MsgType is tested as it stands before this stream is unmarshalled, because
    // unmarshallIPCInputMessage() is what reads the BodyMsgType header. A fragment type left over
    // from earlier therefore suppresses unmarshalling of the new stream.
    if (IPCComMsg_SendFrag != m_MsgType &&
        IPCComMsg_SendFragResp != m_MsgType &&
        IPCComMsg_CallbackFrag != m_MsgType &&
        IPCComMsg_CallbackFragResp != m_MsgType) {
      unmarshallInputMessage(m_MsgStream);
    }
  }
  
  /**
   * This method is used to unmarshall the implementation object of the current object and any other
   * objects that it references using the unmarshall method naming rules. The target is only
   * unmarshalled if it implements IIPCUnmarshall and a stream is supplied.
   * 
   * @param unmarshallTarget  The root of an objects being marshalled, all other object references are
   *                          referenced from this root object by member fields of this or any other
   *                          object being marshalled.
   * @param unmarshallStream  The stream object that is used to store the definition of the objects being
   *                          marshalled. 
   * @return The newly unmarshalled root unmarshallTarget object.
   */
  protected Object unmarshallObjectHelper(Object unmarshallTarget, IIPCBufferInputStream unmarshallStream) throws IPCException {
    if (m_debug) System.out.println("IPCInputMessage-unmarshallObjectHelper");
    // Unmarshall the content of the object.
    if (m_debug) System.out.println("IPCInputMessage-Reflecting object " + unmarshallTarget.getClass().getName());
    if (canDoUnmarshall(unmarshallTarget) && unmarshallStream != null) {
      return doUnmarshallObject(unmarshallTarget, unmarshallStream);
    }
    return unmarshallTarget;
  }
  
  /**
   * This functions job is to determine whether a passed object supports the IIPCUnmarshall interface
   * thus implying that there is code strategy to be employed in the unmarshalling of the object.
   * 
   * @param targetObject the Object to be interrogated to determine whether unmarshalling code exists.
   */
  private boolean canDoUnmarshall(Object targetObject) {
    return targetObject instanceof IIPCUnmarshall;
  }

  /**
   * This functions job is to determine whether a passed object supports the IIPCProperties interface
   * thus implying that there is code strategy to be employed in the unmarshalling of the object.
   * 
   * @param targetObject the Object to be interrogated to determine whether unmarshalling code exists.
   */
  private boolean isIIPCProperties(Object targetObject) {
    return targetObject instanceof IIPCProperties;
  }
  
  /**
   * This functions job is to determine whether a passed object supports the IIPCList interface
   * thus implying that there is code strategy to be employed in the unmarshalling of the object.
   * 
   * @param targetObject the Object to be interrogated to determine whether unmarshalling code exists.
   */
  private boolean isList(Object targetObject) {
    return targetObject instanceof IIPCList;
  }
  
  /**
   * This function is used to unmarshall a specific field of an object. It will utilize the
   * specific type name of the field to identify an appropriate unmarshalling handler for that
   * object type. This mechanism will be resolved via reflection and overridden methods
   * implementing the functionality must throw an IPCException.
   * @param targetObject          A reference to an object to be marshalled.
   * @param fieldDesc             A reference to an instance of UnmarshallFieldDesc describing
   *                              the field within targetObject that is being unmarshalled.
   * @param inputStream           An input stream to retrieve marshalled data from.
   * @exception IPCException
   */
  private void callUnmarshallFieldHandler(Object targetObject, UnmarshallFieldDesc fieldDesc, IIPCBufferInputStream inputStream) throws IPCException {
    // Reflect the field type in the class hierarchy so that it can be examined for
    // unmarshalling behaviour as described by the handler naming convention.
    String unmarshallMethodName = null;
    String fieldType = null;
    // Field.get() boxes primitive values, so an int field always reports java.lang.Integer here
    // and reaches unmarshall_java_lang_Integer. Only a reference field that holds null falls back
    // to its declared type name. A non-null value of a subclass selects the subclass's handler
    // name, not the declared type's.
    if (fieldDesc.m_fieldData == null)
      // If field.get(object) for the object field is null, for example string, then use field to object
      // for name info.
      fieldType = fieldDesc.m_fieldObject.getType().getName();
    else
      // If field.get(object) for the object field is non-null, for example object, then find the non-null object
      // name for name info.
      fieldType = fieldDesc.m_fieldData.getClass().getName();
    // The handler name comes from the type name: dots become underscores, '[' becomes '_' and ';'
    // becomes 'A'. For example "java.lang.String" gives unmarshall_java_lang_String, "[I" gives
    // unmarshall__I and "[Ljava.lang.Byte;" gives unmarshall__Ljava_lang_ByteA.
    unmarshallMethodName = "unmarshall_" + fieldType.replace('.', '_');
    // Replace any '[' character with '_' in the method name.
    unmarshallMethodName = unmarshallMethodName.replace('[', '_');
    // Replace any ';' character with 'A' in the method name.
    unmarshallMethodName = unmarshallMethodName.replace(';', 'A');
    if (m_debug) System.out.println("Unmarshalling field " + fieldDesc.m_fieldObject.getName() +
                                    " ID " + Short.toString(fieldDesc.m_itemID) +
                                    " , type '" + fieldType + "' " +
                                    ", IPCType " + Integer.toHexString(fieldDesc.m_ipcDataType) +
                                    " , Method " + unmarshallMethodName);
    // Use the reflected field type name to find the unmarshalling handling function.
    callUnmarshallHandler(fieldDesc, fieldType, unmarshallMethodName, inputStream);
  }

  /**
   * This function is used to provide the default unmarshall handling code for a
   * specific objects that requires a more specific choice to be made. It will utilise
   * the specific type name of the field to identify an appropriate unmarshalling
   * handler for that object type, falling back to unmarshall_object. This mechanism
   * will be resolved via reflection and overridden methods implementing the
   * functionality must throw an IPCException.
   * @param obj                   A reference to an object to be marshalled.
   * @param type                  A string containing the type name of the object to be handled.
   * @param unmarshallMethodName  A reference to the handler name for the specified object type.
   * @param inputStream           The marshalled data.
   * @exception IPCException
   */
  protected Object callUnmarshallHandler(Object obj, String type, String unmarshallMethodName, IIPCBufferInputStream inputStream) throws IPCException {
    Method unmarshallMethod = null;
    ObjectHolder objHolder = new ObjectHolder(obj);
    try {
      Class[] args = { m_marshallObjectClass, m_marshallInStreamClass };
      // getMethod() finds only public methods, searched on the runtime class, with exactly the
      // parameter types (ObjectHolder, IIPCBufferInputStream). A subclass can add or override a
      // handler by declaring a public method of the derived name. A handler that is not public, or
      // that takes other parameter types, is never found, and the lookup falls back to
      // unmarshall_object.
      unmarshallMethod = this.getClass().getMethod(unmarshallMethodName, args);
    }
    catch (Exception me1) {
      if (m_debug) System.out.println("Cannot find unmarshall handler for type: " + type);
    }
    if (unmarshallMethod == null) {
      // Use the default unmarshalling handler unless an object specific handler has
      // been found.
      if (m_debug) System.out.println("Finding default object unmarshall handler for type: " + type);
      try {
        Class[] args = { m_marshallObjectClass, m_marshallInStreamClass };
        unmarshallMethod = this.getClass().getMethod("unmarshall_object", args);
      }
      catch (Exception me2) {
        if (m_debug) System.out.println("Cannot find default object unmarshall handler for type: " + type);
        throw new IPCException(-115L, FACILITY_NAME, "Cannot find unmarshall handler for type: " + type);
      }
    }
    try {
      if (unmarshallMethod != null) {
        Object[] args = { objHolder, inputStream };
        // Handlers return void, so any value they produce travels back in objHolder.m_object,
        // which is read after the call. An IPCException thrown inside a handler arrives wrapped in
        // InvocationTargetException and is wrapped again below as -115. The handler's own
        // exception is therefore the cause of the cause.
        unmarshallMethod.invoke(this, args);
      }
    }
    catch (Exception invokeException) {
      if (m_debug) System.out.println("Exception calling unmarshalling handler " + unmarshallMethodName + ": " + invokeException.getClass().getName() + " " + invokeException.getMessage());
      throw new IPCException(-115L, FACILITY_NAME, "Exception calling unmarshalling handler " + unmarshallMethodName + ": " + invokeException.getClass().getName() + " " + invokeException.getMessage(), invokeException);
    }
    if (m_debug) System.out.println(""); 
    return objHolder.m_object;
  }
  
  /**
   * This method uses of the marshalling details held against target object class to return an instance
   * of UnmarshallFieldDesc describing the field of the targetObject that will be marshalled for the
   * specified itemID.  
   * 
   * @param targetObject
   * @param itemID
   * @return An instance of UnmarshallFieldDesc describing the field of the target object
   *         that the itemID directs marshalling to, or null if no field/properties is available.
   */
  private UnmarshallFieldDesc getUnmarshallFieldDesc(Object targetObject, short itemID, Properties marshallFields) {
    UnmarshallFieldDesc fieldDesc = null;
    //
    // Get the Class object of our target object.
    Class target = targetObject.getClass();
    //
    // Declarate objects required for holding each objects details.
    String fieldName = null;
    Field objectField = null;
    //
    // Resolve field ID to a name suitable for reflection.
    fieldName = (String)marshallFields.getProperty(Short.toString(itemID));
    if (fieldName != null) {
      Integer ipcTypeCode = null;
      int fieldModifiers = 0;
      Object fieldObject = null;
      //
      // Look up the public field of that name.
      try {
        // getField() sees only public fields, including inherited ones. A non-public field named
        // in m_ipcUnmarshallFields is treated as missing, and its item is discarded.
        objectField = target.getField(fieldName);
      } catch (Exception getfe) { if (m_debug) System.out.println("    Cannot get object field " + fieldName + " : " + getfe.getMessage()); }
      if (objectField != null) {
        fieldModifiers = objectField.getModifiers();
        String fieldType = objectField.getType().getName();
        //
        // Check to see whether the field that has been found has been tagged transient. These
        // fields will not be processed.
        if (!Modifier.isTransient(fieldModifiers)) {
          try {
            // Field.get() boxes primitives, so the runtime class used for the type is the wrapper,
            // e.g. java.lang.Integer for an int field. If get() fails, the declared type name is
            // kept and the recorded field value stays null.
            fieldObject = objectField.get(targetObject);
            //
            // If the field object retrieved by field.get(targetObject) is non-null then use it's
            // name, otherwise let the field objects type be used. For example, object null, string non-null.
            if (fieldObject != null)
              fieldType = fieldObject.getClass().getName();
          } catch (Exception fe) { }
          // Type names missing from JAVA_TO_IPC_TYPE, such as application classes, map to the
          // message buffer type.
          ipcTypeCode = toIPCItemType(fieldType);
          //
          // Ensure that the field is known to be handled when given data tagged with the itemId.
          fieldDesc = new UnmarshallFieldDesc(targetObject, objectField, fieldObject, ipcTypeCode.intValue(), itemID);
          if (m_debug) System.out.println("    +" + itemID + " " + objectField.getName());
        }
        else {
          // Returning null makes doUnmarshallObject() discard the item, so a transient field keeps
          // its current value.
          if (m_debug) System.out.println("    -" + itemID + " " + objectField.getName() + "  Transient");
        }
      }
      else {
        if (m_debug) System.out.println("    -" + itemID + " Cannot find object field named " + fieldName);
      }
    }
    else {
      if (m_debug) System.out.println("    -" + itemID + "  Not in unmarshalling list");
    }
    return fieldDesc;
  }

  /**
   * This method unmarshalls the items of the supplied stream into the fields of the target object.
   * The <code>m_ipcUnmarshallFields</code> member of the target object maps each item ID to the name
   * of the field that receives it. Items which have no matching field are consumed from the stream
   * and discarded.
   * 
   * @param targetObject
   * @param inputStream
   * @return The targetObject with partially unmarshalled data.
   * @throws IPCException
   */
  private Object doUnmarshallObject(Object targetObject, IIPCBufferInputStream inputStream) throws IPCException {
    Class target = targetObject.getClass();
    Properties unmarshallFields = null;
    // Retrieve the unmarshall fields property by reflecting.
    Field ipcUnmarshallProperties = null;
    try {
      ipcUnmarshallProperties = target.getField("m_ipcUnmarshallFields");
    // getField() finds only public fields, including inherited ones, and the declared type must be
    // exactly Properties. A field declared as a subclass of Properties is rejected.
    if (!ipcUnmarshallProperties.getType().equals(Properties.class)) {
      // This -114 is thrown inside the outer try, so the catch below rewraps it and the caller
      // sees -113 with the -114 as its cause.
      throw new IPCException(-114L, FACILITY_NAME, "m_ipcUnmarshallFields is the wrong object type");
    }
    if (m_debug) System.out.println("IPCInputMessage-Found Properties field m_ipcUnmarshallFields");
    try {
      // A field that holds null is not rejected here. The first getProperty() call in
      // getUnmarshallFieldDesc() then fails on it, and the loop below reports the failure as -116.
      unmarshallFields = (Properties)(ipcUnmarshallProperties.get(targetObject));
    } catch (Exception e1) {
      throw new IPCException(-113L, FACILITY_NAME, "Cannot access m_ipcUnmarshallFields field member", e1);
    }
    } catch (Exception e) {
      //
      // The properties field cannot be found or used.
      // Throw an exception to force the cancelling of the operation.
      throw new IPCException(-113L, FACILITY_NAME, "No field m_ipcUnmarshallFields to support IIPCUnmarshall", e);
    }
    int itemType = 0, ipcLength = 0;
    short itemID = 0;
    byte itemMask = 0;
    if (m_debug) System.out.println("IPCInputMessage-Unmarshalling input stream of length " + inputStream.length() + " ...");
    if (m_debug) System.out.println("                                              count  " + inputStream.itemCount() + " ...");
    //
    // Unmarshall the data in the supplied stream into the object being passed past
    // by reflection.
    int count = 0;
    try {
      // The item count is read once, before any item is consumed, so the loop runs exactly that
      // many times. A stream with no items leaves the target unchanged.
      count = inputStream.itemCount();
      for (int i = 0; i < count; i++) {
        //
        // Retrieve the data tag and skip to it.
        itemID = (short)inputStream.itemTag();
        itemMask = inputStream.itemMask();
        itemType = inputStream.itemDataType();
        ipcLength = inputStream.itemLength();
        if (m_debug) System.out.println("IPCInputMessage-Unmarshalling tagID " + itemID + ", length " + ipcLength);
        if (m_debug) System.out.println("IPCInputMessage-Unmarshalling mask " + itemMask + ", type " + itemType);
        // A fresh descriptor is built for every item, so the field value it records already
        // reflects any earlier item that set the same field.
        UnmarshallFieldDesc fieldDesc = getUnmarshallFieldDesc(targetObject, itemID, unmarshallFields);
        if (fieldDesc != null) {
          //
          // We have a field in the target object that should handle the unmarshalling of
          // the item into Java.
          fieldDesc.m_itemLength = ipcLength;
          try {
            callUnmarshallFieldHandler(targetObject, fieldDesc, inputStream);
          }
          catch (Exception ume) {
            if (m_debug) System.out.println("IPCInputMessage-Exception in unmarshalling handler: " + ume.getClass().getName() + " " + ume.getMessage());
            // The original exception is rethrown unchanged. An IPCException passes through the
            // catch below as it is, and any other exception becomes -116.
            throw ume;
          }
        }
        else {
          if (m_debug) System.out.println("IPCInputMessage-No target object field to unmarshall item-ID " + itemID + " into");
          //
          // There are no field descriptions for the current item tag. Unmarshall the data
          // contained therein to the bit bucket.
          //
          if(ipcLength > 0) {
            // Transient fields, item IDs missing from m_ipcUnmarshallFields and names with no
            // public field all reach this branch and are discarded the same way.
            unmarshall_to_bit_bucket(ipcLength, inputStream);
          }
        }
      }
    }
    catch (IPCException ipcexc) {
      throw ipcexc;
    }
    catch (Exception e) {
      throw new IPCException(-116L, FACILITY_NAME, "Error during unmarshalling input message", e);
    }
    //
    // Return the newly unmarshalled object.
    return targetObject;
  }
  
  /**
   * This method unmarshalls a Byte value from the input message and stores it in the
   * appropriate member variable of the object. If object is an UnmarshallFieldDesc instance
   * then it unmarshall the value and store it in the field specified by the UnmarshallFieldDesc
   * instance. If object is not an UnmarshallFieldDesc instance then the unmarshalled value is
   * returned in an instance of ObjectHolder.
   * 
   * @param objHolder A reference to an ObjectHolder or UnmarshallFieldDesc instance.
   * @param stream A reference to the stream object that will be used to retrieve the data.
   */
  public void unmarshall_java_lang_Byte(ObjectHolder objHolder, IIPCBufferInputStream stream) throws IPCException {
    //
    // Read the associated item instance from the stream.
    byte itemData = stream.readByteItem();
    //
    // Determine the type of object we have been passed.
    boolean isField = objHolder.m_object instanceof UnmarshallFieldDesc;
    //
    // Cast the object to the appropriate type when it is a field description but no more.
    UnmarshallFieldDesc fieldDesc = null;
    if (isField) {
      fieldDesc = (UnmarshallFieldDesc)objHolder.m_object;
      if (m_debug) System.out.println("IPCInputmessage-unmarshalling byte item " + fieldDesc.m_itemID + " as type " +
                                      Integer.toHexString(fieldDesc.m_ipcDataType));
    }
    //
    // Now do any processing that has to be done. Any exceptions are rethrown as
    // IPCExceptions.
    try {
      // A byte field and a Byte field both resolve here, because Field.get() boxes the primitive
      // and Field.set() unboxes the Byte again. Setting a final field throws
      // IllegalAccessException, which is reported as -118.
      if (isField)
        //
        // Place the current value for the field in the implementation object.
        fieldDesc.m_fieldObject.set(fieldDesc.m_targetObject, new Byte ( itemData ));
      else
        objHolder.m_object = new Byte ( itemData );
    } catch (Exception set_fe) {
      throw new IPCException(-118L, FACILITY_NAME, "Error setting field value for " + objHolder.m_object.toString(), set_fe);
    }
  }
  
  /**
   * This method unmarshalls a Byte array value from the input message and stores it in the
   * appropriate member variable of the object. If object is an UnmarshallFieldDesc instance
   * then it unmarshall the value and store it in the field specified by the UnmarshallFieldDesc
   * instance. If object is not an UnmarshallFieldDesc instance then the unmarshalled value is
   * copied into the array held by the objHolder parameter.
   * 
   * @param objHolder A reference to an ObjectHolder or UnmarshallFieldDesc instance.
   * @param stream A reference to the stream object that will be used to retrieve the data.
   */
  public void unmarshall_Ljava_lang_ByteA(ObjectHolder objHolder, IIPCBufferInputStream stream) throws IPCException {
    //
    // Read the associated item instance from the stream.
    byte[] itemData = stream.readByteArrayItem();
    //
    // Construct a byte array.
    if (itemData == null)
      itemData = new byte[0];
    //
    // Determine whether the object is an object implementation or a field of the object implementation.
    // If it is a field of the implementation then the object is an UnmarshalledFieldDesc instance otherwise
    // it is a straight ObjectHolder.
    boolean isField = objHolder.m_object instanceof UnmarshallFieldDesc;
    //
    // Cast the object to the appropriate type when it is a field description but no more.
    UnmarshallFieldDesc fieldDesc = null;
    if (isField) {
      fieldDesc = (UnmarshallFieldDesc)objHolder.m_object;
      if (m_debug) System.out.println("IPCInputmessage-unmarshalling Byte[] item " + fieldDesc.m_itemID + " as type " +
                                      Integer.toHexString(fieldDesc.m_ipcDataType));
      // A new array is created only when the field is null, and it is sized to the item. An
      // existing array is filled in place and never resized. A longer item fails with -118 once
      // the index passes its end, and a shorter one leaves the remaining elements as they were.
      if (fieldDesc.m_fieldData == null) {
        //
        // Construct array instances to the correct size that can be returned by the field
        // accessor.
        try {
          fieldDesc.m_fieldData = Array.newInstance(fieldDesc.m_fieldObject.getType().getComponentType(), itemData.length);
          //
          // Place the new array into the field.
          fieldDesc.m_fieldObject.set(fieldDesc.m_targetObject, fieldDesc.m_fieldData);
        } catch (Exception init_fe) {
          throw new IPCException(-118L, FACILITY_NAME, "Error creating Byte[] field instance for " + fieldDesc.m_fieldObject.getName(), init_fe);
        }
      }
    }
    //
    // Now do any processing that has to be done. Any exceptions are rethrown as
    // IPCExceptions.
    try {
      // Array.get() boxes each byte and Array.set() unboxes it again, so the same loop fills a
      // byte[] or a Byte[] field. In the holder case the values are copied into the array the
      // holder already holds, which must be at least as long as the item. Unlike the other array
      // handlers, this one does not replace the holder's array.
      for (int i = 0; i < itemData.length; i++) {
        if (isField)
          Array.set(fieldDesc.m_fieldData, i, Array.get(itemData, i));
        else
          Array.set(objHolder.m_object, i, Array.get(itemData, i));
      }
    } catch (Exception set_fe) {
      throw new IPCException(-118L, FACILITY_NAME, "Error setting field value for " + objHolder.m_object.toString(), set_fe);
    }
  }
  
  /**
   * This method unmarshalls a primitive byte array value from the input message and
   * stores it in the appropriate member variable of the object. If object is an UnmarshallFieldDesc instance
   * then it unmarshall the value and store it in the field specified by the UnmarshallFieldDesc
   * instance. If object is not an UnmarshallFieldDesc instance then the unmarshalled value is
   * copied into the array held by the objHolder parameter.
   * 
   * @param objHolder A reference to an ObjectHolder or UnmarshallFieldDesc instance.
   * @param stream A reference to the stream object that will be used to retrieve the data.
   */
  public void unmarshall__B(ObjectHolder objHolder, IIPCBufferInputStream stream) throws IPCException {
    // The implementation of this function is the same as for the Byte object array type.
    unmarshall_Ljava_lang_ByteA(objHolder, stream);
  }
  
  /**
   * A Byte[] field has the type name "[Ljava.lang.Byte;", which derives this handler name.
   */
  public void unmarshall__Ljava_lang_ByteA(ObjectHolder objHolder, IIPCBufferInputStream stream) throws IPCException {
    // The implementation of this function is the same as for the Byte object array type.
    unmarshall_Ljava_lang_ByteA(objHolder, stream);
  }
  
  /**
   * This method unmarshalls a Short value from the input message and stores it in the
   * appropriate member variable of the object. If object is an UnmarshallFieldDesc instance
   * then it unmarshall the value and store it in the field specified by the UnmarshallFieldDesc
   * instance. If object is not an UnmarshallFieldDesc instance then the unmarshalled value is
   * returned in the objHolder parameter.
   * 
   * @param objHolder A reference to an ObjectHolder or UnmarshallFieldDesc instance.
   * @param stream A reference to the stream object that will be used to retrieve the data.
   */
  public void unmarshall_java_lang_Short(ObjectHolder objHolder, IIPCBufferInputStream stream) throws IPCException {
    //
    // Read the associated item instance from the stream.
    short itemData = stream.readInt16Item();
    //
    // Determine the type of object we have been passed.
    boolean isField = objHolder.m_object instanceof UnmarshallFieldDesc;
    //
    // Cast the object to the appropriate type when it is a field description but no more.
    UnmarshallFieldDesc fieldDesc = null;
    if (isField) {
      fieldDesc = (UnmarshallFieldDesc)objHolder.m_object;
      if (m_debug) System.out.println("IPCInputmessage-unmarshalling short item " + fieldDesc.m_itemID + " as type " +
                                      Integer.toHexString(fieldDesc.m_ipcDataType));
    }
    //
    // Now do any processing that has to be done. Any exceptions are rethrown as
    // IPCExceptions.
    try {
      // A short field reaches this handler through boxing, just as a Short field does, and
      // Field.set() unboxes the value again.
      if (isField)
        fieldDesc.m_fieldObject.set(fieldDesc.m_targetObject, new Short ( itemData ));
      else
        objHolder.m_object = new Short ( itemData );
    } catch (Exception set_fe) {
      throw new IPCException(-118L, FACILITY_NAME, "Error setting field value for " + objHolder.m_object.toString(), set_fe);
    }
  }

  /**
   * This method unmarshalls a Short array value from the input message and stores it in the
   * appropriate member variable of the object. If object is an UnmarshallFieldDesc instance
   * then it unmarshall the value and store it in the field specified by the UnmarshallFieldDesc
   * instance. If object is not an UnmarshallFieldDesc instance then the unmarshalled value is
   * returned in the objHolder parameter.
   * 
   * @param objHolder A reference to an ObjectHolder or UnmarshallFieldDesc instance.
   * @param stream A reference to the stream object that will be used to retrieve the data.
   */
  public void unmarshall__Ljava_lang_ShortA(ObjectHolder objHolder, IIPCBufferInputStream stream) throws IPCException {
    //
    // Read the associated item instance from the stream.
    short [] itemData = stream.readInt16ArrayItem();
    //
    // Determine whether the object is an object implementation or a field of the object implementation.
    // If it is a field of the implementation then the object is an UnmarshalledFieldDesc instance otherwise
    // it is a straight ObjectHolder.
    boolean isField = objHolder.m_object instanceof UnmarshallFieldDesc;
    //
    // Cast the object to the appropriate type when it is a field description but no more.
    UnmarshallFieldDesc fieldDesc = null;
    if (isField) {
      fieldDesc = (UnmarshallFieldDesc)objHolder.m_object;
      if (m_debug) System.out.println("IPCInputmessage-unmarshalling Short[] item " + fieldDesc.m_itemID + " as type " +
                                      Integer.toHexString(fieldDesc.m_ipcDataType));
      // As in the Byte[] handler, an existing field array is filled in place without resizing, so
      // the item length must not exceed it.
      if (fieldDesc.m_fieldData == null) {
        //
        // Construct array instances to the correct size that can be returned by the field
        // accessor.
        try {
          fieldDesc.m_fieldData = Array.newInstance(fieldDesc.m_fieldObject.getType().getComponentType(), itemData.length);
          //
          // Place the new array into the field.
          fieldDesc.m_fieldObject.set(fieldDesc.m_targetObject, fieldDesc.m_fieldData);
        } catch (Exception init_fe) {
          throw new IPCException(-118L, FACILITY_NAME, "Error creating Short[] field instance for " + fieldDesc.m_fieldObject.getName(), init_fe);
        }
      }
    }
    //
    // Now do any processing that has to be done. Any exceptions are rethrown as
    // IPCExceptions.
    try {
      // In the holder case the array read from the stream replaces the held value, unlike the
      // Byte[] handler, which copies into the held array.
      if (isField) {
        for (int i = 0; i < itemData.length; i++) {
          // Array.set() unboxes each element as needed, so this loop serves both short[] and
          // Short[] fields.
          Array.set(fieldDesc.m_fieldData, i, Array.get(itemData, i));
        }
      }
      else
        objHolder.m_object = itemData;
    } catch (Exception set_fe) {
      throw new IPCException(-118L, FACILITY_NAME, "Error setting field value for " + objHolder.m_object.toString(), set_fe);
    }
  }
  
  /**
   * This method unmarshalls a primitive short array value from the input message and
   * stores it in the appropriate member variable of the object. If object is an UnmarshallFieldDesc instance
   * then it unmarshall the value and store it in the field specified by the UnmarshallFieldDesc
   * instance. If object is not an UnmarshallFieldDesc instance then the unmarshalled value is
   * returned in the objHolder parameter.
   * 
   * @param objHolder A reference to an ObjectHolder or UnmarshallFieldDesc instance.
   * @param stream A reference to the stream object that will be used to retrieve the data.
   */
  public void unmarshall__S(ObjectHolder objHolder, IIPCBufferInputStream stream) throws IPCException {
    // The implementation of this function is the same as for the Short object array type.
    unmarshall__Ljava_lang_ShortA(objHolder, stream);
  }
  
  /**
   * This method unmarshalls a Integer value from the input message and stores it in the
   * appropriate member variable of the object. If object is an UnmarshallFieldDesc instance
   * then it unmarshall the value and store it in the field specified by the UnmarshallFieldDesc
   * instance. If object is not an UnmarshallFieldDesc instance then the unmarshalled value is
   * returned in the objHolder parameter.
   * 
   * @param objHolder A reference to an ObjectHolder or UnmarshallFieldDesc instance.
   * @param stream A reference to the stream object that will be used to retrieve the data.
   */
  public void unmarshall_java_lang_Integer(ObjectHolder objHolder, IIPCBufferInputStream stream) throws IPCException {
    //
    // Read the associated item instance from the stream.
    int itemData = stream.readInt32Item();
    //
    // Determine the type of object we have been passed.
    boolean isField = objHolder.m_object instanceof UnmarshallFieldDesc;
    //
    // Cast the object to the appropriate type when it is a field description but no more.
    UnmarshallFieldDesc fieldDesc = null;
    if (isField) {
      fieldDesc = (UnmarshallFieldDesc)objHolder.m_object;
      if (m_debug) System.out.println("IPCInputmessage-unmarshalling int item " + fieldDesc.m_itemID + " as type " +
                                      Integer.toHexString(fieldDesc.m_ipcDataType) + " of value " + itemData);
    }
    //
    // Now do any processing that has to be done. Any exceptions are rethrown as
    // IPCExceptions.
    try {
      // An int field and an Integer field both resolve here, and Field.set() unboxes the Integer
      // for the primitive.
      if (isField)
        fieldDesc.m_fieldObject.set(fieldDesc.m_targetObject, new Integer( itemData ));
      else
        objHolder.m_object = new Integer( itemData );
    } catch (Exception set_fe) {
      throw new IPCException(-118L, FACILITY_NAME, "Error setting field value for " + objHolder.m_object.toString(), set_fe);
    }
  }
  
  /**
   * This method unmarshalls a Integer array value from the input message and stores it in the
   * appropriate member variable of the object. If object is an UnmarshallFieldDesc instance
   * then it unmarshall the value and store it in the field specified by the UnmarshallFieldDesc
   * instance. If object is not an UnmarshallFieldDesc instance then the unmarshalled value is
   * returned in the objHolder parameter.
   * 
   * @param objHolder A reference to an ObjectHolder or UnmarshallFieldDesc instance.
   * @param stream A reference to the stream object that will be used to retrieve the data.
   */
  public void unmarshall__Ljava_lang_IntegerA(ObjectHolder objHolder, IIPCBufferInputStream stream) throws IPCException {
    //
    // Read the associated item instance from the stream.
    int [] itemData = stream.readInt32ArrayItem();
    //
    // Determine whether the object is an object implementation or a field of the object implementation.
    // If it is a field of the implementation then the object is an UnmarshalledFieldDesc instance otherwise
    // it is a straight ObjectHolder.
    boolean isField = objHolder.m_object instanceof UnmarshallFieldDesc;
    //
    // Cast the object to the appropriate type when it is a field description but no more.
    UnmarshallFieldDesc fieldDesc = null;
    if (isField) {
      fieldDesc = (UnmarshallFieldDesc)objHolder.m_object;
      if (m_debug) System.out.println("IPCInputmessage-unmarshalling Integer[] item " + fieldDesc.m_itemID + " as type " +
                                      Integer.toHexString(fieldDesc.m_ipcDataType));
      // An existing field array is reused without resizing. An item longer than that array fails
      // with -118.
      if (fieldDesc.m_fieldData == null) {
        //
        // Construct array instances to the correct size that can be returned by the field
        // accessor.
        try {
          fieldDesc.m_fieldData = Array.newInstance(fieldDesc.m_fieldObject.getType().getComponentType(), itemData.length);
          //
          // Place the new array into the field.
          fieldDesc.m_fieldObject.set(fieldDesc.m_targetObject, fieldDesc.m_fieldData);
        } catch (Exception init_fe) {
          throw new IPCException(-118L, FACILITY_NAME, "Error creating Integer[] field instance for " + fieldDesc.m_fieldObject.getName(), init_fe);
        }
      }
    }
    //
    // Now do any processing that has to be done. Any exceptions are rethrown as
    // IPCExceptions.
    try {
      // The holder case takes the array read from the stream as it is, while the field case copies
      // element by element into the field's array.
      if (isField) {
        for (int i = 0; i < itemData.length; i++) {
          Array.set(fieldDesc.m_fieldData, i, Array.get(itemData, i));
        }
      }
      else
        objHolder.m_object = itemData;
    } catch (Exception set_fe) {
      throw new IPCException(-118L, FACILITY_NAME, "Error setting field value for " + objHolder.m_object.toString(), set_fe);
    }
  }
  
  /**
   * This method unmarshalls a primitive integer array value from the input message and
   * stores it in the appropriate member variable of the object. If object is an UnmarshallFieldDesc instance
   * then it unmarshall the value and store it in the field specified by the UnmarshallFieldDesc
   * instance. If object is not an UnmarshallFieldDesc instance then the unmarshalled value is
   * returned in the objHolder parameter.
   * 
   * @param objHolder A reference to an ObjectHolder or UnmarshallFieldDesc instance.
   * @param stream A reference to the stream object that will be used to retrieve the data.
   */
  public void unmarshall__I(ObjectHolder objHolder, IIPCBufferInputStream stream) throws IPCException {
    // The implementation of this function is the same as for the Integer object array type.
    unmarshall__Ljava_lang_IntegerA(objHolder, stream);
  }
  
  /**
   * This method unmarshalls a Long value from the input message and stores it in the
   * appropriate member variable of the object. If object is an UnmarshallFieldDesc instance
   * then it unmarshall the value and store it in the field specified by the UnmarshallFieldDesc
   * instance. If object is not an UnmarshallFieldDesc instance then the unmarshalled value is
   * returned in the objHolder parameter.
   * 
   * @param objHolder A reference to an ObjectHolder or UnmarshallFieldDesc instance.
   * @param stream A reference to the stream object that will be used to retrieve the data.
   */
  public void unmarshall_java_lang_Long(ObjectHolder objHolder, IIPCBufferInputStream stream) throws IPCException {
    //
    // Read the associated item instance from the stream.
    long itemData = stream.readInt64Item();
    //
    // Determine the type of object we have been passed.
    boolean isField = objHolder.m_object instanceof UnmarshallFieldDesc;
    //
    // Cast the object to the appropriate type when it is a field description but no more.
    UnmarshallFieldDesc fieldDesc = null;
    if (isField) {
      fieldDesc = (UnmarshallFieldDesc)objHolder.m_object;
      if (m_debug) System.out.println("IPCInputmessage-unmarshalling long item " + fieldDesc.m_itemID + " as type " +
                                      Integer.toHexString(fieldDesc.m_ipcDataType));
    }
    //
    // Now do any processing that has to be done. Any exceptions are rethrown as
    // IPCExceptions.
    try {
      // A long field and a Long field both resolve here, and Field.set() unboxes the Long for the
      // primitive.
      if (isField)
        fieldDesc.m_fieldObject.set(fieldDesc.m_targetObject, new Long ( itemData ));
      else
        objHolder.m_object = new Long ( itemData );
    } catch (Exception set_fe) {
      throw new IPCException(-118L, FACILITY_NAME, "Error setting field value for " + objHolder.m_object.toString(), set_fe);
    }
  }
  
  /**
   * This method unmarshalls a Long array value from the input message and stores it in the
   * appropriate member variable of the object. If object is an UnmarshallFieldDesc instance
   * then it unmarshall the value and store it in the field specified by the UnmarshallFieldDesc
   * instance. If object is not an UnmarshallFieldDesc instance then the unmarshalled value is
   * returned in the objHolder parameter.
   * 
   * @param objHolder A reference to an ObjectHolder or UnmarshallFieldDesc instance.
   * @param stream A reference to the stream object that will be used to retrieve the data.
   */
  public void unmarshall__Ljava_lang_LongA(ObjectHolder objHolder, IIPCBufferInputStream stream) throws IPCException {
    //
    // Read the associated item instance from the stream.
    long [] itemData = stream.readInt64ArrayItem();
    //
    // Determine whether the object is an object implementation or a field of the object implementation.
    // If it is a field of the implementation then the object is an UnmarshalledFieldDesc instance otherwise
    // it is a straight ObjectHolder.
    boolean isField = objHolder.m_object instanceof UnmarshallFieldDesc;
    //
    // Cast the object to the appropriate type when it is a field description but no more.
    UnmarshallFieldDesc fieldDesc = null;
    if (isField) {
      fieldDesc = (UnmarshallFieldDesc)objHolder.m_object;
      if (m_debug) System.out.println("IPCInputmessage-unmarshalling Long[] item " + fieldDesc.m_itemID + " as type " +
                                      Integer.toHexString(fieldDesc.m_ipcDataType));
      // An existing field array is reused without resizing. An item longer than that array fails
      // with -118.
      if (fieldDesc.m_fieldData == null) {
        //
        // Construct array instances to the correct size that can be returned by the field
        // accessor.
        try {
          fieldDesc.m_fieldData = Array.newInstance(fieldDesc.m_fieldObject.getType().getComponentType(), itemData.length);
          //
          // Place the new array into the field.
          fieldDesc.m_fieldObject.set(fieldDesc.m_targetObject, fieldDesc.m_fieldData);
        } catch (Exception init_fe) {
          throw new IPCException(-118L, FACILITY_NAME, "Error creating Long[] field instance for " + fieldDesc.m_fieldObject.getName(), init_fe);
        }
      }
    }
    //
    // Now do any processing that has to be done. Any exceptions are rethrown as
    // IPCExceptions.
    try {
      // Array.set() unboxes each Long, so the loop fills a long[] or a Long[] field alike.
      if (isField) {
        for (int i = 0; i < itemData.length; i++) {
          Array.set(fieldDesc.m_fieldData, i, Array.get(itemData, i));
        }
      }
      else
        objHolder.m_object = itemData;
    } catch (Exception set_fe) {
      throw new IPCException(-118L, FACILITY_NAME, "Error setting field value for " + objHolder.m_object.toString(), set_fe);
    }
  }
  
  /**
   * This method unmarshalls a primitive long array value from the input message and stores it in the
   * appropriate member variable of the object. If object is an UnmarshallFieldDesc instance
   * then it unmarshall the value and store it in the field specified by the UnmarshallFieldDesc
   * instance. If object is not an UnmarshallFieldDesc instance then the unmarshalled value is
   * returned in the objHolder parameter.
   * 
   * @param objHolder A reference to an ObjectHolder or UnmarshallFieldDesc instance.
   * @param stream A reference to the stream object that will be used to retrieve the data.
   */
  public void unmarshall__L(ObjectHolder objHolder, IIPCBufferInputStream stream) throws IPCException {
    // The implementation of this function is the same as for the Long object array type.
    unmarshall__Ljava_lang_LongA(objHolder, stream);
  }
  
  /**
   * A long[] field has the type name "[J", so fields of that type arrive at this handler.
   */
  public void unmarshall__J(ObjectHolder objHolder, IIPCBufferInputStream stream) throws IPCException {
    // The implementation of this function is the same as for the Long object array type.
    unmarshall__Ljava_lang_LongA(objHolder, stream);
  }
  
  /**
   * This method unmarshalls a Float value from the input message and stores it in the
   * appropriate member variable of the object. If object is an UnmarshallFieldDesc instance
   * then it unmarshall the value and store it in the field specified by the UnmarshallFieldDesc
   * instance. If object is not an UnmarshallFieldDesc instance then the unmarshalled value is
   * returned in the objHolder parameter.
   * 
   * @param objHolder A reference to an ObjectHolder or UnmarshallFieldDesc instance.
   * @param stream A reference to the stream object that will be used to retrieve the data.
   */
  public void unmarshall_java_lang_Float(ObjectHolder objHolder, IIPCBufferInputStream stream) throws IPCException {
    //
    // Read the associated item instance from the stream.
    float itemData = stream.readSingleItem();
    //
    // Determine the type of object we have been passed.
    boolean isField = objHolder.m_object instanceof UnmarshallFieldDesc;
    //
    // Cast the object to the appropriate type when it is a field description but no more.
    UnmarshallFieldDesc fieldDesc = null;
    if (isField) {
      fieldDesc = (UnmarshallFieldDesc)objHolder.m_object;
      if (m_debug) System.out.println("IPCInputmessage-unmarshalling float item " + fieldDesc.m_itemID + " as type " +
                                      Integer.toHexString(fieldDesc.m_ipcDataType));
    }
    //
    // Now do any processing that has to be done. Any exceptions are rethrown as
    // IPCExceptions.
    try {
      // A float field and a Float field both resolve here, and Field.set() unboxes the Float for
      // the primitive.
      if (isField)
        fieldDesc.m_fieldObject.set(fieldDesc.m_targetObject, new Float ( itemData ));
      else
        objHolder.m_object = new Float ( itemData );
    } catch (Exception set_fe) {
      throw new IPCException(-118L, FACILITY_NAME, "Error setting field value for " + objHolder.m_object.toString(), set_fe);
    }
  }
  
  /**
   * This method unmarshalls a Float array value from the input message and stores it in the
   * appropriate member variable of the object. If object is an UnmarshallFieldDesc instance
   * then it unmarshall the value and store it in the field specified by the UnmarshallFieldDesc
   * instance. If object is not an UnmarshallFieldDesc instance then the unmarshalled value is
   * returned in the objHolder parameter.
   * 
   * @param objHolder A reference to an ObjectHolder or UnmarshallFieldDesc instance.
   * @param stream A reference to the stream object that will be used to retrieve the data.
   */
  public void unmarshall_Ljava_lang_FloatA(ObjectHolder objHolder, IIPCBufferInputStream stream) throws IPCException {
    //
    // Read the associated item instance from the stream.
    float [] itemData = stream.readSingleArrayItem();
    //
    // Determine whether the object is an object implementation or a field of the object implementation.
    // If it is a field of the implementation then the object is an UnmarshalledFieldDesc instance otherwise
    // it is a straight ObjectHolder.
    boolean isField = objHolder.m_object instanceof UnmarshallFieldDesc;
    //
    // Cast the object to the appropriate type when it is a field description but no more.
    UnmarshallFieldDesc fieldDesc = null;
    if (isField) {
      fieldDesc = (UnmarshallFieldDesc)objHolder.m_object;
      if (m_debug) System.out.println("IPCInputmessage-unmarshalling Float[] item " + fieldDesc.m_itemID + " as type " +
                                      Integer.toHexString(fieldDesc.m_ipcDataType));
      // An existing field array is reused without resizing. An item longer than that array fails
      // with -118.
      if (fieldDesc.m_fieldData == null) {
        //
        // Construct array instances to the correct size that can be returned by the field
        // accessor.
        try {
          fieldDesc.m_fieldData = Array.newInstance(fieldDesc.m_fieldObject.getType().getComponentType(), itemData.length);
          //
          // Place the new array into the field.
          fieldDesc.m_fieldObject.set(fieldDesc.m_targetObject, fieldDesc.m_fieldData);
        } catch (Exception init_fe) {
          throw new IPCException(-118L, FACILITY_NAME, "Error creating Float[] field instance for " + fieldDesc.m_fieldObject.getName(), init_fe);
        }
      }
    }
    //
    // Now do any processing that has to be done. Any exceptions are rethrown as
    // IPCExceptions.
    try {
      if (isField) {
        for (int i = 0; i < itemData.length; i++) {
          Array.set(fieldDesc.m_fieldData, i, Array.get(itemData, i));
        }
      }
      else
        objHolder.m_object = itemData;
    } catch (Exception set_fe) {
      throw new IPCException(-118L, FACILITY_NAME, "Error setting field value for " + objHolder.m_object.toString(), set_fe);
    }
  }
  
  /**
   * This method unmarshalls a primitive float array value from the input message and stores it in the
   * appropriate member variable of the object. If object is an UnmarshallFieldDesc instance
   * then it unmarshall the value and store it in the field specified by the UnmarshallFieldDesc
   * instance. If object is not an UnmarshallFieldDesc instance then the unmarshalled value is
   * returned in the objHolder parameter.
   * 
   * @param objHolder A reference to an ObjectHolder or UnmarshallFieldDesc instance.
   * @param stream A reference to the stream object that will be used to retrieve the data.
   */
  public void unmarshall__F(ObjectHolder objHolder, IIPCBufferInputStream stream) throws IPCException {
    // The implementation of this function is the same as for the Float object array type.
    unmarshall_Ljava_lang_FloatA(objHolder, stream);
  }
  
  /**
   * A Float[] field has the type name "[Ljava.lang.Float;", which derives this handler name.
   */
  public void unmarshall__Ljava_lang_FloatA(ObjectHolder objHolder, IIPCBufferInputStream stream) throws IPCException {
    // The implementation of this function is the same as for the Float object array type.
    unmarshall_Ljava_lang_FloatA(objHolder, stream);
  }
  
  /**
   * This method unmarshalls a Double value from the input message and stores it in the
   * appropriate member variable of the object. If object is an UnmarshallFieldDesc instance
   * then it unmarshall the value and store it in the field specified by the UnmarshallFieldDesc
   * instance. If object is not an UnmarshallFieldDesc instance then the unmarshalled value is
   * returned in the objHolder parameter.
   * 
   * @param objHolder A reference to an ObjectHolder or UnmarshallFieldDesc instance.
   * @param stream A reference to the stream object that will be used to retrieve the data.
   */
  public void unmarshall_java_lang_Double(ObjectHolder objHolder, IIPCBufferInputStream stream) throws IPCException {
    //
    // Read the associated item instance from the stream.
    double itemData = stream.readDoubleItem();
    //
    // Determine the type of object we have been passed.
    boolean isField = objHolder.m_object instanceof UnmarshallFieldDesc;
    //
    // Cast the object to the appropriate type when it is a field description but no more.
    UnmarshallFieldDesc fieldDesc = null;
    if (isField) {
      fieldDesc = (UnmarshallFieldDesc)objHolder.m_object;
      if (m_debug) System.out.println("IPCInputmessage-unmarshalling double item " + fieldDesc.m_itemID + " as type " +
                                      Integer.toHexString(fieldDesc.m_ipcDataType));
    }
    //
    // Now do any processing that has to be done. Any exceptions are rethrown as
    // IPCExceptions.
    try {
      // A double field and a Double field both resolve here, and Field.set() unboxes the Double
      // for the primitive.
      if (isField)
        fieldDesc.m_fieldObject.set(fieldDesc.m_targetObject, new Double (itemData));
      else
        objHolder.m_object = new Double (itemData);
    } catch (Exception set_fe) {
      throw new IPCException(-118L, FACILITY_NAME, "Error setting field value for " + objHolder.m_object.toString(), set_fe);
    }
  }

  /**
   * This method unmarshalls a Double array value from the input message and stores it in the
   * appropriate member variable of the object. If object is an UnmarshallFieldDesc instance
   * then it unmarshall the value and store it in the field specified by the UnmarshallFieldDesc
   * instance. If object is not an UnmarshallFieldDesc instance then the unmarshalled value is
   * returned in the objHolder parameter.
   * 
   * @param objHolder A reference to an ObjectHolder or UnmarshallFieldDesc instance.
   * @param stream A reference to the stream object that will be used to retrieve the data.
   */
  public void unmarshall_Ljava_lang_DoubleA(ObjectHolder objHolder, IIPCBufferInputStream stream) throws IPCException {
    //
    // Read the associated item instance from the stream.
    double [] itemData = stream.readDoubleArrayItem();
    //
    // Determine whether the object is an object implementation or a field of the object implementation.
    // If it is a field of the implementation then the object is an UnmarshalledFieldDesc instance otherwise
    // it is a straight ObjectHolder.
    boolean isField = objHolder.m_object instanceof UnmarshallFieldDesc;
    //
    // Cast the object to the appropriate type when it is a field description but no more.
    UnmarshallFieldDesc fieldDesc = null;
    if (isField) {
      fieldDesc = (UnmarshallFieldDesc)objHolder.m_object;
      if (m_debug) System.out.println("IPCInputmessage-unmarshalling Double[] item " + fieldDesc.m_itemID + " as type " +
                                      Integer.toHexString(fieldDesc.m_ipcDataType));
      // An existing field array is reused without resizing. An item longer than that array fails
      // with -118.
      if (fieldDesc.m_fieldData == null) {
        //
        // Construct array instances to the correct size that can be returned by the field
        // accessor.
        try {
          fieldDesc.m_fieldData = Array.newInstance(fieldDesc.m_fieldObject.getType().getComponentType(), itemData.length);
          //
          // Place the new array into the field.
          fieldDesc.m_fieldObject.set(fieldDesc.m_targetObject, fieldDesc.m_fieldData);
      } catch (Exception init_fe) {
          throw new IPCException(-118L, FACILITY_NAME, "Error creating Double[] field instance for " + fieldDesc.m_fieldObject.getName(), init_fe);
        }
      }
    }
    //
    // Now do any processing that has to be done. Any exceptions are rethrown as
    // IPCExceptions.
    try {
      if (isField) {
        for (int i = 0; i < itemData.length; i++) {
          Array.set(fieldDesc.m_fieldData, i, Array.get(itemData, i));
        }
      }
      else
        objHolder.m_object = itemData;
    } catch (Exception set_fe) {
      throw new IPCException(-118L, FACILITY_NAME, "Error setting field value for " + objHolder.m_object.toString(), set_fe);
    }
  }
  
  /**
   * This method unmarshalls a primitive double array value from the input message and stores it in the
   * appropriate member variable of the object. If object is an UnmarshallFieldDesc instance
   * then it unmarshall the value and store it in the field specified by the UnmarshallFieldDesc
   * instance. If object is not an UnmarshallFieldDesc instance then the unmarshalled value is
   * returned in the objHolder parameter.
   * 
   * @param objHolder A reference to an ObjectHolder or UnmarshallFieldDesc instance.
   * @param stream A reference to the stream object that will be used to retrieve the data.
   */
  public void unmarshall__D(ObjectHolder objHolder, IIPCBufferInputStream stream) throws IPCException {
    // The implementation of this function is the same as for the Double object array type.
    unmarshall_Ljava_lang_DoubleA(objHolder, stream);
  }
  
  /**
   * A Double[] field has the type name "[Ljava.lang.Double;", which derives this handler name.
   */
  public void unmarshall__Ljava_lang_DoubleA(ObjectHolder objHolder, IIPCBufferInputStream stream) throws IPCException {
    // The implementation of this function is the same as for the Double object array type.
    unmarshall_Ljava_lang_DoubleA(objHolder, stream);
  }
  
  /**
   * This method unmarshalls a Character value from the input message and stores it in the
   * appropriate member variable of the object. If object is an UnmarshallFieldDesc instance
   * then it unmarshall the value and store it in the field specified by the UnmarshallFieldDesc
   * instance. If object is not an UnmarshallFieldDesc instance then the unmarshalled value is
   * returned in the objHolder parameter.
   * 
   * @param objHolder A reference to an ObjectHolder or UnmarshallFieldDesc instance.
   * @param stream A reference to the stream object that will be used to retrieve the data.
   */
  public void unmarshall_java_lang_Character(ObjectHolder objHolder, IIPCBufferInputStream stream) throws IPCException {
    //
    // Read the associated item instance from the stream. The char value is encoded as a byte array
    // using the two byte Unicode character encoding UTF-16LE. Only the first character of the
    // decoded string is used.
    //
    byte[] itemData = stream.readByteArrayItem();
    // Construct a String value containing the first character of the data.
    String strData = null;
    try {
      // UTF-16LE uses two bytes per character, low byte first. For example, the bytes 0x41 0x00
      // give "A", and any characters after the first are ignored.
      strData = new String(itemData, "UTF-16LE");
    } catch (UnsupportedEncodingException exc) {
      throw new IPCException(-1L, exc.getMessage(), exc.getMessage(), exc);
    }
    // An empty item makes charAt(0) throw StringIndexOutOfBoundsException. It is not converted
    // here, so through callUnmarshallHandler() it surfaces as -115.
    char charData = strData.charAt(0);
    //
    // Determine the type of object we have been passed.
    boolean isField = objHolder.m_object instanceof UnmarshallFieldDesc;
    //
    // Cast the object to the appropriate type when it is a field description but no more.
    UnmarshallFieldDesc fieldDesc = null;
    if (isField) {
      fieldDesc = (UnmarshallFieldDesc)objHolder.m_object;
      if (m_debug) System.out.println("IPCInputmessage-unmarshalling char item " + fieldDesc.m_itemID + " as type " +
                                      Integer.toHexString(fieldDesc.m_ipcDataType));
    }
    //
    // Now do any processing that has to be done. Any exceptions are rethrown as
    // IPCExceptions.
    try {
      // A char field reaches this handler because Field.get() boxes it as java.lang.Character.
      if (isField)
        //
        // Place the current value for the field in the implementation object.
        fieldDesc.m_fieldObject.set(fieldDesc.m_targetObject, new Character( charData ));
      else
        objHolder.m_object = new Character( charData );
    } catch (Exception set_fe) {
      throw new IPCException(-118L, FACILITY_NAME, "Error setting field value for " + objHolder.m_object.toString(), set_fe);
    }
  }

  /**
   * This method unmarshalls a char array value from the input message and stores it in the
   * appropriate member variable of the object. If object is an UnmarshallFieldDesc instance
   * then it unmarshall the value and store it in the field specified by the UnmarshallFieldDesc
   * instance. If object is not an UnmarshallFieldDesc instance then the unmarshalled value is
   * returned in the objHolder parameter.
   * 
   * @param objHolder A reference to an ObjectHolder or UnmarshallFieldDesc instance.
   * @param stream A reference to the stream object that will be used to retrieve the data.
   */
  public void unmarshall__C(ObjectHolder objHolder, IIPCBufferInputStream stream) throws IPCException {
    //
    // Read the associated item instance from the stream: marshall__C writes the chars as the
    // bytes of their string in the default encoding.
    byte[] itemData = stream.readByteArrayItem();
    // This decodes with the platform default charset, unlike the Character handler, which always
    // uses UTF-16LE. The result replaces the field's array outright, rather than filling an
    // existing array as the other array handlers do.
    char[] charData = new String(itemData).toCharArray();
    //
    // Determine whether the object is an object implementation or a field of the object implementation.
    // If it is a field of the implementation then the object is an UnmarshalledFieldDesc instance otherwise
    // it is a straight ObjectHolder.
    boolean isField = objHolder.m_object instanceof UnmarshallFieldDesc;
    //
    // Cast the object to the appropriate type when it is a field description but no more.
    UnmarshallFieldDesc fieldDesc = null;
    if (isField) {
      fieldDesc = (UnmarshallFieldDesc)objHolder.m_object;
      if (m_debug) System.out.println("IPCInputmessage-unmarshalling char[] item " + fieldDesc.m_itemID + " as type " +
                                      Integer.toHexString(fieldDesc.m_ipcDataType));
    }
    //
    // Now do any processing that has to be done. Any exceptions are rethrown as
    // IPCExceptions.
    try {
      if (isField) {
        fieldDesc.m_fieldObject.set(fieldDesc.m_targetObject, charData);
      }
      else
        objHolder.m_object = charData;
    } catch (Exception set_fe) {
      throw new IPCException(-118L, FACILITY_NAME, "Error setting field value for " + objHolder.m_object.toString(), set_fe);
    }
  }
  
  /**
   * This method unmarshalls a Boolean value from the input message and stores it in the
   * appropriate member variable of the object. If object is an UnmarshallFieldDesc instance
   * then it unmarshall the value and store it in the field specified by the UnmarshallFieldDesc
   * instance. If object is not an UnmarshallFieldDesc instance then the unmarshalled value is
   * returned in the objHolder parameter.
   * 
   * @param objHolder A reference to an ObjectHolder or UnmarshallFieldDesc instance.
   * @param stream A reference to the stream object that will be used to retrieve the data.
   */
  public void unmarshall_java_lang_Boolean(ObjectHolder objHolder, IIPCBufferInputStream stream) throws IPCException {
    //
    // Read data item as an int32; a value of 1 is true and anything else is false.
    int intVal = stream.readInt32Item();
    boolean itemData = (intVal == 1);
    //
    // Determine the type of object we have been passed.
    boolean isField = objHolder.m_object instanceof UnmarshallFieldDesc;
    //
    // Cast the object to the appropriate type when it is a field description but no more.
    UnmarshallFieldDesc fieldDesc = null;
    if (isField) {
      fieldDesc = (UnmarshallFieldDesc)objHolder.m_object;
      if (m_debug) System.out.println("IPCInputmessage-unmarshalling boolean item " + fieldDesc.m_itemID + " as type " +
                                      Integer.toHexString(fieldDesc.m_ipcDataType));
    }
    //
    // Now do any processing that has to be done. Any exceptions are rethrown as
    // IPCExceptions.
    try {
      // A boolean field and a Boolean field both resolve here, and Field.set() unboxes the Boolean
      // for the primitive.
      if (isField)
        fieldDesc.m_fieldObject.set(fieldDesc.m_targetObject, new Boolean (itemData));
      else
        objHolder.m_object = new Boolean (itemData);
    } catch (Exception set_fe) {
      throw new IPCException(-118L, FACILITY_NAME, "Error setting field value for " + objHolder.m_object.toString(), set_fe);
    }
  }

  /**
   * This method unmarshalls a Boolean array value from the input message and stores it in the
   * appropriate member variable of the object. If object is an UnmarshallFieldDesc instance
   * then it unmarshall the value and store it in the field specified by the UnmarshallFieldDesc
   * instance. If object is not an UnmarshallFieldDesc instance then the unmarshalled value is
   * returned in the objHolder parameter.
   * 
   * @param objHolder A reference to an ObjectHolder or UnmarshallFieldDesc instance.
   * @param stream A reference to the stream object that will be used to retrieve the data.
   */
  public void unmarshall_Ljava_lang_BooleanA(ObjectHolder objHolder, IIPCBufferInputStream stream) throws IPCException {
    //
    // Read the associated item instance from the stream.
    boolean [] itemData = stream.readBoolArrayItem();
    //
    // Determine whether the object is an object implementation or a field of the object implementation.
    // If it is a field of the implementation then the object is an UnmarshalledFieldDesc instance otherwise
    // it is a straight ObjectHolder.
    boolean isField = objHolder.m_object instanceof UnmarshallFieldDesc;
    //
    // Cast the object to the appropriate type when it is a field description but no more.
    UnmarshallFieldDesc fieldDesc = null;
    if (isField) {
      fieldDesc = (UnmarshallFieldDesc)objHolder.m_object;
      if (m_debug) System.out.println("IPCInputmessage-unmarshalling Boolean[] item " + fieldDesc.m_itemID + " as type " +
                                      Integer.toHexString(fieldDesc.m_ipcDataType));
      // An existing field array is reused without resizing. An item longer than that array fails
      // with -118.
      if (fieldDesc.m_fieldData == null) {
        //
        // Construct array instances to the correct size that can be returned by the field
        // accessor.
        try {
          fieldDesc.m_fieldData = Array.newInstance(fieldDesc.m_fieldObject.getType().getComponentType(), itemData.length);
          //
          // Place the new array into the field.
          fieldDesc.m_fieldObject.set(fieldDesc.m_targetObject, fieldDesc.m_fieldData);
        } catch (Exception init_fe) {
          throw new IPCException(-118L, FACILITY_NAME, "Error creating Boolean[] field instance for " + fieldDesc.m_fieldObject.getName(), init_fe);
        }
      }
    }
    //
    // Now do any processing that has to be done. Any exceptions are rethrown as
    // IPCExceptions.
    try {
      // Array.set() unboxes each Boolean, so the loop fills a boolean[] or a Boolean[] field
      // alike.
      if (isField) {
        for (int i = 0; i < itemData.length; i++) {
          Array.set(fieldDesc.m_fieldData, i, Array.get(itemData, i));
        }
      }
      else
        objHolder.m_object = itemData;
    } catch (Exception set_fe) {
      throw new IPCException(-118L, FACILITY_NAME, "Error setting field value for " + objHolder.m_object.toString(), set_fe);
    }
  }
  
  /**
   * This method unmarshalls a boolean array value from the input message and stores it in the
   * appropriate member variable of the object. If object is an UnmarshallFieldDesc instance
   * then it unmarshall the value and store it in the field specified by the UnmarshallFieldDesc
   * instance. If object is not an UnmarshallFieldDesc instance then the unmarshalled value is
   * returned in the objHolder parameter.
   * 
   * @param objHolder A reference to an ObjectHolder or UnmarshallFieldDesc instance.
   * @param stream A reference to the stream object that will be used to retrieve the data.
   */
  public void unmarshall__Z(ObjectHolder objHolder, IIPCBufferInputStream stream) throws IPCException {
    // The implementation of this function is the same as for the Boolean object array type.
    unmarshall_Ljava_lang_BooleanA(objHolder, stream);
  }
  
  /**
   * A Boolean[] field has the type name "[Ljava.lang.Boolean;", which derives this handler name.
   */
  public void unmarshall__Ljava_lang_BooleanA(ObjectHolder objHolder, IIPCBufferInputStream stream) throws IPCException {
    // The implementation of this function is the same as for the Boolean object array type.
    unmarshall_Ljava_lang_BooleanA(objHolder, stream);
  }
  
  /**
   * This method unmarshalls a String value from the input message and stores it in the
   * appropriate member variable of the object. If object is an UnmarshallFieldDesc instance
   * then it unmarshall the value and store it in the field specified by the UnmarshallFieldDesc
   * instance. If object is not an UnmarshallFieldDesc instance then the unmarshalled value is
   * returned in the objHolder parameter.
   * 
   * @param objHolder A reference to an ObjectHolder or UnmarshallFieldDesc instance.
   * @param stream A reference to the stream object that will be used to retrieve the data.
   */
  public void unmarshall_java_lang_String(ObjectHolder objHolder, IIPCBufferInputStream stream) throws IPCException {
    //
    // Read the associated item instance from the stream.
    String itemData = stream.readStringItem();
    //
    // Determine the type of object we have been passed.
    boolean isField = objHolder.m_object instanceof UnmarshallFieldDesc;
    //
    // Cast the object to the appropriate type when it is a field description but no more.
    UnmarshallFieldDesc fieldDesc = null;
    if (isField) {
      fieldDesc = (UnmarshallFieldDesc)objHolder.m_object;
    }
    //
    // Now do any processing that has to be done. Any exceptions are rethrown as
    // IPCExceptions.
    try {
      if (isField) {
        //
        // Trace a baseType field that already holds a value before it is overwritten.
        if ((fieldDesc.m_fieldObject.getName()).equals("baseType")) {
          if (fieldDesc.m_fieldObject.get(fieldDesc.m_targetObject) != null)
            System.out.println("Field before "+ itemData + " " + fieldDesc.m_fieldObject.get(fieldDesc.m_targetObject));
        }
        //
        if (m_debug) System.out.println("IPCInputmessage-unmarshalling String item " + fieldDesc.m_itemID + " as type " +
                                        Integer.toHexString(fieldDesc.m_ipcDataType));
        fieldDesc.m_fieldObject.set(fieldDesc.m_targetObject, itemData);
      }
      else
        objHolder.m_object = itemData;
    } catch (Exception set_fe) {
      set_fe.printStackTrace();
      throw new IPCException(-118L, FACILITY_NAME, "Error setting field value for " + objHolder.m_object.toString(), set_fe);
    }
  }
  
  /**
   * This method unmarshalls a IIPCProperties obect from the supplied 
   * stream of data into the properties object held by the objHolder parameter.
   * 
   * @param objHolder A reference to an ObjectHolder holding an IPCProperties instance.
   * @param stream A reference to the stream object that will be used to retrieve the data.
   */
  public void unmarshall_iipcproperties(ObjectHolder objHolder, IIPCBufferInputStream stream) throws IPCException {
    //
    // Read the associated item instance from the stream.
    String itemData = stream.readStringItem();
    //
    // Now do any processing that has to be done. Any exceptions are rethrown as
    // IPCExceptions. Don't create a new properties object as the existing one is
    // populated.
    try {
		// The cast is to the concrete IPCProperties class, so any other IIPCProperties
		// implementation fails here and is reported as -118. A null string leaves the existing
		// properties unchanged.
		IPCProperties propObj = (IPCProperties) objHolder.m_object;
		if (itemData != null)
			propObj.unMarshalData(itemData);
    } catch (Exception set_fe) {
      throw new IPCException(-118L, FACILITY_NAME, "Error setting field value for " + objHolder.m_object.toString(), set_fe);
    }
  }

  /**
  * This method unmarshalls a IIPCList from the supplied stream of data into the
  * list object held by the objHolder parameter.
  *
  * @param objHolder A reference to an ObjectHolder holding an IPCList instance.
  * @param stream A reference to the stream object that will be used to retrieve the data.
  */
  public void unmarshall_ipclist(ObjectHolder objHolder, IIPCBufferInputStream stream) throws IPCException {
    //
    // Read the associated item instance from the stream.
    IIPCBufferInputStream subStream = stream.readMSGBufferItem();
    //
    // Now do any processing that has to be done. Any exceptions are rethrown as
    // IPCExceptions. Don't create a new list object as the existing one is
    // populated.
    try {
		// The cast requires the concrete IPCList class, so other IIPCList implementations are
		// reported as -118. The list is read from a nested message buffer item, not from a string.
		IPCList list = (IPCList) objHolder.m_object;
		list.unmarshal(subStream);
    } catch (Exception set_fe) {
      throw new IPCException(-118L, FACILITY_NAME, "Error setting field value for " + objHolder.m_object.toString(), set_fe);
    }
  }

  /**
   * This method reads and discards the data of the current item of the stream, which has
   * no field to be unmarshalled into.
   * 
   * @param itemLength The length of the item being discarded.
   * @param stream A reference to the stream object that will be used to retrieve the data.
   */
  public void unmarshall_to_bit_bucket(int itemLength, IIPCBufferInputStream stream) throws IPCException {
    byte[] bitBucket;
    if (m_debug) System.out.println("IPCInputMessage-Added " + itemLength + " bytes to the bit-bucket");
    //
    // Allocate a byte array of exactly the right size.
    try {
      // The size comes from stream.itemLength(), not from the itemLength argument, which only
      // appears in the trace. A length below zero, or one beyond the whole stream length, is
      // refused with -116 before any array is allocated.
      int bucketLength = stream.itemLength();
      if (bucketLength < 0 || bucketLength > stream.length()) {
        throw new IPCException(-116L, FACILITY_NAME, "Invalid length " + bucketLength + " for unhandled input message element");
      }
      bitBucket = new byte[bucketLength];
      //
      // Read the data from the input stream into the byte array.
      stream.read(bitBucket);
      bitBucket = null;
    } catch (IPCException lengthe) {
      // The length error is rethrown as it is, so that it is not rewrapped below as an I/O error.
      throw lengthe;
    } catch (Exception iofe) {
      throw new IPCException(-116L, FACILITY_NAME, "I/O error skipping unhandled input message element", iofe);
    }
  }
  
  /**
   * This method unmarshalls an object of a type that has no specific handler. Properties and
   * list objects are handed to their own handlers; any other object is unmarshalled from a
   * sub-stream by a further call to unmarshallObjectHelper(). A null field is first filled
   * with a new instance of the field's declared type.
   * 
   * @param objHolder A reference to an ObjectHolder or UnmarshallFieldDesc instance.
   * @param stream A reference to the stream object that will be used to retrieve the data.
   */
  public void unmarshall_object(ObjectHolder objHolder, IIPCBufferInputStream stream) throws IPCException {
    //
    // Determine whether the object is an object implementation or a field of the object implementation.
    // If it is a field of the implementation then the object is an UnmarshalledFieldDesc instance otherwise
    // it is a straight ObjectHolder.
    boolean isField = objHolder.m_object instanceof UnmarshallFieldDesc;
    UnmarshallFieldDesc fieldDesc = null;
    //
    // Cast the object to the appropriate type when it is a field description but no more.
    Object objectData = null, subObject = null;
    if (isField) {
      fieldDesc = (UnmarshallFieldDesc)objHolder.m_object;
      objectData = fieldDesc.m_fieldData;
    }
    else
      objectData = objHolder.m_object;
    //
    // When the field holds no object yet we need to generate a new instance of the class
    // and place it in the field.
    if (isField && fieldDesc.m_fieldData == null) {
      try {
        // 
        // The new instance is created from the declared type of the field.
        String subClassType = fieldDesc.m_fieldObject.getType().getName();
        if (m_debug) System.out.println("IPCInputMessage-Creating sub-class object type " + subClassType);
        // Class.forName() on the declared type needs a concrete class with a public no-argument
        // constructor. An interface, an abstract class or a primitive or array type fails here and
        // is reported as -118. The new instance is stored in the field before it is filled, so the
        // field stays set even if filling it fails later.
        subObject = Class.forName(subClassType).newInstance();
        objectData = subObject;
        fieldDesc.m_fieldObject.set(fieldDesc.m_targetObject, objectData);
      } catch (Exception newfield_fe) {
        throw new IPCException(-118L, FACILITY_NAME, "Error creating new object field instance for " + fieldDesc.m_fieldObject.getName(), newfield_fe); 
      }
    }
    // The handler choice follows the object itself, not the field's declared type, so a field
    // declared as Object that holds an IIPCProperties is read as a properties string. Properties
    // and lists are filled in place, and objHolder is left unchanged for them.
    if (isIIPCProperties(objectData)) {
    	ObjectHolder propHolder = new ObjectHolder(objectData);
    	unmarshall_iipcproperties(propHolder, stream);
    }
    else if (isList(objectData)) {
    	ObjectHolder listHolder = new ObjectHolder(objectData);
    	unmarshall_ipclist(listHolder, stream);
    }
    else {
    	// Any other object is read from a nested message buffer item. The item is consumed even
    	// when the object does not implement IIPCUnmarshall, and such an object is left as it was.
    	IIPCBufferInputStream subStream = stream.readMSGBufferItem();
	    if (m_debug) System.out.println("IPCInputMessage-Unmarshalling sub-object of length " + subStream.length() + " ...");
	    if (m_debug) System.out.println("                                            count  " + subStream.itemCount() + " ...");
	    // In the field case this replaces the descriptor in objHolder with the object. The field
	    // already refers to that same object, which unmarshallObjectHelper() fills in place and
	    // returns.
	    objHolder.m_object = unmarshallObjectHelper(objectData, subStream);
    }
    return;
  }
  
  /**
   * This method converts a IPC base type to a Java language type representation.
   *
   * @param ipcType  The IPC base type to convert to a Java language type.
   * @return The Java language type that parameter IPC type translates to.
   */
  private String toLangItemType(int ipcType) {
    // Because m_ipcToJavaType keeps only the last name put for each IPC type, the result is a
    // wrapper or array name. For example, the Int16 type gives "java.lang.Short", never "short" or
    // "char".
    String langType = "java.lang.Object"; // Default language type.
    String value = null;
    //
    value = (String)m_ipcToJavaType.get(new Integer (ipcType));
    if (value != null)
      langType = value;
    return langType;
  }
  
  /**
   * This method converts a Java type name to its IPC type for use in the
   * IPC message marshalling process.
   *
   * @param langType The Java type name to convert to a IPC type.
   * @return The IPC type identifier associated with the supplied Java type,
   *         or the object type if the Java type is not known.
   */
  private Integer toIPCItemType(String langType) {
    // Any name missing from JAVA_TO_IPC_TYPE, such as an application class, yields the message
    // buffer type.
    Integer javaObject = new Integer(IPCComMsgDType_MSGBuffer); // Default object type.
    Integer value = null;
    //
    value = (Integer)JAVA_TO_IPC_TYPE.get(langType);
    if (value != null)
      javaObject = value;
    return javaObject;
  }
  
  /**
   * The cached ObjectHolder and IIPCBufferInputStream classes form the handler signature used by
   * callUnmarshallHandler(). Every public unmarshall_ handler must declare exactly these parameter
   * types to be found.
   */
  private void initClassReferences() {
    try {
      m_marshallObjectClass = ObjectHolder.class;
      m_marshallIPCTypeClass = Integer.class;
      m_marshallIPCIDClass = Short.class;
      m_marshallOutStreamClass = IIPCBufferOutputStream.class;
      m_marshallInStreamClass = IIPCBufferInputStream.class;
      //
      // Reflect the reflector class.
      m_marshallFieldClass = Field.class;
    } catch (Exception cle) {
      if (m_debug) System.out.println("IPCInputMessage-Error creating class references: " + cle.getMessage());
    }
  }
}
