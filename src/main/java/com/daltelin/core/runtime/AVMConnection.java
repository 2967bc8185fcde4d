package com.daltelin.core.runtime;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.util.SafeRunnable;

/**
 * Frames commands to the AVM, matches replies to them by request id on a reader thread, and queues
 * new commands while a command that expects a response is outstanding.
 */
public class AVMConnection implements IAVMConnection {

	/**
	 * Changed only under the requestMap lock in sendCommandToOutput; the first id is 1.
	 */
	private int requestCounter = 0;

	/**
	 * Commands written but not yet answered, keyed by request id.
	 */
	private Map<Long,ProgressCommand> requestMap = Collections.synchronizedMap(new HashMap<Long,ProgressCommand>());
	/**
	 * Commands held back by shouldQueue(); high-priority ones go to the front.
	 */
	private List<ProgressCommand> requestQueue = Collections.synchronizedList(new ArrayList<ProgressCommand>());
	
	/**
	 * Volatile so the reader thread sees a dispose from another thread.
	 */
	private volatile boolean disposed;
	
	private IClientConnection clientConnection;
	
	private List<IAVMConnectionListener> connectionListeners;
	
	/**
	 * @param clientConnection
	 */
	public AVMConnection(IClientConnection clientConnection) {
		
		this.clientConnection = clientConnection;
		this.connectionListeners = Collections
				.synchronizedList(new ArrayList<IAVMConnectionListener>()); 
	}
	
	/**
	 * @see com.daltelin.core.runtime.IAVMConnection#isConnected()
	 */
	public boolean isConnected() {
		if(!isDisposed() && clientConnection != null)
			return clientConnection.isConnected();
		return false;
	}
	
