package com.galletro.ipccom;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.SelectorProvider;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
   <p>An internal worker thread that services blocking and non-blocking
   IO SocketChannel objects and feeds messages/errors to the endpoint
   using the IPCComEvent API.</p>
 */
public class IPCTcpWorker extends IPCComThread {
    /**
       <p>Facility name.</p>
     */
    private static final String FACILITY_NAME = "IPCTcpWorker";	      // the worker facility name

    /**
       <p>Instance count.</p>
     */
    private static int s_instanceID = 1;				      // next worker ID

    /**
       <p>Constants.</p>
     */
    private static final int  IPCMESSAGE_HEADER_SIZE = 6;	      // Size of the message header
    private static final short IPCMESSAGE_VERSION = 1;          // The current message version
    private static final int  IPCMESSAGE_READ_SIZE = 8192;	      // First body buffer; it grows as the body arrives

    /**
       <p>A reference to the parent EndPoint object.</p>
     */
    protected IPCTcpEndPoint m_parentEndpoint	= null;		// the parent endpoint

    /**
       <p>Indicates whether this IPCTcpWorker is running within a server process.</p>
     */
    protected boolean m_isServer		= true;			// indicates server/client operating mode

    /**
       <p>Indicates whether this worker has been started.</p>
     */
    protected boolean m_isStarted		= false;		// indicates if the worker is started

    /**
       <p>Selector that will be used to handle the incoming client connections.</p>
     */
    protected Selector m_selector		= null;		// the selector for incoming connect events

    /**
       <p>This object is waiting on client connections.</p>
     */
    protected ServerSocketChannel m_selectableChannel	= null;		// the selectable object

    /**
       <p>This object will be accepted for and will be fed into our selector.</p>
     */
    protected SocketChannel m_selectableClientChannel	= null;		// the selectable object

    /**
       <p>Hashtable that will hold all the current socket channel objects.</p>
     */
    protected Map m_socketChannelObjs		= new Hashtable();		// the socket channel objects

    /**
       <p>Port to listen on.</p>
     */
    protected int  m_serverPort 		= -1;		// server port number

    /**
       <p>Host to get connections.</p>
     */
    protected String m_serverHost 		= null;		// server host name

    /**
       <p>The number of keys to add to the selector for processing.</p>
     */
    protected int m_keysAdded			= 0;

    /**
       <p>Queue of write events per channel</p>
     */
    protected Map m_writeQ		= new Hashtable();

    /**
	<p>Constuctor.</p>

	<p>We pick our own name for this thread, based on our instance id.</p>
    */
    public IPCTcpWorker() {
	super (newThreadName());
    }

    /**
       <p>The main loop for the worker thread.</p>

       <p>For client operating mode we simply idle. For server operating 
       mode we set up a selector to handle to multiplexing of incoming 
       events.</p>
     */
    public void run() {
	    if(getLoggingLevel() >= 4)
		doLogMessage(getName(), 4, "Run()");

	    while(m_running) {
		    try{
			    // Wait up to 500 ms for an event
			    m_selector.select(500);

			    Iterator selectedKeys = m_selector.selectedKeys().iterator();
			    
			    while (selectedKeys.hasNext()){
				    // Get and remove the next selection key from our map
				    SelectionKey key = (SelectionKey) selectedKeys.next();
				    selectedKeys.remove();

				    if (false == key.isValid()){
					    if(getLoggingLevel() >= 5)
						    doLogMessage(getName(), 5, "Invalid key event occured for key: " + key.toString());
					    continue;
				    }   
				    
				    // Else check for and process all valid events that our channels may have received
				    if (m_isServer && key.isAcceptable()){
					    accept(key);
				    } else if (key.isReadable()){
					    read(key);
				    } else if (key.isWritable()) {
					    write(key);
				    }
			    }
		    }catch(Exception e){
			    if(3 >= getLoggingLevel())
				    doLogException(getName(), -1, 3, e);
		    }
		    catch(OutOfMemoryError oem) {
			oem.printStackTrace();
		    }
	    }
    }

