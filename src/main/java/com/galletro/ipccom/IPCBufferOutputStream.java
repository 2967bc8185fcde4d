package com.galletro.ipccom;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * <pre>
 * <b><font color="maroon">IPCMsgOutputStream</font></b>
 * This class implements <code><font color=#cc0000>IIPCBufferOutputStream</font></code>
 * interface. An array output stream in which the data is written into a byte 
 * array. The buffer automatically grows as data is written to it. The data can 
 * be retrieved using <code>toByteArray()</code> method. Data is written to the
 * stream by calling one of the write() methods. The close() method resets the
 * stream to an empty buffer.
 * </pre>
 */
public class IPCBufferOutputStream extends OutputStream
			implements IIPCBufferOutputStream, IPCBufferItemType {

	/**
	 * Facility name constant, which is used in exceptions
	 */
	private static final String FACILITY_NAME = "IPCMsgOutputStream";
	
	/**
	 * Internal IPC MSG buffer.
	 */
	protected ByteArrayOutputStream 	m_MSGByteBuffer	= null;
	
	/**
	 * Data output stream.
	 */
	protected DataOutputStream 		m_MSGBuffer	= null;
	
	/**
	 * Internal matrix item count
	 */
	protected int					m_ItemCount	= 0;
	
	/**
	 * Creates an empty output stream.
	 */
	public IPCBufferOutputStream() {
		// Item writes go through the DataOutputStream, so every byte lands in the
		// ByteArrayOutputStream that toByteArray() reads.
		m_MSGByteBuffer = new ByteArrayOutputStream();
		if (m_MSGByteBuffer != null)
			m_MSGBuffer = new DataOutputStream(m_MSGByteBuffer);
	}
	
	/**
	 * Releases all buffer resources held by this buffer object.
	 * @throws  Throwable 
	 */
	protected void finalize() throws Throwable {
		// Closing the DataOutputStream also closes the wrapped ByteArrayOutputStream, which has no
		// effect on its contents. Both references are then nulled, so length() returns 0 and
		// toByteArray() returns null.
		if ( null != m_MSGBuffer ) {
			m_MSGBuffer.close();
			m_MSGBuffer	= null;
		}

		if ( null != m_MSGByteBuffer ) {
			m_MSGByteBuffer.close();
			m_MSGByteBuffer	= null;
		}

		super.finalize();
	}
	
	/**
	 * Returns the buffer's length.
	 * @return	buffer's length.
	 */	
	public int length() {
		if ( null == m_MSGBuffer )
			return 0;

		// This counts the bytes written through the current DataOutputStream. The count starts
		// again from 0 whenever close() or load() creates a new wrapper.
		return m_MSGBuffer.size();
	}
	
	/**
	 * Returns number of items written into a buffer
	 * @return	number of items
	 */
	public int itemCount() {
		return m_ItemCount;
	}
	
	/**
	 * Rewind buffer to initial position. This method does not deallocate
	 * buffer but sets position to the start of a stream and clears the
	 * item count.
	 */
	public void close() {
		// Closing a ByteArrayOutputStream has no effect, so the same byte buffer can be reset and
		// wrapped again below.
		try {
			if (null != m_MSGBuffer)
				m_MSGBuffer.close();
		} catch (Exception e) {
			// The error is only printed, so the reset below still runs and the item count is still
			// cleared.
			System.out.println("Internal error in close(): " + e.getMessage());
		}
		m_MSGBuffer = null;
		m_ItemCount = 0;
		if (m_MSGByteBuffer != null) {
			// reset() keeps the allocated array but empties it. The new wrapper makes length()
			// start again from 0.
			m_MSGByteBuffer.reset();
			m_MSGBuffer	= new DataOutputStream(m_MSGByteBuffer);
		}
	}

	/**
	 * Flushes this output stream. Has no effect, because no I/O operation may
	 * be left pending.
	 */
	public void flush() throws IOException {
	}

	/**
	 * Loads internal buffer from a byte array.
	 * 
	 * @param	b		data byte array.
	 * @exception IOException if an I/O error occurs
	 */
	public void load(byte[] b) 
					throws IOException {
		// The old byte buffer is replaced rather than reset. m_ItemCount is not changed by a load.
		m_MSGByteBuffer = new ByteArrayOutputStream();
		if (m_MSGByteBuffer != null)
			m_MSGBuffer	= new DataOutputStream(m_MSGByteBuffer);
		// The bytes are written as they are, with no item header added.
		m_MSGBuffer.write(b);
	}

	/**
	 * Writes the contents of the byte array to the output stream.
	 * @param		b 		data buffer
	 * @exception IOException if an I/O error occurs
	 */
	public void write(byte[] b) throws IOException {
		try {
			// Each call adds a whole ByteArray item rather than raw bytes. For example, writing 3
			// bytes grows the buffer by 11: a 4-byte header, a 4-byte length and the 3 data bytes.
			writeByteArrayItem(IPCComMsgT_Anonymous, 
							   (byte)IPCComMsgDType_Null, 
							   b);
		} catch (IPCException ex) {
			// OutputStream methods may only throw IOException, so the message is carried over and
			// the IPCException itself is dropped.
			throw new IOException(ex.getMessage());
		}
	}
	
	/**
	 * Writes some bytes to the byte array output stream.
	 * @param		b 		data buffer
	 * @param		off		offset
	 * @param		len		length
	 * @exception IOException if an I/O error occurs
	 */
	public void write(byte[] b, int off, int len) throws IOException {
		try {
			// writeByteArrayItem takes a whole array, so the slice is copied out first. If off +
			// len runs past the end of b, the copy throws before anything is written.
			byte[] newBlock = new byte[len];
			for (int i = 0; i < len; i++)
				newBlock[i] = b[off + i];
			writeByteArrayItem(IPCComMsgT_Anonymous, 
							   (byte)IPCComMsgDType_Null, 
							   newBlock);
			newBlock = null;
		} catch (IPCException ex) {
			throw new IOException(ex.getMessage());
		}
	}
	
	/**
	 * Writes a single byte to the byte array output stream. 
	 * @param   b   the <code>byte</code>.
	 * @exception IOException if an I/O error occurs
	 */
	public void write(int b) throws IOException {
		try {
			// A single byte becomes a 9-byte Byte item: header, length 1, then the byte.
			writeByteItem(IPCComMsgT_Anonymous, 
						  (byte)IPCComMsgDType_Null, 
						  (byte)(b & 0xFF));
		} catch (IPCException ex) {
			throw new IOException(ex.getMessage());
		}
	}
	
	/**
	 * Creates a newly allocated byte array. Its size is the current size of 
	 * this output stream and the valid contents of the buffer have been 
	 * copied into it.
	 * @return      the current contents of this output stream, as a byte 
	 *				array.
	 */
	public byte[] toByteArray() {
		byte[] returnValue = null;
		if (m_MSGByteBuffer != null)
			returnValue = m_MSGByteBuffer.toByteArray();
		return returnValue;
	}

	/**
	 * If the argument is an <code>IPCBufferOutputStream</code>, replaces the
	 * contents and item count of this buffer with those of the argument.
	 * Otherwise writes the 4-byte big-endian length of this buffer followed
	 * by its contents to the specified output stream.
	 * @param	out		the output stream involved in the copy.
	 * @exception IPCException if an IO error occurs
	 */
	public void writeTo(OutputStream out) throws IPCException {
		if (m_MSGByteBuffer != null) {
			if (out instanceof IPCBufferOutputStream) {
				try {
					m_MSGByteBuffer.reset();
					m_MSGByteBuffer.write(((IPCBufferOutputStream) out)
																.toByteArray());
					m_ItemCount	= ((IPCBufferOutputStream) out).itemCount();
				} catch (Exception ex) {
					throw new IPCException(-100L, 
										FACILITY_NAME, 
										"Internal I/O error.", ex);
				}
			} else {
				try {
					// The length prefix is written big-endian. For example, a size of 300
					// (0x0000012C) is written as 00 00 01 2C.
					int v = m_MSGByteBuffer.size();
					out.write((v >>> 24) & 0xFF);
					out.write((v >>> 16) & 0xFF);
					out.write((v >>>  8) & 0xFF);
					out.write((v >>>  0) & 0xFF);
					out.write(m_MSGByteBuffer.toByteArray());
				} catch (Exception ex) {
					throw new IPCException(-100L, 
										FACILITY_NAME, 
										"Internal I/O error.", ex);
				}
			}
		} else {
			throw new IPCException(-100L, 
								FACILITY_NAME, 
								"Buffer initialization error.");
		}
	}
	
	/**
	 * Writes NULL matrix item to the buffer
	 * @param	vtag				item tag
	 * @param 	vDType				user assigned 8-bit Flags
	 * @exception IPCException if an IO error occurs
	 */
	public void writeNullItem(int vtag, byte vDType) throws IPCException {
		if (null == m_MSGBuffer) {
			throw new IPCException(-100L, 
								FACILITY_NAME, 
								"Buffer initialization error.");
		}
		try {
			// Every item has this layout: a 4-byte header, a 4-byte big-endian payload length,
			// then the payload. A null item has a length of 0 and no payload.
			m_MSGBuffer.writeInt((IPCComMsgDType_Null
						| (vDType << IPCComMsgV_ItemTag)
						| (vtag & IPCComMsgM_ItemTag)));
			m_MSGBuffer.writeInt(0);
			m_ItemCount++;
		} catch (Exception ex) {
			throw new IPCException(-100L, 
								FACILITY_NAME, 
								"Internal I/O error.", ex);
		}
	}
	
	/**
	 * Writes a byte value with tag and flag byte.
	 * @param	vtag		user assigned 16-bit Element ID
	 * @param	vDType			user assigned 8-bit Flags
	 * @param	value		byte for out to be written.
	 * @exception IPCException if an IO error occurs
	 */
	public void writeByteItem(int vtag, byte vDType, byte value) throws IPCException {
		if (null == m_MSGBuffer) {
			throw new IPCException(-100L, 
								FACILITY_NAME, 
								"Buffer initialization error.");
		}
		try {
			m_MSGBuffer.writeInt((IPCComMsgDType_Byte
						| (vDType << IPCComMsgV_ItemTag)
						| (vtag & IPCComMsgM_ItemTag)));
			m_MSGBuffer.writeInt(1);
			m_MSGBuffer.write(value);
			// m_ItemCount rises only after the header, length and payload have all been written.
			m_ItemCount++;
		} catch (Exception ex) {
			throw new IPCException(-100L, 
								FACILITY_NAME, 
								"Internal I/O error.", ex);
		}
	}
	
	/**
	 * Writes a signed 16-bit integer value with tag and flag byte.
	 * @param	vtag		user assigned 16-bit Element ID
	 * @param	vDType			user assigned 8-bit Flags
	 * @param	value		signed 16-bit integer to be written.
	 * @exception IPCException if an IO error occurs
	 */
	public void writeInt16Item(int vtag,
								byte vDType,
								short value) throws IPCException {
		if (null == m_MSGBuffer) {
			throw new IPCException(-100L, 
								FACILITY_NAME, 
								"Buffer initialization error.");
		}
		try {
			m_MSGBuffer.writeInt((IPCComMsgDType_Int16
						| (vDType << IPCComMsgV_ItemTag)
						| (vtag & IPCComMsgM_ItemTag)));
			m_MSGBuffer.writeInt(2);
			// DataOutputStream.writeShort writes the two bytes high byte first.
			m_MSGBuffer.writeShort(value);
			m_ItemCount++;
		} catch (Exception ex) {
			throw new IPCException(-100L, 
								FACILITY_NAME, 
								"Internal I/O error.", ex);
		}
	}
	
	/**
	 * Writes a signed 32-bit integer value with tag and flag byte.
	 * @param	vtag		user assigned 16-bit Element ID
	 * @param	vDType			user assigned 8-bit Flags
	 * @param	value		signed 32-bit integer to be written.
	 * @exception IPCException if an IO error occurs
	 */
	public void writeInt32Item(int vtag,
								byte vDType,
								int value) throws IPCException {
		if (null == m_MSGBuffer) {
			throw new IPCException(-100L, 
								FACILITY_NAME, 
								"Buffer initialization error.");
		}
		try {
			m_MSGBuffer.writeInt((IPCComMsgDType_Int32
						| (vDType << IPCComMsgV_ItemTag)
						| (vtag & IPCComMsgM_ItemTag)));
			m_MSGBuffer.writeInt(4);
			m_MSGBuffer.writeInt(value);
			m_ItemCount++;
		} catch (Exception ex) {
			throw new IPCException(-100L, 
								FACILITY_NAME, 
								"Internal I/O error.", ex);
		}
	}

	/**
	 * Writes a signed 64-bit integer value with tag and flag byte.
	 * @param	vtag		user assigned 16-bit Element ID
	 * @param	vDType			user assigned 8-bit Flags
	 * @param	value		signed 64-bit integer to be written.
	 * @exception IPCException if an IO error occurs
	 */
	public void writeInt64Item(int vtag,
								byte vDType,
								long value) throws IPCException {
		if (null == m_MSGBuffer) {
			throw new IPCException(-100L, 
								FACILITY_NAME, 
								"Buffer initialization error.");
		}
		try {
			m_MSGBuffer.writeInt((IPCComMsgDType_Int64
						| (vDType << IPCComMsgV_ItemTag)
						| (vtag & IPCComMsgM_ItemTag)));
			m_MSGBuffer.writeInt(8);
			m_MSGBuffer.writeLong(value);
			m_ItemCount++;
		} catch (Exception ex) {
			throw new IPCException(-100L, 
								FACILITY_NAME, 
								"Internal I/O error.", ex);
		}
	}
	
	/**
	 * Writes a boolean value with tag and flag byte.
	 * @param	vtag		user assigned 16-bit Element ID
	 * @param	vDType			user assigned 8-bit Flags
	 * @param	value		boolean value to be written.
	 * @exception IPCException if an IOerror occurs
	 */
	public void writeBoolItem(int vtag,
							   byte vDType,
							   boolean value)
									throws IPCException {
		if (null == m_MSGBuffer) {
			throw new IPCException(-100L, 
								FACILITY_NAME, 
								"Buffer initialization error.");
		}
		try {
			// Booleans use the Byte type code and a 1-byte payload; writeBoolean stores 1 for true
			// and 0 for false.
			m_MSGBuffer.writeInt((IPCComMsgDType_Byte
						| (vDType << IPCComMsgV_ItemTag)
						| (vtag & IPCComMsgM_ItemTag)));
			m_MSGBuffer.writeInt(1);
			m_MSGBuffer.writeBoolean(value);
			m_ItemCount++;
		} catch (Exception ex) {
			throw new IPCException(-100L, 
								FACILITY_NAME, 
								"Internal I/O error.", ex);
		}
	}
	
	/**
	 * Writes a 32-bit single value with tag and flag byte.
	 * @param	vtag		user assigned 16-bit Element ID
	 * @param	vDType			user assigned 8-bit Flags
	 * @param	value		32-bit single value to be written.
	 * @exception IPCException if an IO error occurs
	 */
	public void writeSingleItem(int vtag,
								byte vDType,
								float value) throws IPCException {
		if (null == m_MSGBuffer) {
			throw new IPCException(-100L, 
								FACILITY_NAME, 
								"Buffer initialization error.");
		}
		try {
			m_MSGBuffer.writeInt((IPCComMsgDType_Single
						| (vDType << IPCComMsgV_ItemTag)
						| (vtag & IPCComMsgM_ItemTag)));
			m_MSGBuffer.writeInt(4);
			// floatToIntBits maps every NaN to one canonical bit pattern, so NaN payloads are not
			// kept.
			int i = Float.floatToIntBits(value);
			m_MSGBuffer.writeInt(Integer.reverseBytes(i)); // the item bytes are in little-endian order
			m_ItemCount++;
		} catch (Exception ex) {
			throw new IPCException(-100L, 
								FACILITY_NAME, 
								"Internal I/O error.", ex);
		}
	}
	
	/**
	 * Writes a 64-bit double value with tag and flag byte.
	 * @param	vtag		user assigned 16-bit Element ID
	 * @param	vDType			user assigned 8-bit Flags
	 * @param	value		64-bit double value to be written.
	 * @exception IPCException if an IOerror occurs
	 */
	public void writeDoubleItem(int vtag,
								byte vDType,
								double value) throws IPCException {
		if (null == m_MSGBuffer) {
			throw new IPCException(-100L, 
								FACILITY_NAME, 
								"Buffer initialization error.");
		}
		try {
			m_MSGBuffer.writeInt((IPCComMsgDType_Double
						| (vDType << IPCComMsgV_ItemTag)
						| (vtag & IPCComMsgM_ItemTag)));
			m_MSGBuffer.writeInt(8);
			// doubleToLongBits likewise maps every NaN to one canonical bit pattern.
			long l = Double.doubleToLongBits(value);
			m_MSGBuffer.writeLong(Long.reverseBytes(l)); // the item bytes are in little-endian order
			m_ItemCount++;
		} catch (Exception ex) {
			throw new IPCException(-100L, 
								FACILITY_NAME, 
								"Internal I/O error.", ex);
		}
	}
	
	/**
	 * Writes a string value with tag and flag byte.
	 * @param	vtag		user assigned 16-bit Element ID
	 * @param	vDType			user assigned 8-bit Flags
	 * @param	value		string value to be written.
	 * @param	iStringType	predefined code of string encoding
	 * @exception IPCException if an IO error occurs
	 */
	public void writeStringItem(int vtag,
								byte vDType,
								String value,
								int iStringType) throws IPCException {
		if (null == m_MSGBuffer) {
			throw new IPCException(-100L, 
								FACILITY_NAME, 
								"Buffer initialization error.");
		}
		if (null == value) {
			throw new IPCException(-100L, 
					FACILITY_NAME, 
					"Invalid null item data argument.");
		}
		value.length();
		try {
			// iStringType becomes the data-type field as given. Only the four string codes below
			// are accepted.
			m_MSGBuffer.writeInt((iStringType
						| (vDType << IPCComMsgV_ItemTag)
						| (vtag & IPCComMsgM_ItemTag)));
			switch (iStringType) {
			  	case IPCComMsgDType_CString:
					// The length field counts encoded bytes, not characters. ASCII encoding
					// replaces each character it cannot map with '?'.
					byte tmp[] = value.getBytes("ASCII");
					m_MSGBuffer.writeInt(tmp.length);
					if (tmp.length > 0) m_MSGBuffer.write(tmp);
					break;
					
			  	case IPCComMsgDType_UTF8String:
					// A character outside ASCII takes 2 to 4 bytes in UTF-8. For example, "é"
					// gives a length of 2.
					tmp = value.getBytes("UTF-8");
					m_MSGBuffer.writeInt(tmp.length);
					if (tmp.length > 0) m_MSGBuffer.write(tmp);
					break;
					
			  	case IPCComMsgDType_UTF16String:
					// UTF-16LE writes no byte-order mark and uses 2 bytes per char. For example,
					// "ab" gives a length of 4.
					tmp = value.getBytes("UTF-16LE");
					m_MSGBuffer.writeInt(tmp.length);
					if (tmp.length > 0) m_MSGBuffer.write(tmp);
					break;

			  	case IPCComMsgDType_UTF32String:
					Charset.availableCharsets();
					// UTF-32LE uses 4 bytes per code point, so "ab" gives a length of 8. If the
					// runtime lacks this charset, the exception is caught below and reported as an
					// internal I/O error.
					tmp = value.getBytes("UTF-32LE");
					m_MSGBuffer.writeInt(tmp.length);
					if (tmp.length > 0) m_MSGBuffer.write(tmp);
					break;

			  	default:
					// This exception is also caught below and thrown again as "Internal I/O
					// error." with this one as its cause.
					throw new IPCException(-100L, 
										FACILITY_NAME, 
										"Invalid string encoding type.");
			}
			m_ItemCount++;
		} catch (Exception ex) {
			throw new IPCException(-100L, 
								FACILITY_NAME, 
								"Internal I/O error.", ex);
		}
	}
	
	/**
	 * Writes an embedded IPC_MSG buffer into the buffer.
	 * @param	vtag		user assigned 16-bit Element ID
	 * @param	vDType			user assigned 8-bit Flags
	 * @param	value		IPC_MSG buffer value to be written.
	 * @exception IPCException if an IO operation fails.
	 */
	public void writeMSGBufferItem(int vtag,
									byte vDType,
									IIPCBufferOutputStream value)
												throws IPCException {
		if (null == m_MSGBuffer) {
			throw new IPCException(-100L, 
								FACILITY_NAME, 
								"Buffer initialization error.");
		}
		try {
			// A null value is not rejected. It is written as an empty item with length 0.
			int id = (IPCComMsgDType_MSGBuffer
						| (vDType << IPCComMsgV_ItemTag)
						| (vtag & IPCComMsgM_ItemTag));
			m_MSGBuffer.writeInt(id);
			if (null != value) {
				m_MSGBuffer.writeInt(value.length());
				if (value.length() > 0) {
					// The embedded buffer's bytes are copied as they are, so its own item headers
					// stay intact inside this item.
					byte[] tmp = value.toByteArray();
					m_MSGBuffer.write(tmp);
					tmp = null;
				}
			} else {
				m_MSGBuffer.writeInt(0);
			}
			m_ItemCount++;
		} catch (Exception ex) {
			throw new IPCException(-100L, 
								FACILITY_NAME, 
								"Internal I/O error.", ex);
		}
	}
	
	/**
	 * Writes the contents of the byte array to the output stream.
	 * @param		vtag 			user assigned 16-bit Element ID
	 * @param 		vDType			user assigned 8-bit Flags
	 * @param 		value			byte buffer
	 */
	public void writeByteArrayItem(int vtag, byte vDType, byte[] value)
												throws IPCException {
		if (null == m_MSGBuffer) {
			throw new IPCException(-100L, 
								FACILITY_NAME, 
								"Buffer initialization error.");
		}
		if (null == value) {
			throw new IPCException(-100L, 
					FACILITY_NAME, 
					"Invalid null item data argument.");
		}
		try {
			m_MSGBuffer.writeInt((IPCComMsgDType_ByteArray
						| (vDType << IPCComMsgV_ItemTag)
						| (vtag & IPCComMsgM_ItemTag)));
			// An empty array is allowed and gives an 8-byte item with length 0.
			m_MSGBuffer.writeInt(value.length);
			m_MSGBuffer.write(value);
			m_ItemCount++;
		} catch (Exception ex) {
			throw new IPCException(-100L, 
								FACILITY_NAME, 
								"Internal I/O error.", ex);
		}
	}

	/**
	 * Writes an array of signed 16-bit integer values with tag and flag byte.
	 * @param	vtag		user assigned 16-bit Element ID
	 * @param	vDType			user assigned 8-bit Flags
	 * @param	value		array of signed 16-bit integer to be written.
	 * @exception IPCException if an IO error occurs
	 */
	public void writeInt16ArrayItem(int vtag,
										byte vDType,
										short[] value)
											throws IPCException {
		if (null == m_MSGBuffer) {
			throw new IPCException(-100L, 
								FACILITY_NAME, 
								"Buffer initialization error.");
		}
		if (null == value) {
			throw new IPCException(-100L, 
					FACILITY_NAME, 
					"Invalid null item data argument.");
		}
		try {
			m_MSGBuffer.writeInt((IPCComMsgDType_Int16Array
						| (vDType << IPCComMsgV_ItemTag)
						| (vtag & IPCComMsgM_ItemTag)));
			// The length field is in bytes, not elements. For example, 3 shorts give a length of
			// 6.
			m_MSGBuffer.writeInt(value.length * 2);
			for (int i = 0; i < value.length; i++) {
				m_MSGBuffer.writeShort(value[i]);
			}
			m_ItemCount++;
		} catch (Exception ex) {
			throw new IPCException(-100L, 
								FACILITY_NAME, 
								"Internal I/O error.", ex);
		}
	}
	
	/**
	 * Writes an array of signed 32-bit integer values with tag and flag byte.
	 * @param	vtag		user assigned 16-bit Element ID
	 * @param	vDType			user assigned 8-bit Flags
	 * @param	value		array of signed 32-bit integer to be written.
	 * @exception IPCException if an IO error occurs
	 */
	public void writeInt32ArrayItem(int vtag,
									byte vDType,
									int[] value) throws IPCException {
		if (null == m_MSGBuffer) {
			throw new IPCException(-100L, 
								FACILITY_NAME, 
								"Buffer initialization error.");
		}
		if (null == value) {
			throw new IPCException(-100L, 
					FACILITY_NAME, 
					"Invalid null item data argument.");
		}
		try {
			m_MSGBuffer.writeInt((IPCComMsgDType_Int32Array
						| (vDType << IPCComMsgV_ItemTag)
						| (vtag & IPCComMsgM_ItemTag)));
			// Four bytes per element, so 3 ints give a length of 12.
			m_MSGBuffer.writeInt(value.length * 4);
			for (int i = 0; i < value.length; i++) {
				m_MSGBuffer.writeInt(value[i]);
			}
			m_ItemCount++;
		} catch (Exception ex) {
			throw new IPCException(-100L, 
								FACILITY_NAME, 
								"Internal I/O error.", ex);
		}
	}

	/**
	 * Writes an array of signed 64-bit integer values with tag and flag byte.
	 * @param	vtag		user assigned 16-bit Element ID
	 * @param	vDType			user assigned 8-bit Flags
	 * @param	value		array of signed 64-bit integer to be written.
	 * @exception IPCException if an IO error occurs
	 */
	public void writeInt64ArrayItem(int vtag,
									byte vDType,
									long[] value) throws IPCException {
		if (null == m_MSGBuffer) {
			throw new IPCException(-100L, 
								FACILITY_NAME, 
								"Buffer initialization error.");
		}
		if (null == value) {
			throw new IPCException(-100L, 
					FACILITY_NAME, 
					"Invalid null item data argument.");
		}
		try {
			m_MSGBuffer.writeInt((IPCComMsgDType_Int64Array
						| (vDType << IPCComMsgV_ItemTag)
						| (vtag & IPCComMsgM_ItemTag)));
			// Eight bytes per element, so 3 longs give a length of 24.
			m_MSGBuffer.writeInt(value.length * 8);
			for (int i = 0; i < value.length; i++) {
				m_MSGBuffer.writeLong(value[i]);
			}
			m_ItemCount++;
		} catch (Exception ex) {
			throw new IPCException(-100L, 
								FACILITY_NAME, 
								"Internal I/O error.", ex);
		}
	}
	
	/**
	 * Writes an array of 32-bit single values with tag and flag byte.
	 * @param	vtag		user assigned 16-bit Element ID
	 * @param	vDType			user assigned 8-bit Flags
	 * @param	value		array of 32-bit single value to be written.
	 * @exception IPCException if an IO error occurs
	 */
	public void writeSingleArrayItem(int vtag,
										byte vDType,
										float[] value)
											throws IPCException {
		if (null == m_MSGBuffer) {
			throw new IPCException(-100L, 
								FACILITY_NAME, 
								"Buffer initialization error.");
		}
		if (null == value) {
			throw new IPCException(-100L, 
					FACILITY_NAME, 
					"Invalid null item data argument.");
		}
		try {
			m_MSGBuffer.writeInt((IPCComMsgDType_SingleArray
						| (vDType << IPCComMsgV_ItemTag)
						| (vtag & IPCComMsgM_ItemTag)));
			m_MSGBuffer.writeInt(value.length * 4);
			for (int i = 0; i < value.length; i++) {
				// writeFloat stores the floatToIntBits pattern of each element high byte first.
				m_MSGBuffer.writeFloat(value[i]);
			}
			m_ItemCount++;
		} catch (Exception ex) {
			throw new IPCException(-100L, 
								FACILITY_NAME, 
								"Internal I/O error.", ex);
		}
	}
	
	/**
	 * Writes an array of 64-bit double values with tag and flag byte.
	 * @param	vtag		user assigned 16-bit Element ID
	 * @param	vDType			user assigned 8-bit Flags
	 * @param	value		array of 64-bit double value to be written.
	 * @exception IPCException if an IOerror occurs
	 */
	public void writeDoubleArrayItem(int vtag,
									byte vDType,
									double[] value)
									throws IPCException {
		if (null == m_MSGBuffer) {
			throw new IPCException(-100L, 
								FACILITY_NAME, 
								"Buffer initialization error.");
		}
		if (null == value) {
			throw new IPCException(-100L, 
					FACILITY_NAME, 
					"Invalid null item data argument.");
		}
		try {
			m_MSGBuffer.writeInt((IPCComMsgDType_DoubleArray
						| (vDType << IPCComMsgV_ItemTag)
						| (vtag & IPCComMsgM_ItemTag)));
			m_MSGBuffer.writeInt(value.length * 8);
			for (int i = 0; i < value.length; i++) {
				// writeDouble stores the doubleToLongBits pattern of each element high byte first.
				m_MSGBuffer.writeDouble(value[i]);
			}
			m_ItemCount++;
		} catch (Exception ex) {
			throw new IPCException(-100L, 
								FACILITY_NAME, 
								"Internal I/O error.", ex);
		}
	}
	
	/**
	 * Writes an array of boolean values with tag and flag byte.
	 * @param	vtag		user assigned 16-bit Element ID
	 * @param	vDType			user assigned 8-bit Flags
	 * @param	value		array of boolean value to be written.
	 * @exception IPCException if an IO error occurs
	 */
	public void writeBoolArrayItem(int vtag,
									byte vDType,
									boolean[] value)
										throws IPCException {
		if (null == m_MSGBuffer) {
			throw new IPCException(-100L, 
								FACILITY_NAME, 
								"Buffer initialization error.");
		}
		if (null == value) {
			throw new IPCException(-100L, 
					FACILITY_NAME, 
					"Invalid null item data argument.");
		}
		try {
			m_MSGBuffer.writeInt((IPCComMsgDType_BooleanArray
						| (vDType << IPCComMsgV_ItemTag)
						| (vtag & IPCComMsgM_ItemTag)));
			// One byte per element, 1 for true and 0 for false.
			m_MSGBuffer.writeInt(value.length * 1);
			for (int i = 0; i < value.length; i++) {
				m_MSGBuffer.writeBoolean(value[i]);
			}
			m_ItemCount++;
		} catch (Exception ex) {
			throw new IPCException(-100L, 
								FACILITY_NAME, 
								"Internal I/O error.", ex);
		}
	}
	
	/**
	 * Writes wrapped raw data with exact IPCComMsgDType_.. type.
	 * @param	ipcDataType		user defined IPCComMsgDType_...
	 * @param	vtag			user assigned 16-bit Element ID
	 * @param	vDType				user assigned 8-bit Flags
	 * @param	value			array of bytes to be written.
	 * @exception  	IPCException if an IO error occurs.
	 */
	public void writeAnyItem(int ipcDataType, int vtag,
										byte vDType,
										byte[] value)
								throws IPCException {
		if (null == value) {
			throw new IPCException(-100L, 
					FACILITY_NAME, 
					"Invalid null item data argument.");
		}
		try {
			// ipcDataType goes into the header as given and is not checked against the payload.
			// The payload is always written as raw bytes.
			m_MSGBuffer.writeInt((ipcDataType
						| (vDType << IPCComMsgV_ItemTag)
						| (vtag & IPCComMsgM_ItemTag)));
			m_MSGBuffer.writeInt(value.length * 1);
			for (int i = 0; i < value.length; i++) {
				m_MSGBuffer.writeByte(value[i]);
			}
			m_ItemCount++;
		} catch (Exception ex) {
			throw new IPCException(-100L, 
								FACILITY_NAME, 
								"Internal I/O error.", ex);
		}
	}
}