	/**
	 * Reads the next message from the client connection's input stream.
	 * 
	 * @return The next packet found in the input stream, or null at end of stream.
	 * @throws MalformedMessageException 
	 * @throws IOException 
	 */
	protected ProgressReply readIncomingMessage() throws MalformedMessageException, IOException {
		
		String returnValue = "";
		int id = 0;
		
		// Careful of socket and buffered streams not returning the number of bytes you expect from a read!!!
		
		final int MSGSIZE = 6;
		final byte MSG_BEGIN = (byte)0xFE;	
		final byte MSG_ID_DELIMITER = (byte)0xFD;
		final byte MSG_END = (byte)0xFA;
		
		final int HEADERSIZE = 5;
		
		byte [] messageHeader = new byte[MSGSIZE];
		byte [] packetHeader = new byte[HEADERSIZE];
		byte [] packetData = null;
		byte [] packetTrailer = new byte[1];
		byte [] messageTrailer = new byte[1];
		
		// messageHeader is expected to contain:
		// MSG_BEGIN,
		// 4 bytes which are the id,
		// MSG_ID_DELIMITER
		
		final byte PACKET_BEGIN = (byte)0xFC;
		final byte PACKET_END = (byte)0xFB;
		
		// Number of empty reads tolerated before giving up on the packet data.
		final int MAXTRIES = 3;
		
		InputStream socketReader = this.clientConnection.getInputStream();
		
		// readNBytes blocks until MSGSIZE bytes arrive or the stream ends, so 0 means the stream
		// closed between messages; a partial header is malformed.
		int count = socketReader.readNBytes(messageHeader, 0, MSGSIZE);
		
		if(count==0)			
			return null;
		
		if(count != MSGSIZE)
			throw new MalformedMessageException("Invalid message header size. Expected " + MSGSIZE + " received " + count);
		
		if ((messageHeader[0] != MSG_BEGIN) || (messageHeader[5] != MSG_ID_DELIMITER))
			throw new MalformedMessageException("Invalid message header");
		
		// The id arrives least significant byte first, so bytes are passed in reverse; 01 00 00 00
		// gives id 1.
		id = bytesToInt(messageHeader[4], messageHeader[3], messageHeader[2], messageHeader[1]);
		
		// Now read headerSize bytes into the buffer and verify below
		count = socketReader.readNBytes(packetHeader, 0, HEADERSIZE);
		
		if (count != HEADERSIZE)
			throw new MalformedMessageException("Invalid packet header size");
		
		if (packetHeader[0] != PACKET_BEGIN)
			throw new MalformedMessageException("Invalid PACKET_BEGIN");
		
		// Same byte order as the id; a set top bit makes this negative, which the else branch
		// rejects.
		int packetDataLength = bytesToInt(packetHeader[4], packetHeader[3], packetHeader[2], packetHeader[1]);
	
		if (packetDataLength > 0) {
			
			// The buffer grows with the data actually received rather than
			// being sized up front from the declared length.
			byte[] chunk = new byte[Math.min(packetDataLength, 8192)];
			ByteArrayOutputStream packetBuffer = new ByteArrayOutputStream(chunk.length);
			
			int tries = 0;
			int totalBytesRead = 0;
			int bytesRead = 0;
			
			// Stops at end of stream, at the declared length, or after MAXTRIES zero-length reads.
			while (tries < MAXTRIES && totalBytesRead < packetDataLength) {
				
				bytesRead = socketReader.read(chunk, 0, Math.min(chunk.length, packetDataLength - totalBytesRead));
				
				if (bytesRead < 0)
					break;
				
				if (bytesRead == 0)
					tries++;
				
				packetBuffer.write(chunk, 0, bytesRead);
				totalBytesRead += bytesRead;
			}
			
			if (totalBytesRead != packetDataLength)
				throw new MalformedMessageException("Only read " + totalBytesRead + " bytes.  Expected " + packetDataLength);
			
			packetData = packetBuffer.toByteArray();
		}
		else if (packetDataLength != 0)
			throw new MalformedMessageException("Invalid packet data length");
		else
			packetData = new byte[0];
		
		// At end of stream read() returns -1 and the byte stays 0, which fails the PACKET_END
		// check.
		count = socketReader.read(packetTrailer);

		if (packetTrailer[0] != PACKET_END)
			throw new MalformedMessageException("Invalid PACKET_END: " + String.valueOf(packetTrailer[0]));
		
		count = socketReader.read(messageTrailer);
		
		if (messageTrailer[0] !=  MSG_END)
			throw new MalformedMessageException("Invalid MSG_END");
		
		// return the result string
		returnValue = new String(packetData, "UTF-8").trim();

		return new ProgressReply(id, returnValue);
	}

	/**
	 * Convert byte b to unsigned integer
	 * 
	 * @param b Byte to convert
	 * @return Unsigned int value
	 */
	private int byteToInt(byte b) {
        // Masking gives 0..255 instead of a sign-extended negative value.
        return b & 0xFF;		/* see java language reference section 5.1.2, 
								   8-bit numeric promotion */
	}
	
	/**
	 * Convert 4 bytes to 32bit integer
	 *  
	 * @param b1 MSB
	 * @param b2 
	 * @param b3 
	 * @param b4 LSB
	 * @return int 
	 */
	private int bytesToInt(byte b1, byte b2, byte b3, byte b4)
	{
		// b1 is most significant; callers pass wire bytes in reverse because the wire order is
		// little-endian.
		return (byteToInt(b1) << 24) +
		       (byteToInt(b2) << 16) +
		       (byteToInt(b3) << 8) +
		        byteToInt(b4);
	}

	/**
	 * Convert an integer to byte array used by package protocol.
	 * 
	 * @return Byte array of integer
	 */
	private static byte[] intToDWord(int value) {

		byte[] dword = new byte[4];

		// Least significant byte first, matching the read side; 258 becomes 02 01 00 00.
		dword[3] = (byte) ((value >> 24) & 0xff);
		dword[2] = (byte) ((value >> 16) & 0xff);
		dword[1] = (byte) ((value >> 8) & 0xff);
		dword[0] = (byte) (value & 0xff);

		return dword;
	}
	