    /**
       <p>Start the worker as a server.</p>

       <p>Bind the endpoint's address to a server socket and configure 
       async accept.</p>
       
       <p>Get ready to accept client connections on this server socket.</p>

       @param pEndpoint the parent endpoint.

       @exception IPCException thrown if error occurs.
     */
    public void startServer(IPCTcpEndPoint pEndpoint) throws IPCException {
      	    if(getLoggingLevel() >= 4)
	        doLogMessage(getName(), 4, "startServer(" + ", " + ((pEndpoint == null) ? "null" : pEndpoint.toString()) + ")");

	      m_parentEndpoint = pEndpoint;
	      m_isServer = true;

	      try{
		      // First open a selector and a server socket channel
		      m_selector = SelectorProvider.provider().openSelector();
		      m_selectableChannel = ServerSocketChannel.open();
		      
		      // Set the channel to be non-blocking
		      m_selectableChannel.configureBlocking(false);      

		      // Get the local host information 
		      InetAddress lh = InetAddress.getLocalHost();

		      // Bind this worker's endpoint address to the server socket associated
		      // with our server channel
		      InetSocketAddress isa = new InetSocketAddress(lh, pEndpoint.getServerPort());
		      m_selectableChannel.socket().bind(isa);

		      if(getLoggingLevel() >= 5)
			    doLogMessage(getName(), 5, "Started TCP Worker Server at address: " + isa.toString());

		      // Finally register for client connect events with our selector
		      m_selectableChannel.register(m_selector, SelectionKey.OP_ACCEPT);
	      }
	      catch (IOException  ioe){
		      if(2 >= getLoggingLevel())
			      doLogException(getName(), -1, 2, ioe);

		      throw new IPCException(-2L, 
					     FACILITY_NAME, 
					     ioe.getMessage());
	      }
    }

    /**
       <p>Start the worker as a client.</p>

       <p>This is how an accepted worker thread is configured to handle 
       async IO from the client.</p>

       @param pEndpoint the parent endpoint.
       @param pSock the socket to use for async IO.
       @param pSelector the selector to use.

       @exception IPCException thrown if error occurs.
     */
    public void startClient(IPCTcpEndPoint pEndpoint, SocketChannel pSock, Selector pSelector) throws IPCException {
      	    if(getLoggingLevel() >= 4)
	        doLogMessage(getName(), 4, "startClient(" + ", " + ((pEndpoint == null) ? "null" : pEndpoint.toString()) + ", " + ((pSock == null) ? "null" : pSock.toString()) + ", " + ((pSelector == null) ? "null" : pSelector.toString()) + ")");

	    m_parentEndpoint = pEndpoint;
	    m_isServer = false;
	    
	    try{
		m_selector = pSelector;
		    if(getLoggingLevel() >= 5)
			    doLogMessage(getName(), 5, "Started TCP Worker client with selector: " + ((pSelector == null) ? "null" : pSelector.toString()));
	    }
	    catch (Exception ioe){
		    if(2 >= getLoggingLevel())
			    doLogException(getName(), -1, 2, ioe);

		    throw new IPCException(-3L, 
					   FACILITY_NAME, 
					   ioe.getMessage());
	    }
    }

    /**
       <p>Initialize the worker as a client.</p>

       <p>This is how an internal client worker is initialized.</p>

       @param pEndpoint the parent endpoint.

       @exception IPCException thrown if error occurs.
     */
    public void initializeClient(IPCTcpEndPoint pEndpoint) throws IPCException {
    	    if(getLoggingLevel() >= 4)
	        doLogMessage(getName(), 4, "initializeClient(" + ", " + ((pEndpoint == null) ? "null" : pEndpoint.toString()) + ")");
	    
	    try{
		    m_parentEndpoint = pEndpoint;
		    m_isServer = false;	    
		    
		    // Open a selector that will be used to pump IO on this socket channel
		    m_selector = SelectorProvider.provider().openSelector();

		    if(getLoggingLevel() >= 5)
			    doLogMessage(getName(), 5, "Started TCP Worker client with selector: " + ((m_selector == null) ? "null" : m_selector.toString()));
	    }
	    catch (IOException ioe){
		    if(2 >= getLoggingLevel())
			    doLogException(getName(), -1, 2, ioe);

		    throw new IPCException(-2L, 
					   FACILITY_NAME, 
					   ioe.getMessage());	    }
    }


    /**
       <p>Start running our selectable channel server.</p>

       <p>We start this worker in its own thread.</p>
     */
    public void startWorker(){
      	    if(getLoggingLevel() >= 4)
	        doLogMessage(getName(), 4, "startWorker()");

        start();
    }

