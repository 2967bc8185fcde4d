package com.galletro.ipccom;

/**
 ** Defines the IPCCom events that are raised to service
 ** incoming and outgoing IPCCom messages
 **
 **
 ** @see IIPCComEvent
 **
 */
public
class IPCComEvent implements IIPCComEvent {

    /**
     ** The internal Event Id value for a 'NULL Event'
     **/
    static public final int IPCEVENT_NULL = 0;

    /**
     ** The internal Event Id value for a 'Connect message sent'
     **/
    static public final int IPCEVENT_CONNECT                     = 1;

    /**
     ** The internal Event Id value for a 'Connect response message sent'
     **/
    static public final int IPCEVENT_CONN_RSP                    = 2;

    /**
     ** The internal Event Id value for a 'Disconnect message sent'
     **/
    static public final int IPCEVENT_DISCONNECT                  = 3;

    /**
     ** The internal Event Id value for a 'Disconnect response message sent'
     **/
    static public final int IPCEVENT_DISCON_RSP                  = 4;

    /**
     ** The internal Event Id value for a 'User Send message sent'
     **/
    static public final int IPCEVENT_SEND_MSG                    = 5;

    /**
     ** The internal Event Id value for a 'User Send response message sent'
     **/
    static public final int IPCEVENT_SEND_RSP                    = 6;

    /**
     ** The internal Event Id value for a 'User send fragment message sent'
     **/
    static public final int IPCEVENT_SEND_FRAG                   = 7;

    /**
     ** The internal Event Id value for a 'User send fragment response message sent'
     **/
    static public final int IPCEVENT_SEND_FRAG_RSP               = 8;

    /**
     ** The internal Event Id value for a 'Callback receive message sent'
     **/
    static public final int IPCEVENT_CALLBACK_MSG                = 9;    

    /**
     ** The internal Event Id value for a 'Callback receive response message sent'
     **/
    static public final int IPCEVENT_CALLBACK_RSP                = 10;    

    /**
     ** The internal Event Id value for a 'Callback receive fragment message sent'
     **/
    static public final int IPCEVENT_CALLBACK_FRAG               = 11;    

    /**
     ** The internal Event Id value for a 'Callback receive fragment response message sent'
     **/
    static public final int IPCEVENT_CALLBACK_FRAG_RSP           = 12;    

    /**
     ** The internal Event Id value for a 'Connect message received'
     **/
    static public final int IPCEVENT_CONNECT_RCVED               = 13;

    /**
     ** The internal Event Id value for a 'Connect response message received'
     **/
    static public final int IPCEVENT_CONN_RSP_RCVED              = 14;

    /**
     ** The internal Event Id value for a 'Disconnect message received'
     **/
    static public final int IPCEVENT_DISCONNECT_RCVED           = 15;

    /**
     ** The internal Event Id value for a 'Disconnect response message received'
     **/
    static public final int IPCEVENT_DISCON_RSP_RCVED            = 16;

    /**
     ** The internal Event Id value for a 'User send message received'
     **/
    static public final int IPCEVENT_SEND_MSG_RCVED              = 17;

    /**
     ** The internal Event Id value for a 'User send response message received'
     **/
    static public final int IPCEVENT_SEND_RSP_RCVED              = 18;

    /**
     ** The internal Event Id value for a 'User send fragment message received'
     **/
    static public final int IPCEVENT_SEND_FRAG_RCVED             = 19;

    /**
     ** The internal Event Id value for a 'User send fragment response message received'
     **/
    static public final int IPCEVENT_SEND_FRAG_RSP_RCVED         = 20;

    /**
     ** The internal Event Id value for a 'Callback receive message received'
     **/
    static public final int IPCEVENT_CALLBACK_MSG_RCVED          = 21;

    /**
     ** The internal Event Id value for a 'Callback response message received'
     **/
    static public final int IPCEVENT_CALLBACK_RSP_RCVED          = 22;

    /**
     ** The internal Event Id value for a 'Callback fragment receive message received'
     **/
    static public final int IPCEVENT_CALLBACK_FRAG_RCVED         = 23;