	/**
	 * Convert a long to byte array used by package protocol.
	 * 
	 * @param value Long value
	 * @return Byte array of long
	 */
	private static byte[] longToDWord(long value) {

		byte[] dword = new byte[4];

		// Only the low 32 bits of the id are sent.
		dword[3] = (byte) ((value >> 24) & 0xff);
		dword[2] = (byte) ((value >> 16) & 0xff);
		dword[1] = (byte) ((value >> 8) & 0xff);
		dword[0] = (byte) (value & 0xff);

		return dword;
	}
	
	/**
	 * Get a byte array to be sent to AVM
	 * 
	 * @param cmd Outbound progress command
	 */
	private byte[] getMessageBytes(ProgressCommand cmd) {
		
		byte[] cmdBytes = cmd.getBytes();
		
		final byte MSG_BEGIN = (byte)0xFE;
		final byte MSG_ID_DELIMITER = (byte)0xFD;
		final byte MSG_END = (byte)0xFA;
		
		final byte PACKET_BEGIN = (byte)0xFC;
		final byte PACKET_END = (byte)0xFB;
		
		// Overhead is 13 bytes: begin, 4-byte id, delimiter, packet begin plus 4-byte length,
		// packet end, message end. A 10-byte command gives 23 bytes.
		int commandSize = 1 + 4 + 1 + 5 + cmdBytes.length + 1 + 1;
		byte[] byteMsg = new byte[commandSize];
		
		ByteBuffer msg = ByteBuffer.wrap(byteMsg);
		
		// Id must be present in a request
		msg.put(MSG_BEGIN);
		
		byte[] msgId = longToDWord(cmd.getRequestId());
		byte[] msgLength = intToDWord(cmdBytes.length);
		
		msg.put(msgId);
		
		msg.put(MSG_ID_DELIMITER);
		
		msg.put(PACKET_BEGIN);
		
		msg.put(msgLength);
		
		// Start of Data
		msg.put(cmdBytes);
		// End of Data
		
		msg.put(PACKET_END);
		msg.put(MSG_END);
		
		
		return byteMsg;
		
	}	
	
	/**
	 * Each high-priority command is inserted at index 0, so several of them run newest first.
	 */
	private void queueRequest(ProgressCommand cmd){
		synchronized(requestQueue){
			if(cmd.getHighPriority()) // For system executed commands
				requestQueue.add(0, cmd);
			else
				requestQueue.add(cmd);			
		}
	}
	
	/**
	 * Sends at most one queued command per reply. The lock is released before sendCommand, which
	 * may queue the command again.
	 */
	private void performDelayedCommands(){
		ProgressCommand cmd = null;
		
		synchronized(requestQueue){
			if(requestQueue.size() > 0){
				cmd = requestQueue.get(0);
				requestQueue.remove(0);
			}
		}
		if(cmd!=null)
			sendCommand(cmd);
	}
	