    /**
       <p>Shut down the worker.</p>
     */
    public void stopWorker(){
      	    if(getLoggingLevel() >= 4)
	        doLogMessage(getName(), 4, "stopWorker()");
    }

    /**
       <p>Pause the worker.</p>
     */
    public void pauseWorker(String pReason){
      	    if(getLoggingLevel() >= 4)
	        doLogMessage(getName(), 4, "pauseWorker(" + ((pReason == null) ? "null" : pReason)+ ")");
    }

    /**
       <p>Resume the worker.</p>
     */
    public void resumeWorker(){
      	    if(getLoggingLevel() >= 4)
	        doLogMessage(getName(), 4, "resumeWorker()");
    }

    /**
       <p>Abort all active connections on this worker.</p>
     */
    public void abortConnections(){
      	    if(getLoggingLevel() >= 4)
	        doLogMessage(getName(), 4, "abortConnections()");
    }

    /**
       <p>Abort a specified connection.</p>

       <p>This connection must be worked on by this worker.</p>

       <p>We terminate the supplied connection.</p>

       @param pConnectionUUID the connection UUID.
     */
    public void abortConnections(String pConnectionUUID){
      	    if(getLoggingLevel() >= 4)
	        doLogMessage(getName(), 4, "abortConnections(" + ((pConnectionUUID == null) ? "null" : pConnectionUUID)+ ")");
    }

    /**
       <p>List all connections this worker is managing.</p>

       <p>We return all the connection UUIDs.</p>

       <p>If no connections are under our management, we return null.</p>

       @return the list of connections, or null if none are managed.
     */
    public String[] listConnections(){
      	    if(getLoggingLevel() >= 4)
	        doLogMessage(getName(), 4, "listConnections()");

	// TODO: implement this

	return null;
    }

    /**
       <p>Get the active connections.</p>

       @return current active connections.
     */
    public int activeConnections(){
      	    if(getLoggingLevel() >= 4)
	        doLogMessage(getName(), 4, "activeConnections()");

	// TODO: implement this

	return 0;
    }


    /**
     * Return true if this Worker has been started.
     */
    public boolean isStarted() {
	return m_isStarted;
    }

    /**
     * Register a write event with our selector
     * 
     *  @param pSocket The socket on which we are going to write data
     */
    public void registerWrite( SocketChannel pSocket ) throws IPCException {
	if(getLoggingLevel() >= 4)
	    doLogMessage(getName(), 4, "registerWrite(" + ((pSocket == null) ? "null" : pSocket.toString()) + ")");

	try
	{
		pSocket.register(m_selector, SelectionKey.OP_WRITE);
		if(getLoggingLevel() >= 5)
			doLogMessage(getName(), 5, "Registered a write operation on channel: " + ((pSocket == null) ? "null" : pSocket.toString()));
	}
	catch (Exception e)
	{
		if(2 >= getLoggingLevel())
			doLogException(getName(), -1, 2, e);

		throw new IPCException(-100L,
				       FACILITY_NAME,
				       e.getMessage());
	}
    }

    /**
     * Adding a byte array packet for writing to the selector
     * We can expect to have multiple packets so we store thes in a queue and 
     * match them to a channel so we know which channel they're associated with
     * 
     * @param pSocket The channel this packet should be sent on
     * @param aPacket An array of bytes
     */
    public void addWriteMsg( SocketChannel pSocket, byte[] aPacket ) throws IPCException {
	if(getLoggingLevel() >= 4)
	    doLogMessage(getName(), 4, "registerWrite(" + ((pSocket == null) ? "null" : pSocket.toString()) + ", " + ((aPacket == null) ? "null" : aPacket.toString()) + ")");

	Integer hc = new Integer(pSocket.hashCode());
	LinkedList msgQ = null;

	synchronized( m_writeQ ) {
	    if( m_writeQ.containsKey(hc) ) {
		//Remove the list
		msgQ = (LinkedList) m_writeQ.remove(hc);
	    } else {
		//There was no list so create one
		msgQ = new LinkedList();
	    }

	    //Add the packet to the end of the list
	    msgQ.add(aPacket);
	   
	    //Add it back to the map
	    m_writeQ.put(hc, msgQ);
	}
	    
	if(getLoggingLevel() >= 5)
	    doLogMessage(getName(), 5, "Adding write msg: " + ((aPacket == null) ? "null" : aPacket.toString()) + " to queue: " + ((msgQ == null) ? "null" : msgQ.toString()));

	registerWrite(pSocket);

	if(getLoggingLevel() >= 5)
	    doLogMessage(getName(), 5, "Registered write operation to channel: " + ((pSocket == null) ? "null" : pSocket.toString()));
    }