    /**
     ** The internal Event Id value for a 'Callback fragment response message received'
     **/
    static public final int IPCEVENT_CALLBACK_FRAG_RSP_RCVED     = 24;

    /**
     ** The internal Event Id value for a 'Connection closed by client'
     **/
    static public final int IPCEVENT_CLIENT_CLOSED_CONNECTION = 25;

    /**
     ** The internal Event Id value for a 'Connection closed by server'
     **/
    static public final int IPCEVENT_SERVER_CLOSED_CONNECTION = 26;

    /**
     ** The internal Event Id value for a 'Endpoint close message to be sent'
     **/
    static public final int IPCEVENT_CLOSE_MSG  = 27;

    /**
     ** The internal Event Id value for a 'Endpoint close message received'
     **/
    static public final int IPCEVENT_CLOSE_MSG_RCVED  = 28;

    /**
     ** The internal Event Id value for a 'server disconnect message sent'
     **/
    static public final int IPCEVENT_SERVER_DISCONNECT = 29;

    /**
     ** The internal Event Id value for a 'server disconnect message received'
     **/
    static public final int IPCEVENT_SERVER_DISCONNECT_RCVED = 30;

    /**
     ** The internal Event Id value for a 'server disconnect response message sent'
     **/
    static public final int IPCEVENT_SERVER_DISCON_RSP = 31;

    /**
     ** The internal Event Id value for a 'server disconnect response message received'
     **/
    static public final int IPCEVENT_SERVER_DISCON_RSP_RCVED = 32;

    /**
     ** The internal Event Id value for a 'Endpoint shutdown event'
     **/
    static public final int IPCEVENT_ENDPOINT_SHUTDOWN  = 33;

    /**
     ** The internal Event Id value for a 'client abort message sent'
     **/
    static public final int IPCEVENT_CLIENT_ABORT_MSG                    = 34;

    /**
     ** The internal Event Id value for a 'server abort message sent'
     **/
    static public final int IPCEVENT_SERVER_ABORT_MSG                    = 35;

    /**
     ** The internal Event Id value for a 'client abort message received'
     **/
    static public final int IPCEVENT_CLIENT_ABORT_RCVED                    = 36;

    /**
     ** The internal Event Id value for a 'server abort message received'
     **/
    static public final int IPCEVENT_SERVER_ABORT_RCVED                    = 37;


    /**
     ** The string representation of a 'NULL Event'
     **/
    static public final String IPCEVENT_NULL_STR            	 = "IPCEVENT_NULL";

    /**
     ** The string representation of a 'Connect Event'
     **/
    static public final String IPCEVENT_CONNECT_STR                 = "IPCEVENT_CONNECT";

    /**
     ** The string representation of a 'Connect Response Event'
     **/
    static public final String IPCEVENT_CONN_RSP_STR                = "IPCEVENT_CONN_RSP";

    /**
     ** The string representation of a 'Disconnect Event'
     **/
    static public final String IPCEVENT_DISCONNECT_STR              = "IPCEVENT_DISCONNECT";

    /**
     ** The string representation of a 'Disconnect Response Event'
     **/
    static public final String IPCEVENT_DISCON_RSP_STR              = "IPCEVENT_DISCON_RSP";

    /**
     ** The string representation of a 'Send Message Event'
     **/
    static public final String IPCEVENT_SEND_MSG_STR                = "IPCEVENT_SEND_MSG";

    /**
     ** The string representation of a 'Send Response Event'
     **/
    static public final String IPCEVENT_SEND_RSP_STR                = "IPCEVENT_SEND_RSP";

    /**
     ** The string representation of a 'Send Fragmented Message Event'
     **/
    static public final String IPCEVENT_SEND_FRAG_STR               = "IPCEVENT_SEND_FRAG";

    /**
     ** The string representation of a 'Send Fragment Response Event'
     **/
    static public final String IPCEVENT_SEND_FRAG_RSP_STR           = "IPCEVENT_SEND_FRAG_RSP";

    /**
     ** The string representation of a 'Receive Callback Message Event'
     **/
    static public final String IPCEVENT_CALLBACK_MSG_STR            = "IPCEVENT_CALLBACK_MSG";    

