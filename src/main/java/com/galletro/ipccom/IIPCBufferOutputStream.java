package com.galletro.ipccom;

/**
 * <p>
 * The Output Buffer interface. When converted to a byte array, an OutputBuffer
 * is serialized as an array of bytes, which can be unmarshalled to regenerate
 * the OutputBuffer object. As the class inherits both of the
 * {@link java.io.DataInputStream} and {@link java.io.DataOutputStream}
 * interfaces, the specific write methods for IPCOutputStreams are declared by
 * this interface. The buffer can be populated with all the scalar Java types,
 * arrays of scalar types and other classes.
 * </p>
 * <p>
 * This interface is described in
 * <a href="package-summary.html#buffers">Data Marshalling</a>.
 * </p>
 * 
 * 
 * @see #close
 * @see #length
 * @see #itemCount
 * @see #write
 * @see #toByteArray
 * @see #writeTo
 * @see #writeNullItem
 * @see #writeAnyItem
 * @see #writeByteItem
 * @see #writeInt16Item
 * @see #writeInt32Item
 * @see #writeInt64Item
 * @see #writeBoolItem
 * @see #writeSingleItem
 * @see #writeDoubleItem
 * @see #writeStringItem
 * @see #writeMSGBufferItem
 * @see #writeByteArrayItem
 * @see #writeInt16ArrayItem
 * @see #writeInt32ArrayItem
 * @see #writeInt64ArrayItem
 * @see #writeSingleArrayItem
 * @see #writeDoubleArrayItem
 * @see #writeBoolArrayItem
 */
public interface IIPCBufferOutputStream {

	/**
	 * Returns the length (in bytes) of the binary representation of this
	 * buffer.
	 */
	public int length();

	/**
	 * Returns the number of items the buffer.
	 */
	public int itemCount();

	/**
	 * Closes this output stream and releases any system resources associated
	 * with the stream.
	 */
	public void close();

	/**
	 * Raw write of the whole of buf, with the signature of java.io.OutputStream.write(byte[]). The
	 * raw writes throw java.io.IOException, while every write...Item method throws IPCException.
	 */
	public void write(byte[] buf) throws java.io.IOException;

	/**
	 * Same parameter order as java.io.OutputStream.write(byte[], int, int). offset is the first
	 * index of buf written and len is the count, so offset 2 and len 3 writes buf[2], buf[3] and
	 * buf[4].
	 */
	public void write(byte[] buf, int offset, int len)
			throws java.io.IOException;

	/**
	 * Takes an int like java.io.OutputStream.write(int). Under that convention only the low eight
	 * bits are written, so 0x1FF writes the same byte as 0xFF.
	 */
	public void write(int ch) throws java.io.IOException;

	/**
	 * Returns a byte array representing this buffer in serialized form.
	 * 
	 */
	public byte[] toByteArray();

	/**
	 * Writes the binary representation of this IPCOutputBuffer to an
	 * OutputStream, suitable for transmission to a target host. Use this method
	 * when sending messages within a host (i.e. as opposed to transmitting an
	 * IPCOutputMessage).
	 * 
		 * @param out
	 *            The OutputStream to write this buffer to.
	 * 
	 */
	public void writeTo(java.io.OutputStream out)
			throws com.galletro.ipccom.IPCException;

	/**
	 * Writes an item that carries only a tag and a mask, with no value. It is read back with
	 * readNullItem. As with the other item writers, tag 0 marks an item outside a list.
	 */
	public void writeNullItem(int tag, byte mask)
			throws com.galletro.ipccom.IPCException;

	/**
	 * Writes a value already encoded as bytes under a type code the caller supplies. Nothing in
	 * this signature ties code to the layout of value, so the caller must encode value to match
	 * the code it passes.
	 */
	public void writeAnyItem(int tag, int code, byte mask, byte[] value)
			throws com.galletro.ipccom.IPCException;

	/**
	 * Writes a byte item to this IPCOutputBuffer.
	 * 
		 * @param tag
	 *            An integer tag to identify the item in list or 0 when out of
	 *            list.
	 * @param mask
	 *            Does the item contain dynamic or indeterminate extent data?
	 * @param val
	 *            The value to write.
	 * 
	 */
	public void writeByteItem(int tag, byte mask, byte val)
			throws com.galletro.ipccom.IPCException;

	/**
	 * Writes a short, integer item to this IPCOutputBuffer.
	 * 
		 * @param tag
	 *            An integer tag to identify the item in list or 0 when out of
	 *            list.
	 * @param mask
	 *            Does the item contain dynamic or indeterminate extent data?
	 * @param val
	 *            The value to write.
	 * 
	 */
	public void writeInt16Item(int tag, byte mask, short val)
			throws com.galletro.ipccom.IPCException;

	/**
	 * Writes an integer item to this IPCOutputBuffer.
	 * 
		 * @param tag
	 *            An integer tag to identify the item in list or 0 when out of
	 *            list.
	 * @param mask
	 *            Does the item contain dynamic or indeterminate extent data?
	 * @param val
	 *            The value to write.
	 * 
	 */
	public void writeInt32Item(int tag, byte mask, int val)
			throws com.galletro.ipccom.IPCException;

	/**
	 * Writes a long integer item to this IPCOutputBuffer.
	 * 
		 * @param tag
	 *            An integer tag to identify the item in list or 0 when out of
	 *            list.
	 * @param mask
	 *            Does the item contain dynamic or indeterminate extent data?
	 * @param val
	 *            The value to write.
	 * 
	 */
	public void writeInt64Item(int tag, byte mask, long val)
			throws com.galletro.ipccom.IPCException;