    protected void finalize() throws Throwable {
	if(getLoggingLevel() >= 4)
	    doLogMessage(getName(), 4, "finalize()");

	super.finalize();
	
	// Clean up our internal variables
	m_selectableChannel.close();
	m_selector.close();
    }


    /**
     * Write a message directly to the channel
     * 
     * @param pSocket The channel on which to write the Data
     * @param aDataArray The byte array to send
     * 
     * @return The number of bytes sent
     * 
     * @exception IPCException - error writing message
     */
    protected int writeMessage( SocketChannel pSocket, byte[] aDataArray ) throws IPCException {
	if(getLoggingLevel() >= 4)
		doLogMessage(getName(), 4, "writeMessage(" + ((pSocket == null) ? "null" : pSocket.toString()) + ", " + ((aDataArray == null) ? "null" : aDataArray.toString()) + ")");

	int nbytes = 0;
	try
	{
		ByteBuffer buf = ByteBuffer.wrap(aDataArray);
		
		nbytes = pSocket.write(buf);
		if(getLoggingLevel() >= 5)
			doLogMessage(getName(), 5, "Completed writeMessage of : " + nbytes + " bytes on channel: " + ((pSocket == null) ? "null" : pSocket.toString()));
	
		return nbytes;
	}
	catch (IOException ioe)
	{
		if(2 >= getLoggingLevel())
			doLogException(getName(), -1, 2, ioe);

		throw new IPCException(-100L,
				       FACILITY_NAME,
				       ioe.getMessage());
	}
    }
    
    /**
     * Process the header data in preparation for dispatching of messages.
     */
    protected void dispatchMsg(SocketChannel channel, byte[] aMessage) throws IPCException {
	if(getLoggingLevel() >= 4)
	    doLogMessage(getName(), 4, "dispatchMsg(" + ((channel == null) ? "null" : channel.toString()) + ", " + ((aMessage == null) ? "null" : aMessage.toString()) + ")");
	
	IPCComInputMessage inMsg = new IPCComInputMessage();
	inMsg.fromByteArray(aMessage);
	
	int messageId = inMsg.messageID();
	String requestId = inMsg.messageNumber();
	
	if(getLoggingLevel() >= 5) {
	    doLogMessage(getName(), 5, "Dispatching message with id: " + messageId);
	    doLogMessage(getName(), 5, "The message's request id: " + requestId);
	    doLogMessage(getName(), 5, "The message's source id: " + inMsg.m_SrcID);
	    doLogMessage(getName(), 5, "The message's source id: " + inMsg.destinationID());
	}
	
	IPCComEvent event = createEvent(messageId, requestId, inMsg);
	
	// A connect event ties the sender id to this channel
	if (event.eventId() == 13)
	{
		m_parentEndpoint.storeSocketChannel(inMsg.m_SrcID, channel);
		if(getLoggingLevel() >= 5)
			doLogMessage(getName(), 5, "Storing socket channel: " + ((channel == null) ? "Improper TCP Client" : channel.toString()) + " with source id " + inMsg.senderID());
	}
	
	if(getLoggingLevel() >= 5)
		doLogMessage(getName(), 5, "Posting event: " + ((event == null) ? "Improper TCP Client" : event.toString()) + " to endpoint: " + ((m_parentEndpoint == null) ? "Improper TCP Client" : m_parentEndpoint.toString()));
	m_parentEndpoint.postEvent(event);
    }