	/**
	 * @see com.daltelin.core.runtime.IAVMConnection#sendCommand(com.daltelin.core.runtime.ProgressCommand)
	 */
	public void sendCommand(ProgressCommand cmd) {

		// If the connection is disposed or closed then we don't want a reference to the
		// client connection since attempts to call methods on a disposed or closed connection
		// will throw exceptions.
		if(disposed || !this.clientConnection.isConnected()){
			// A command that will not be sent still gets a status and a notify, so waiters do not
			// block forever.
			synchronized(cmd){
				cmd.setCompletionStatus(3);
				cmd.notifyAll();
			}
			return;
		}
		
	    /*set the completion status of the command so the client can know when things have happened*/
		synchronized(this.requestMap) {
			
			//TODO Add support for multiple synchronous requests from the client
			if(this.shouldQueue()) {	
				queueRequest(cmd);	
				return;
			}
		}
		
		synchronized(cmd){
			// dispose() may already have marked this command 3 while it sat in the queue; just
			// wake its waiters.
			if(cmd.getCompletionStatus() == 3){
				cmd.notifyAll();
				return;
			}
			
			// @TODO - refactor out this call to the OECommonServicesPlugin.
			String commandScope = cmd.getScope();
			// The command's scope must resolve to a known context before it is sent;
			// otherwise the command is aborted.
			ICommandScope scope = OECommonServicesPlugin.getDefault().getRuntimeManager()
				.getCommandScope(commandScope);
			// An unknown scope gets the same status as a closed connection.
			if(scope == null){
				cmd.setCompletionStatus(3);
				cmd.notifyAll();
				return;
			}
		}
		
		try {
			
			OutputStream socketWriter = this.clientConnection.getOutputStream(); 
			
			// Holding the requestMap lock across id assignment, map insert and write keeps ids in
			// order. The reader also locks requestMap, so it cannot look up the id before it is
			// stored.
			synchronized (this.requestMap) {
				sendCommandToOutput(cmd, socketWriter);
			}
		} catch (Exception e) {
			//TODO: this is bad, need to handle and log this exception correctly
			synchronized(cmd){
				cmd.setCompletionStatus(2);
				cmd.notifyAll();
			}
			CorePdtUtil.console("Received an error occurred sending data to the OpenEdge AVM.  Please restart the OpenEdge AVM.");
			// Any write failure ends the whole connection and fails all pending commands.
			dispose();
		}
	}


	/**
	 * Sends the given command to the given outputstream.
	 * <p>
	 * This method assumes that the given outputstream is ready to received the command,
	 * and the lock on {@link #requestMap} is already held.
	 * 
	 * @param cmd
	 * @param outputStream
	 * @throws IOException
	 */
	private void sendCommandToOutput(ProgressCommand cmd, OutputStream outputStream) throws IOException {
		// The map entry is stored before the write so a fast reply finds its command.
		cmd.setRequestId(++this.requestCounter);
		this.requestMap.put(Long.valueOf(cmd.getRequestId()), cmd);
		
		byte []message = getMessageBytes(cmd);
		
		outputStream.write(message);
		outputStream.flush();
		cmd.setCompletionStatus(4);
	}

	/**
	 * Caller must hold the requestMap lock; iterating a synchronized map's values requires it.
	 */
	private boolean shouldQueue(){
		for(Object element : this.requestMap.values()){
				ProgressCommand cmd = (ProgressCommand)element;
				if (cmd.getExpectResponse())
					return true;
		}
		return false;
	}
			
	/**
	 * @return true if instance disposed
	 */
	public boolean isDisposed() {
		return disposed;
	}
	
	/**
	 * Release all resources allocated by this connection
	 */
	public void dispose() {
		if(!this.disposed) {
			disposed = true;
			
			// Listeners hear of the close before pending commands are woken with status 3.
			fireConnectionClosed();
			synchronized(requestQueue) {
				// Removing through the iterator empties the queue so no command is sent after
				// dispose.
				for(Iterator iter = requestQueue.iterator(); iter.hasNext(); ) {
					ProgressCommand cmd = (ProgressCommand)iter.next();
					iter.remove();
					synchronized(cmd){
						cmd.setCompletionStatus(3);
						cmd.notifyAll();
					}
				}
			}
	
			synchronized(requestMap) {
				for(Iterator iter = this.requestMap.values().iterator(); iter.hasNext(); ) {
					ProgressCommand cmd = (ProgressCommand)iter.next();
					iter.remove();
					synchronized(cmd){
						cmd.setCompletionStatus(3);
						cmd.notifyAll();
					}
				}
			}
		
			try {
				clientConnection.close();			
			} catch (IOException e) {
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");			
			}
			
			synchronized(this.connectionListeners){
				this.connectionListeners.clear();
			}
		}
	}