    /**
     ** The string representation of a 'Receive Callback Response Event'
     **/
    static public final String IPCEVENT_CALLBACK_RSP_STR            = "IPCEVENT_CALLBACK_RSP";    

    /**
     ** The string representation of a 'Receive Callback Fragment Event'
     **/
    static public final String IPCEVENT_CALLBACK_FRAG_STR           = "IPCEVENT_CALLBACK_FRAG";  

    /**
     ** The string representation of a 'Receive Callback Fragment Response Event'
     **/
    static public final String IPCEVENT_CALLBACK_FRAG_RSP_STR       = "IPCEVENT_CALLBACK_FRAG_RSP";  

    /**
     ** The string representation of a 'Connect Message Received Event'
     **/
    static public final String IPCEVENT_CONNECT_RCVED_STR           = "IPCEVENT_CONNECT_RCVED";

    /**
     ** The string representation of a 'Connect Response Received Event'
     **/
    static public final String IPCEVENT_CONN_RSP_RCVED_STR          = "IPCEVENT_CONN_RSP_RCVED";

    /**
     ** The string representation of a 'Disconnect Message Received Event'
     **/
    static public final String IPCEVENT_DISCONNECT_RCVED_STR        = "IPCEVENT_DISCONNECT_RCVED";

    /**
     ** The string representation of a 'Disconnect Response Received Event'
     **/
    static public final String IPCEVENT_DISCON_RSP_RCVED_STR        = "IPCEVENT_DISCON_RSP_RCVED";

    /**
     ** The string representation of a 'Send Message Received Event'
     **/
    static public final String IPCEVENT_SEND_MSG_RCVED_STR          = "IPCEVENT_SEND_MSG_RCVED";

    /**
     ** The string representation of a 'Send Response Received Event'
     **/
    static public final String IPCEVENT_SEND_RSP_RCVED_STR          = "IPCEVENT_SEND_RSP_RCVED";

    /**
     ** The string representation of a 'Send Fragmented Message Received Event'
     **/
    static public final String IPCEVENT_SEND_FRAG_RCVED_STR         = "IPCEVENT_SEND_FRAG_RCVED";

    /**
     ** The string representation of a 'Send Response Fragment Received Event'
     **/
    static public final String IPCEVENT_SEND_FRAG_RSP_RCVED_STR     = "IPCEVENT_SEND_FRAG_RSP_RCVED";

    /**
     ** The string representation of a 'Receive Callback Message Received Event'
     **/
    static public final String IPCEVENT_CALLBACK_MSG_RCVED_STR      = "IPCEVENT_CALLBACK_MSG_RCVED";    

    /**
     ** The string representation of a 'Receive Callback Response Received Event'
     **/
    static public final String IPCEVENT_CALLBACK_RSP_RCVED_STR      = "IPCEVENT_CALLBACK_RSP_RCVED";    

    /**
     ** The string representation of a 'Receive Callback Fragment Received Event'
     **/
    static public final String IPCEVENT_CALLBACK_FRAG_RCVED_STR     = "IPCEVENT_CALLBACK_FRAG_RCVED";  

    /**
     ** The string representation of a 'Receive Callback Fragment Response Received Event'
     **/
    static public final String IPCEVENT_CALLBACK_FRAG_RSP_RCVD_STR  = "IPCEVENT_CALLBACK_FRAG_RSP_RCVED";  

    /**
     ** The string representation of a 'Connection Aborted by Client Event'
     **/
    static public final String IPCEVENT_CLIENT_CLOSED_CONN_STR      = "IPCEVENT_CLIENT_ABORTED_CONNECTION";

    /**
     ** The string representation of a 'Connection Aborted by Server Event'
     **/
    static public final String IPCEVENT_SERVER_CLOSED_CONN_STR      = "IPCEVENT_SERVER_ABORTED_CONNECTION";

    /**
     ** The string representation of a 'Endpoint Close Message to be sent'
     **/
    static public final String IPCEVENT_CLOSE_MSG_STR      = "IPCEVENT_CLOSED_MSG";