    /**
       <p>Create an IPCComEvent from the incoming packet received and parsed.</p>

       @param eventId the event id.
       @param requestId the request id.
       @param in The message to dispatch

       @return The new IPCComEvent
     */
    protected IPCComEvent createEvent(int eventId, String requestId, IPCComInputMessage in) throws IPCException {
	if(getLoggingLevel() >= 4)
    	    doLogMessage(getName(), 4, "createEvent(" + eventId + ", " + (requestId==null ? "null" : requestId)+ ", " + ((in == null) ? "null" : in.toString()) + ")");
	
	// Determine the correct CLIENT event id
	int newEventId = 0;
	switch (eventId)
	{
		case 1:
			newEventId = 13;
			break;
		case 2:
			newEventId = 14;
			break;
		case 3:
			newEventId = 15;
			break;
		case 4:
			newEventId = 16;
			break;
		case 5:
			newEventId = 17;
			break;
		case 6:
			newEventId = 18;
			break;
		case 7:
			newEventId = 19;
			break;
		case 8:
			newEventId = 20;
			break;
		case 9:
			newEventId = 21;
			break;
		case 10:
			newEventId = 22;
			break;
			
		case 11:
			newEventId = 23;
			break;
		case 12:
			newEventId = 24;
			break;
		case 29:
			newEventId = 30;
			break;
		case 31:
			newEventId = 32;
			break;
		case 34:
			newEventId = 36;
			break;
		case 35:
			newEventId = 37;
			break;
			
		default:
			IPCException ex = new IPCException(-100L,
					FACILITY_NAME,
					"Improper event received");
			if (2 >= getLoggingLevel())
				doLogException(getName(), -1, 2, ex);
				
			throw ex;
	}
	if(getLoggingLevel() >= 5)
		doLogMessage(getName(), 5, "Created new event with id: " + newEventId + " from event id: " + eventId);
	    
	return new IPCComEvent(newEventId, m_parentEndpoint.threadUUID(), requestId, null, in);
    }
    
    /**
       <p>Accept an incoming client connection and add this socket to our selector.</p>
     */    
    private void accept(SelectionKey pKey) throws IPCException {
	    if(getLoggingLevel() >= 4)
    	        doLogMessage(getName(), 4, "accept(" + ((pKey == null) ? "null" : pKey.toString()) + ")");

            // Get the hosting channel
	    ServerSocketChannel serverSocketChannel = (ServerSocketChannel) pKey.channel();

	      // If done correctly we have a socket channel that's ready to rock 'roll and we have to add
	      // it to the selector for multiplexing
	    try{
	        SocketChannel socketChannel = serverSocketChannel.accept();
		socketChannel.configureBlocking(false);
		if(getLoggingLevel() >= 3)
			    doLogMessage(getName(), 3, "Accepted connection on server socket channel: " + ((serverSocketChannel == null) ? "null" : serverSocketChannel.toString()));
 
		if(getLoggingLevel() >= 5)
		    doLogMessage(getName(), 5, "Creating new socket channel: " + ((socketChannel == null) ? "null" : socketChannel.toString()));
		
		socketChannel.register(m_selector, SelectionKey.OP_READ);
		if(getLoggingLevel() >= 5)
		    doLogMessage(getName(), 5, "Registered read operation on socket channel: " + ((socketChannel == null) ? "null" : socketChannel.toString()));
	    }
	    catch (IOException ioe){
		    if(2 >= getLoggingLevel())
			    doLogException(getName(), -1, 2, ioe);

		    throw new IPCException(-2L, 
					   FACILITY_NAME, 
					   ioe.getMessage());
	    }
    }