	/**
	 * Initialize this connection.  This must be called after all other connection 
	 * set up methods are run.
	 * 
	 * @param connectionName is the name of the project runtime which runs on this connection
	 */
	public void initialize(String connectionName) {
		
		// Daemon so the reader does not keep the JVM alive. It starts reading at once, so setup
		// must be complete.
		Runnable runnable = getReplyHandler();		
		final Thread t = new Thread(runnable);
		t.setDaemon(true);		
		t.setName("AVM connection: " + connectionName);
		t.start();
	}

    private Runnable getReplyHandler() {
        return new Runnable() {
            public void run() {
                try {
                    // Ends on a clean end of stream; the finally block then disposes the
                    // connection.
                    for (ProgressReply reply; 
							((reply = readIncomingMessage()) != null);) {
                        
                        /*remove the matching command, set the result, and notify the waiting thread*/
                        ProgressCommand cmd = null;
                        
                        // get out the id tag from the command results so we can match the request and response.
                        Long key = Long.valueOf(reply.getRequestId());
                        
                        // Perform the actual lookup
                        synchronized (requestMap) {
                            
                            cmd = (ProgressCommand) requestMap.get(key);
                            
                            // A reply with an unknown id is dropped, and its queued work still
                            // proceeds.
                            if (cmd != null) {
                                requestMap.remove(key);
                            }
                        }
                        
                        if(cmd != null) {
                            synchronized (cmd) {
                                // Set the results for the command that we are returning the values for.
                                cmd.setResult(reply.getResult());                                
                                cmd.setCompletionStatus(1);
                                Runnable runnable = cmd.getPostExecuteRunnable();
                                
                                if(runnable != null){
                                    try{
                                        // Runs on the reader thread while holding the command
                                        // lock, before waiters are notified; exceptions are logged
                                        // and the loop continues.
                                        runnable.run();
                                    }
                                    catch (Exception e){
                                    	OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
                                    }
                                }
                                
                                // Let all the threads which are waiting on this command object to return
                                // know to check the status of the command.
                                cmd.notifyAll();
                            }

                        }
                        
                        // if requests are queued, here is the place to execute them.
                        performDelayedCommands();                        
                    }
                    
                } catch (Exception e) {
                    /*any exception here means the connection to the server failed in some way*/
                    // If the connection was disposed intentionally the exception is ignored,
                    // otherwise it is logged.
                    if (!disposed) {
                    	OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
 
                    } 
                } finally {
                    // Runs on every exit, including a clean end of stream.
                    dispose();
                }

            }
        };
    }
	
	
	/**
	 * @see com.daltelin.core.runtime.IAVMConnection#addAVMConnectionListener(com.daltelin.core.runtime.IAVMConnectionListener)
	 */
	public void addAVMConnectionListener(final IAVMConnectionListener listener) {
		synchronized(connectionListeners){
			// Null and duplicate listeners are ignored.
			if(listener!=null && !connectionListeners.contains(listener))
				connectionListeners.add(listener);
		}
	}

	/**
	 * @see com.daltelin.core.runtime.IAVMConnection#removeAVMConnectionListener(com.daltelin.core.runtime.IAVMConnectionListener)
	 */
	public void removeAVMConnectionListener(IAVMConnectionListener listener) {
		synchronized(connectionListeners){
			connectionListeners.remove(listener);
		}
	}

	private void fireConnectionClosed(){
		// Works on a snapshot so listeners may remove themselves; SafeRunner stops one listener's
		// exception from skipping the rest.
		IAVMConnectionListener[] listeners = 
			(IAVMConnectionListener[]) connectionListeners.toArray(new IAVMConnectionListener[connectionListeners.size()]);
		
		for (final IAVMConnectionListener listener : listeners) {
			SafeRunner.run(new SafeRunnable() {
				public void run() throws Exception {
					listener.avmDisconnected(AVMConnection.this);
				}
			});
		}
	}
}