    /**
     ** The string representation of a 'Endpoint close message received'
     **/
    static public final String IPCEVENT_CLOSE_MSG_RCVED_STR      = "IPCEVENT_CLOSED_MSG_RCVED";

    /**
     ** The string representation of a 'server disconnect message' sent
     **/
    static public final String IPCEVENT_SERVER_DISCONNECT_STR      = "IPCEVENT_SERVER_DISCONNECT";

    /**
     ** The string representation of a 'server disconnect message' received
     **/
    static public final String IPCEVENT_SERVER_DISCONNECT_RCVD_STR      = "IPCEVENT_SERVER_DISCONNECT_RCVED";

    /**
     ** The string representation of a 'server disconnect response message' sent
     **/
    static public final String IPCEVENT_SERVER_DISCON_RSP_STR      = "IPCEVENT_SERVER_DISCON_RSP";

    /**
     ** The string representation of a 'server disconnect response message' received
     **/
    static public final String IPCEVENT_SERVER_DISCON_RSP_RCVD_STR      = "IPCEVENT_SERVER_DISCON_RSP_RCVED";

    /**
     ** The string representation of a 'Endpoint Shutdown' event
     **/
    static public final String IPCEVENT_ENDPOINT_SHUTDOWN_STR   = "IPCEVENT_ENDPOINT_SHUTDOWN";

    /**
     ** The string representation of a 'InitiateClientAbort' event
     **/
    static public final String IPCEVENT_CLIENT_ABORT_MSG_STR   = "IPCEVENT_CLIENT_ABORT_MSG";

    /**
     ** The string representation of a 'InitiateServerAbort' event
     **/
    static public final String IPCEVENT_SERVER_ABORT_MSG_STR   = "IPCEVENT_SERVER_ABORT_MSG";

    /**
     ** The string representation of a 'ClientAbort' event
     **/
    static public final String IPCEVENT_CLIENT_ABORT_RCVED_STR   = "IPCEVENT_CLIENT_ABORT_RCVED";

    /**
     ** The string representation of a 'ServerAbort' event
     **/
    static public final String IPCEVENT_SERVER_ABORT_RCVED_STR   = "IPCEVENT_SERVER_ABORT_RCVED";
    

    /**
     **
     ** A constructor for use when the event is instantiated
     **
     ** @param iEventId An int value specifying the event type ID
     ** @param requestId A String value representing a client generated request ID
     ** @param sEventTarget A String value specifying the event's intended target
     ** @param peerObj The IPCComPeer object originating the event
     ** @param oEventData The data object associated with the event
     ** 
     */
    public IPCComEvent(int iEventId, String requestId, String sEventTarget, IPCComPeer peerObj, Object oEventData) {
        // The references are stored as given and no argument is checked. Any of the strings, the
        // peer or the data may be null. The id is not checked against the IPCEVENT_ constants
        // either, so an unlisted id only surfaces later as "Unknown Event" from getEventName.
        m_iEventId      = iEventId;
        m_requestId     = requestId;
        m_sEventTarget  = sEventTarget;
        m_peerObject    = peerObj;
        m_oEventData    = oEventData;
    }

    /**
     **
     ** A constructor for use when the event attributes are added after
     ** instantiation.
     ** 
     */
    public IPCComEvent() { }


    /**
     ** IPCComEvent destructor
     ** 
     ** @exception java.lang.Throwable
     */
    protected 
    void finalize() throws Throwable {
        // Releases the data, request id and target references before the superclass finalizer
        // runs; the peer reference and the id are left as they are. The garbage collector runs
        // finalize at most once and at its own discretion, so nothing may rely on when, or
        // whether, this happens.
        m_oEventData    = null;
        m_requestId     = null;
        m_sEventTarget  = null;
        super.finalize();
    }



    /**
     * Returns the raw id. For an event built with the no-argument constructor this stays
     * IPCEVENT_NULL (0) unless a subclass assigns m_iEventId.
     */
    public int 
    eventId() {
        return m_iEventId;
    }

    /**
     * Returns the data reference itself, not a copy, so a change made through it is seen by every
     * holder of this event. It is null when no data was given.
     */
    public 
    Object eventData() {
        return m_oEventData;
	}