    /**
     * Read some data (if available) from one of the channels, if it has all the data 
     * then send it to the endpoint.
     */
    private void read(SelectionKey pKey) throws IPCException {
	    if(getLoggingLevel() >= 4)
    	        doLogMessage(getName(), 4, "read(" + ((pKey == null) ? "null" : pKey.toString()) + ")");

	    // Get the hosting channel
	    SocketChannel socketChannel = (SocketChannel) pKey.channel();
	    ByteBuffer headerBuffer = ByteBuffer.allocate(IPCMESSAGE_HEADER_SIZE);
	    ByteBuffer messageBuffer = null;
	    int headerLength = -1;
	    int messageLength = -1;
	    int totalRead = 0;
	
	    try {
	        try {
			headerLength = socketChannel.read(headerBuffer);
			while (headerLength != -1 && headerBuffer.hasRemaining()) {
				int n = socketChannel.read(headerBuffer);
				headerLength = (n == -1) ? -1 : headerLength + n;
			}
			if (headerLength != -1) {
				messageLength = examineHeader(headerBuffer);
				if(messageLength > -1)
				{
					messageBuffer = ByteBuffer.allocate(Math.min(messageLength, IPCMESSAGE_READ_SIZE));
					while (totalRead != messageLength) {
						if (!messageBuffer.hasRemaining())
							messageBuffer = ByteBuffer.allocate((int) Math.min(messageLength, 2L * messageBuffer.capacity())).put(messageBuffer.flip());
						totalRead += socketChannel.read(messageBuffer);
						messageBuffer.position(totalRead);
					}
					if(getLoggingLevel() >= 3)
						doLogMessage(getName(), 3, "Read " + totalRead + " bytes from socket channel: " + ((socketChannel == null) ? "null" : socketChannel.toString()));
				}
			}
		
	        } catch (IOException e) {
		    pKey.cancel();

	        } finally {
		    if (totalRead != messageLength) {
			if (getLoggingLevel() >= 1 &&
			    2 >= getLoggingLevel())
				doLogError(getName(), -1, 1, "Read " + totalRead + " bytes from socket channel: " + ((socketChannel == null) ? "null" : socketChannel.toString()) + " but expected " + messageLength);
			
		        socketChannel.close();
		        notifyEndpointChannelClosed(socketChannel);
		        return;
		    }
		
		    if (headerLength == -1) {
			if (getLoggingLevel() >= 1)
			{
				doLogError(getName(), -1, 1, "Fatal error occured on socket channel: " + ((socketChannel == null) ? "null" : socketChannel.toString()));
				doLogError(getName(), -1, 1, "Closing socket and notifying endpoint: " + ((m_parentEndpoint == null) ? "null" : m_parentEndpoint.toString()));
			}
		    
		        socketChannel.close();
		        notifyEndpointChannelClosed(socketChannel);
		        return;
		    }
	        }
	    } catch (IOException ioe) {
		    if(2 >= getLoggingLevel())
			    doLogException(getName(), -1, 2, ioe);

		    throw new IPCException(-100L, 
					   FACILITY_NAME, 
					   ioe.getMessage());
	    }
	    
	    // if we have a message fragment, send it up
	    if (messageBuffer!=null) {
    		if(getLoggingLevel() >= 5)
   		    doLogMessage(getName(), 5, "Dispatching message buffer fread from socket channel: " + ((socketChannel == null) ? "null" : socketChannel.toString()));

		dispatchMsg(socketChannel, messageBuffer.array());
		return;
	    } else {
		   IPCException ipce = new IPCException(-100L, 
						FACILITY_NAME, 
						"Unable to read message buffer");
	    	   if(2 >= getLoggingLevel())
			    doLogException(getName(), -1, 2, ipce);
			
		throw ipce;
	    }
    }

    /**
     * Write some data (if available) and then clean up. If 
     * we have no more data to write then deregister the OP_WRITE 
     * event from this channel and register the OP_READ event again
     */
    private void write(SelectionKey pKey) throws IPCException {
	 if(getLoggingLevel() >= 4)
    	 	doLogMessage(getName(), 4, "write(" + ((pKey == null) ? "null" : pKey.toString()) + ")");
	
	// Get the hosting channel
	SocketChannel socketChannel = (SocketChannel) pKey.channel();

	try
	{
	    // Get the message (if there is one)
	    byte[] body =  getWriteMessage( socketChannel );
	    byte[] msg = addHeader(body);
	    if( (msg!=null) && (msg.length>0) )
	    {
	    
		 //Send the complete message
		ByteBuffer buf = ByteBuffer.wrap(msg);
		int nbytes = socketChannel.write(buf);
		while (buf.hasRemaining())
		    nbytes += socketChannel.write(buf);
	    	if(getLoggingLevel() >= 3)
 		    doLogMessage(getName(), 3, "Completed write of : " + nbytes + " bytes on socket channel: " + ((socketChannel == null) ? "null" : socketChannel.toString()));
         }
	 else  
	    	{
			//Known state
			IPCComUtils.logMsg( "IPCTcpWorker - got write event, but no data to write");
	    	}
	}
	catch (Exception ioe){
	    if(2 >= getLoggingLevel())
	    	doLogException(getName(), -1, 2, ioe);

	    throw new IPCException(-100L, 
					FACILITY_NAME, 
					ioe.getMessage());
	 }
	 finally {
	    try {
		if( numWriteMessages( socketChannel )==0 ) {
		    //No more write events so reregister a read event
		    socketChannel.register(m_selector, SelectionKey.OP_READ);
		    if(getLoggingLevel() >= 5)
		    	doLogMessage(getName(), 5, "Registered read operation on socket channel: " + ((socketChannel == null) ? "null" : socketChannel.toString()));
		} else {
		   if(getLoggingLevel() >= 5)
		   	doLogMessage(getName(), 5, "Multiple write events registered so we do not reqister a read event on socket channel: " + ((socketChannel == null) ? "null" : socketChannel.toString()));
		}
	    }
	    catch (Exception e){
	    	if(3 >= getLoggingLevel())
		    	doLogException(getName(), -1, 2, e);
	    }
	}
    }
    