	/**
	 * Writes a boolean item to this IPCOutputBuffer.
	 * 
		 * @param tag
	 *            An integer tag to identify the item in list or 0 when out of
	 *            list.
	 * @param mask
	 *            Does the item contain dynamic or indeterminate extent data?
	 * @param val
	 *            The value to write.
	 * 
	 */
	public void writeBoolItem(int tag, byte mask, boolean val)
			throws com.galletro.ipccom.IPCException;

	/**
	 * Writes a float item to this IPCOutputBuffer.
	 * 
		 * @param tag
	 *            An integer tag to identify the item in list or 0 when out of
	 *            list.
	 * @param mask
	 *            Does the item contain dynamic or indeterminate extent data?
	 * @param val
	 *            The value to write.
	 * 
	 */
	public void writeSingleItem(int tag, byte mask, float val)
			throws com.galletro.ipccom.IPCException;

	/**
	 * Writes a double item to this IPCOutputBuffer.
	 * 
		 * @param tag
	 *            An integer tag to identify the item in list or 0 when out of
	 *            list.
	 * @param mask
	 *            Does the item contain dynamic or indeterminate extent data?
	 * @param val
	 *            The value to write.
	 * 
	 */
	public void writeDoubleItem(int tag, byte mask, double val)
			throws com.galletro.ipccom.IPCException;

	/**
	 * Writes a string item to this IPCOutputBuffer.
	 * 
		 * @param tag
	 *            An integer tag to identify the item in list or 0 when out of
	 *            list.
	 * @param mask
	 *            Does the item contain dynamic or indeterminate extent data?
	 * @param val
	 *            The value to write.
	 * @param noUTF
	 *            Is this string double byte?
	 * 
	 */
	public void writeStringItem(int tag, byte mask, String val, int noUTF)
			throws com.galletro.ipccom.IPCException;

	/**
	 * Writes IPCOuputBuffer item to this IPCOutputBuffer.
	 * 
		 * @param tag
	 *            An integer tag to identify the item in list or 0 when out of
	 *            list.
	 * @param mask
	 *            Does the item contain dynamic or indeterminate extent data?
	 * @param buf
	 *            The buffer to write.
	 * 
	 */
	public void writeMSGBufferItem(int tag, byte mask,
			IIPCBufferOutputStream buf)
			throws com.galletro.ipccom.IPCException;

	/**
	 * Writes a byte array item to this IPCOutputBuffer.
	 * 
		 * @param tag
	 *            An integer tag to identify the item in list or 0 when out of
	 *            list.
	 * @param mask
	 *            Does the item contain dynamic or indeterminate extent data?
	 * @param val
	 *            The value to write.
	 * 
	 */
	public void writeByteArrayItem(int tag, byte mask, byte[] val)
			throws com.galletro.ipccom.IPCException;

	/**
	 * Writes a short array item to this IPCOutputBuffer.
	 * 
		 * @param tag
	 *            An integer tag to identify the item in list or 0 when out of
	 *            list.
	 * @param mask
	 *            Does the item contain dynamic or indeterminate extent data?
	 * @param val
	 *            The value to write.
	 * 
	 */
	public void writeInt16ArrayItem(int tag, byte mask, short[] val)
			throws com.galletro.ipccom.IPCException;

	/**
	 * Writes an integer array item to this IPCOutputBuffer.
	 * 
		 * @param tag
	 *            An integer tag to identify the item in list or 0 when out of
	 *            list.
	 * @param mask
	 *            Does the item contain dynamic or indeterminate extent data?
	 * @param val
	 *            The value to write.
	 * 
	 */
	public void writeInt32ArrayItem(int tag, byte mask, int[] val)
			throws com.galletro.ipccom.IPCException;

	/**
	 * Writes a long integer array item to this IPCOutputBuffer.
	 * 
		 * @param tag
	 *            An integer tag to identify the item in list or 0 when out of
	 *            list.
	 * @param mask
	 *            Does the item contain dynamic or indeterminate extent data?
	 * @param val
	 *            The value to write.
	 * 
	 */
	public void writeInt64ArrayItem(int tag, byte mask, long[] val)
			throws com.galletro.ipccom.IPCException;

	/**
	 * Writes a float array item to this IPCOutputBuffer.
	 * 
		 * @param tag
	 *            An integer tag to identify the item in list or 0 when out of
	 *            list.
	 * @param mask
	 *            Does the item contain dynamic or indeterminate extent data?
	 * @param val
	 *            The value to write.
	 * 
	 */
	public void writeSingleArrayItem(int tag, byte mask, float[] val)
			throws com.galletro.ipccom.IPCException;

	/**
	 * Writes a double array item to this IPCOutputBuffer.
	 * 
		 * @param tag
	 *            An integer tag to identify the item in list or 0 when out of
	 *            list.
	 * @param mask
	 *            Does the item contain dynamic or indeterminate extent data?
	 * @param val
	 *            The value to write.
	 * 
	 */
	public void writeDoubleArrayItem(int tag, byte mask, double[] val)
			throws com.galletro.ipccom.IPCException;

	/**
	 * Writes a boolean array ite to this IPCOutputBuffer.
	 * 
		 * @param tag
	 *            An integer tag to identify the item in list or 0 when out of
	 *            list.
	 * @param mask
	 *            Does the item contain dynamic or indeterminate extent data?
	 * @param val
	 *            The value to write.
	 * 
	 */
	public void writeBoolArrayItem(int tag, byte mask, boolean[] val)
			throws com.galletro.ipccom.IPCException;
	

}