    /**
     * The peer that raised the event. It is null after the no-argument constructor or when null
     * was passed in.
     */
    public 
    IPCComPeer eventPeerObject() {
        return m_peerObject;
    }

	/**
	 * The target as passed to the constructor, or null if none was given.
	 */
	public 
    String eventTarget() {
		return m_sEventTarget;
	}

    /**
     * The client-generated request id, unchanged. It is null when the event was built without one.
     */
    public
    String eventRequestId() {
        return m_requestId;
    }

    
	/**
	 * True exactly when the data reference is non-null. An empty string or an empty collection
	 * still counts as data.
	 */
	public 
    boolean hasData() {
		if (m_oEventData == null)
			return false;
		return true;
	}


    /**
     ** Determine the value of the "was action received" flag.
     ** 
     ** @return boolean value true if action was received; false otherwise
     */
    public
    boolean wasReceived() {
        // The flag defaults to true, so every event reports "received" until setReceived(false) is
        // called. It is kept apart from the event id and does not follow from whether the id is
        // one of the _RCVED constants.
        return m_wasReceived;
    }

    
    /**
     ** Set the value of the "was action received" flag.
     ** 
     ** @param boolean value to set the "was received" flag to
     */
    public
    void setReceived(boolean received) {
        // Only the flag changes; the event id is not adjusted to match it.
        this.m_wasReceived = received;
    }