    /**
     * Decode an ASCII buffer into a string.
     */
    private String decodeMsg( ByteBuffer buf ) throws IOException {
	if(getLoggingLevel() >= 4)
    	    doLogMessage(getName(), 4, "decodeMsg(" + ((buf == null) ? "null" : buf.toString()) + ")");

	buf.flip();
	Charset charset = Charset.forName("us-ascii");
	CharsetDecoder decoder = charset.newDecoder();
	CharBuffer charBuffer = decoder.decode(buf); // use CharBuffer.toString()
	return charBuffer.toString();
    }
    
    /**
     * Store a socket channel in the internal hashtable.
     */
    private void storeSocketChannel(String connectionUUID, SocketChannel channel) {
	    if(getLoggingLevel() >= 4)
    	        doLogMessage(getName(), 4, "storeSocketChannel(" + (connectionUUID==null ? "null" : connectionUUID)+ ", " + (channel==null ? "null" : channel.toString()) + ")");
	
	// add the channel object to the internal hash table
	m_socketChannelObjs.put(connectionUUID,channel);

    }
    
    /**
       <p>Return the next available thread name.</p>

       <p>We pick the next name on the list from our instance count.</p>

       <p>We increment the instance count after we have picked the next 
       thread name.</p>

       @return the next worker thread name. 
     */
    private static String newThreadName() {
        String name = "IPCTcpWorker - " + s_instanceID;

	incrementInstanceCount();

        return name;
    }

    /**
       <p>Increment the instance count, synchronized.</p>
     */
    private static void incrementInstanceCount() {
      synchronized(IPCTcpWorker.class) {
          s_instanceID++;
      }
    }
    
    /**
     * Post a message back to the endpoint (which in turn will post it to the 
     * session).
     */
    private void postMessage() {
        if(getLoggingLevel() >= 4)
    	    doLogMessage(getName(), 4, "postMessage()");
    }
    
    
    /**
      * Return an object from our queue of objects
      * 
      * @param pSocket The channel on which to write out the next chunk of data
      * 
      * @return Any byte array object or null if the queue is empty at present
      */
    private byte[] getWriteMessage( SocketChannel pSocket ) {
    	if(getLoggingLevel() >= 4)
	    	doLogMessage(getName(), 4, "getWriteMessage(" + ((pSocket == null) ? "null" : pSocket.toString()) + ")");

	Integer hc = new Integer(pSocket.hashCode());
	byte[] msg = null;
	
	synchronized( m_writeQ ) {
	    //Get the list of messages for the SocketChannel
	    LinkedList list = (LinkedList) m_writeQ.remove(hc);
	    
	    //Get the first packet and remove from the list
	    msg = (byte[]) list.removeFirst();
	    
	    if( list.isEmpty()==false ) 
		m_writeQ.put(hc, list);	//The list might be empty now so don't put it back
	}
	
	if(msg==null) {
		if(getLoggingLevel() >= 5)
			doLogMessage(getName(), 5, "Retrieved write event for socket channel: " + ((pSocket == null) ? "null" : pSocket.toString()));
	} else {
	    	if(getLoggingLevel() >= 5)
	    		doLogMessage(getName(), 5, "Nowrite events for socket channel: " + ((pSocket == null) ? "null" : pSocket.toString()));
	}

	return msg;
    }    
    
    /**
     * Return the number of write packets we are waiting on.
     * @param pSocket The socket you wish to query for pending write packets
     */
    private int numWriteMessages( SocketChannel pSocket ) {
    	if(getLoggingLevel() >= 4)
	    	doLogMessage(getName(), 4, "numWriteMessages(" + ((pSocket == null) ? "null" : pSocket.toString()) + ")");

	Integer hc = new Integer(pSocket.hashCode());
	int count=0;

	synchronized( m_writeQ ) {
	    //Get the list of messages for the SocketChannel
	    List list = (LinkedList) m_writeQ.get(hc);
	    if( list!=null)
		count = list.size();
	}
	
	if(getLoggingLevel() >= 5)
	    doLogMessage(getName(), 5, "Found " + count + " write events for socket channel: " + ((pSocket == null) ? "null" : pSocket.toString()));

	return count;
    }    
    
    /**
     * Add the header to the message to be sent. The message 
     * is prefixed by 2 bytes detailing the protocol version
     * and then 4 bytes telling us the packet size (excluding 
     * the header bytes).
     * 
     * @param body The message to add the protocol header in
     * @return The new byte packet with the header added
     */
    private byte[] addHeader(byte[] body) throws IOException {
	int bodyLen = body.length;
	ByteArrayOutputStream msgByteBuffer = new ByteArrayOutputStream();
	DataOutputStream msgBuffer = new DataOutputStream(msgByteBuffer);
	
	//Write the protocol
	msgBuffer.writeShort(IPCMESSAGE_VERSION);
	
	//Write the size
	msgBuffer.writeInt(bodyLen);
	
	//Write the body
	msgBuffer.write(body);
	return msgByteBuffer.toByteArray();
    }
    
    /**
     * Examine the header bytes and return the length of the
     * message body that follows.
     */
    private int examineHeader(ByteBuffer header) {
	//TODO: Protocol so need to read and verify version
	IPCComUtils.getNetShort(header.array(), 0);
	int length = IPCComUtils.getNetInt(header.array(), 2);
	return length;
	
    }
    
    /**
     * We have lost a connection to a client, so we need to notify our 
     * enpoint and tidy up this workers resources
     */
    private void notifyEndpointChannelClosed(SocketChannel socketChannel) throws IPCException {
	    if(getLoggingLevel() >= 4)
    	        doLogMessage(getName(), 4, "notifyEndpointChannelClosed(" + ((socketChannel == null) ? "null" : socketChannel.toString()) + ")");

	IPCComEvent event = new IPCComEvent( m_isServer ? 25 :
						       26,
					     m_parentEndpoint.threadUUID(), 
					     null, 
					     null, 
					     socketChannel );
	if(getLoggingLevel() >= 5)
	    doLogMessage(getName(), 5, "Posting client aborted connect message to endpoint: " + ((m_parentEndpoint == null) ? "null" : m_parentEndpoint.toString()));

	m_parentEndpoint.postEvent(event);
    }
    
    /**
       <p>Log a message to the configured logger.</p>

       <p>We use our parent's log method.</p>

       @param ipccomFacilityName  -- the facility name.
       @param ipccomErrorLevel    -- the error level.
       @param ipccomMessageDetail -- the message string.
     */
    protected void doLogMessage(String ipccomFacilityName, long ipccomErrorLevel, String ipccomMessageDetail) {
        if(null != m_parentEndpoint)
  	    m_parentEndpoint.doLogMessage(ipccomFacilityName, ipccomErrorLevel, ipccomMessageDetail);
    }

    /**
       <p>Log an error message to the configured logger.</p>

       <p>We use our parent's log method.</p>

       @param ipccomFacilityName  -- the facility name.
       @param ipccomErrorLevel    -- the error level.
       @param ipccomErrorDetail -- the error string.
     */
    protected void doLogError(String ipccomFacilityName, long ipccomErrorCode, long ipccomErrorLevel, String ipccomErrorDetail) {
        if(null != m_parentEndpoint)
  	    m_parentEndpoint.doLogError(ipccomFacilityName, ipccomErrorCode, ipccomErrorLevel, ipccomErrorDetail);
    }

    /**
       <p>Log an error message to the configured logger.</p>

       <p>We use our parent's log method.</p>

       @param ipccomFacilityName  -- the facility name.
       @param ipccomErrorLevel    -- the error level.
       @param ipccomException -- the exception.
     */
    protected void doLogException(String ipccomFacilityName, long ipccomErrorCode, long ipccomErrorLevel, Exception ipccomException) {
        if(null != m_parentEndpoint)
  	    m_parentEndpoint.doLogException(ipccomFacilityName, ipccomErrorCode, ipccomErrorLevel, ipccomException);
    }

    /**
       <p>Get the logging level.</p>

       <p>We use our parent's configuration to determine this value.</p>

       @return the log level, or 0 if no parent.
     */
    protected long getLoggingLevel() {
        long ll = 0L;

	if(m_parentEndpoint != null) {
  	  try {
	      ll = m_parentEndpoint.getLoggingLevel();
	  }
	  catch(Exception e){
	  }
	}

	return ll;
    }

}