    /**
     ** Translates an event ID into a user-readable string.
     **
     ** @param eventID An int with the event ID value to translate
     ** 
     ** @return a String value with the name of the event
     ** 
     */
    public static
    String getEventName(int eventId) {

        // This name is returned for any id that has no case below, negative ids included. The
        // method therefore never returns null.
        String eventName = "Unknown Event";

        // Every case label must be a distinct compile-time constant. Giving two IPCEVENT_ ids the
        // same value would stop this switch from compiling, so new ids must stay unique.
        switch(eventId){
            // IPCEVENT_NULL (0) has its own case. An event whose id was never set therefore prints
            // as "IPCEVENT_NULL", not as "Unknown Event".
            case IPCEVENT_NULL:
                eventName = IPCEVENT_NULL_STR;
                break;
            case IPCEVENT_CONNECT:
                eventName = IPCEVENT_CONNECT_STR;
                break;
            case IPCEVENT_CONN_RSP:
                eventName = IPCEVENT_CONN_RSP_STR;
                break;
            case IPCEVENT_DISCONNECT:
                eventName = IPCEVENT_DISCONNECT_STR;
                break;
            case IPCEVENT_DISCON_RSP:
                eventName = IPCEVENT_DISCON_RSP_STR;
                break;
            case IPCEVENT_SEND_MSG:
                eventName = IPCEVENT_SEND_MSG_STR;
                break;
            case IPCEVENT_SEND_RSP:
                eventName = IPCEVENT_SEND_RSP_STR;
                break;
            case IPCEVENT_SEND_FRAG:
                eventName = IPCEVENT_SEND_FRAG_STR;
                break;
            case IPCEVENT_SEND_FRAG_RSP:
                eventName = IPCEVENT_SEND_FRAG_RSP_STR;
                break;
            case IPCEVENT_CALLBACK_MSG:
                eventName = IPCEVENT_CALLBACK_MSG_STR;
                break;
            case IPCEVENT_CALLBACK_RSP:
                eventName = IPCEVENT_CALLBACK_RSP_STR;
                break;
            case IPCEVENT_CALLBACK_FRAG:
                eventName = IPCEVENT_CALLBACK_FRAG_STR;
                break;
            case IPCEVENT_CALLBACK_FRAG_RSP:
                eventName = IPCEVENT_CALLBACK_FRAG_RSP_STR;
                break;
            case IPCEVENT_CONNECT_RCVED:
                eventName = IPCEVENT_CONNECT_RCVED_STR;
                break;
            case IPCEVENT_CONN_RSP_RCVED:
                eventName = IPCEVENT_CONN_RSP_RCVED_STR;
                break;
            case IPCEVENT_DISCONNECT_RCVED:
                eventName = IPCEVENT_DISCONNECT_RCVED_STR;
                break;
            case IPCEVENT_DISCON_RSP_RCVED:
                eventName = IPCEVENT_DISCON_RSP_RCVED_STR;
                break;
            case IPCEVENT_SEND_MSG_RCVED:
                eventName = IPCEVENT_SEND_MSG_RCVED_STR;
                break;
            case IPCEVENT_SEND_RSP_RCVED:
                eventName = IPCEVENT_SEND_RSP_RCVED_STR;
                break;
            case IPCEVENT_SEND_FRAG_RCVED:
                eventName = IPCEVENT_SEND_FRAG_RCVED_STR;
                break;
            case IPCEVENT_SEND_FRAG_RSP_RCVED:
                eventName = IPCEVENT_SEND_FRAG_RSP_RCVED_STR;
                break;
            case IPCEVENT_CALLBACK_MSG_RCVED:
                eventName = IPCEVENT_CALLBACK_MSG_RCVED_STR;
                break;
            case IPCEVENT_CALLBACK_RSP_RCVED:
                eventName = IPCEVENT_CALLBACK_RSP_RCVED_STR;
                break;
            case IPCEVENT_CALLBACK_FRAG_RCVED:
                eventName = IPCEVENT_CALLBACK_FRAG_RCVED_STR;
                break;
            case IPCEVENT_CALLBACK_FRAG_RSP_RCVED:
                eventName = IPCEVENT_CALLBACK_FRAG_RSP_RCVD_STR;
                break;
            // The names for 25 and 26 say "ABORTED_CONNECTION" while the constants say "CLOSED".
            // Callers must match on the id, not rebuild a constant's name from the returned
            // string.
            case IPCEVENT_CLIENT_CLOSED_CONNECTION:
                eventName = IPCEVENT_CLIENT_CLOSED_CONN_STR;
                break;
            case IPCEVENT_SERVER_CLOSED_CONNECTION:
                eventName = IPCEVENT_SERVER_CLOSED_CONN_STR;
                break;
            // Here too the string differs from the constant: 27 maps to "IPCEVENT_CLOSED_MSG" and
            // 28 to "IPCEVENT_CLOSED_MSG_RCVED".
            case IPCEVENT_CLOSE_MSG:
                eventName = IPCEVENT_CLOSE_MSG_STR;
                break;
            case IPCEVENT_CLOSE_MSG_RCVED:
                eventName = IPCEVENT_CLOSE_MSG_RCVED_STR;
                break;
            case IPCEVENT_SERVER_DISCONNECT:
                eventName = IPCEVENT_SERVER_DISCONNECT_STR; 
                break;
            case IPCEVENT_SERVER_DISCONNECT_RCVED:
                eventName = IPCEVENT_SERVER_DISCONNECT_RCVD_STR;
                break;
            case IPCEVENT_SERVER_DISCON_RSP:
                eventName = IPCEVENT_SERVER_DISCON_RSP_STR;
                break;
            case IPCEVENT_SERVER_DISCON_RSP_RCVED:
                eventName = IPCEVENT_SERVER_DISCON_RSP_RCVD_STR;
                break;
            case IPCEVENT_ENDPOINT_SHUTDOWN:
                eventName = IPCEVENT_ENDPOINT_SHUTDOWN_STR;
                break;
            // No assignment here, so the initial "Unknown Event" is kept.
            default:
                break;
        }
    
        return eventName;
    }


    // ----------------------------------- protected attributes -------------------------------------

    /**
     ** An int value containing the event's ID value
     */
    protected int m_iEventId = IPCEVENT_NULL;

    /**
     ** A String value containing the target object ID (request self)
     */
    protected String m_sEventTarget = null;

    /**
     ** An Object value containing the event data
     */
    protected Object m_oEventData = null;

    /**
     ** An IPCComPeer object reference that originates the event
     */
    protected IPCComPeer m_peerObject = null;

    /**
     ** The client generated request ID
     */
    protected String m_requestId = null;

    /**
     **
     ** A flag that indicates whether the message that caused this
     ** event was received or not.
     **
     */
    protected boolean m_wasReceived = true;

}
