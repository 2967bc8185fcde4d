package com.galletro.ipccom;

/**
 * <p>
 * The Input Buffer interface. When converted to a byte array, an InputBuffer
 * object is readFrom serialized form. As with OutputBuffer, the input buffer
 * herits {@link java.io.DataInputStream}. This interface defines the set of
 * methods needed for successful use of an input buffer. The methods defined
 * mirror those in the {@link IIPCBufferOutputStream} class. When a message is
 * unmarshalled readFrom a
 * {@link com.galletro.ipccom.marshaller#.com.galletro.ipccom.marshaller#Input}
 * object, the InputBuffer methods are used to extract structured data from the
 * message.
 * </p>
 * <p>
 * This interface is described in
 * <a href="package-summary.html#buffers">Data Marshalling</a>.
 * </p>
 * 
 * 
 * @see #close
 * @see #available
 * @see #mark
 * @see #markSupported
 * @see #reset
 * @see #skip
 * @see #read()
 * @see #read(byte [])
 * @see #read(byte [],int,int)
 * @see #fromByteArray(byte [])
 * @see #readFrom
 * @see #readInt32Item
 * @see #readBoolItem
 * @see #readBoolArrayItem
 * @see #readByteArrayItem
 * @see #readByteItem
 * @see #readDoubleArrayItem
 * @see #readDoubleItem
 * @see #readInt16ArrayItem
 * @see #readInt16Item
 * @see #readInt32ArrayItem
 * @see #readInt64ArrayItem
 * @see #readInt64Item
 * @see #readNullItem
 * @see #readStringItem
 * @see #readMSGBufferItem
 * @see #readSingleArrayItem
 * @see #readSingleItem
 * @see #length
 * @see #itemLength
 * @see #itemCount
 * @see #itemTag
 * @see #itemMask
 * @see #itemDataType
 * @see java.io.DataInputStream
 */
public interface IIPCBufferInputStream {
	/**
	 * Returns the length (in bytes) of the read message, from the beginning of
	 * the buffer.
	 * 
	 */
	public int length();

	/**
	 * Returns the number of items in the buffer.
	 */
	public int itemCount();

	/**
	 * Returns the length (in bytes), of the current item.
	 */
	public int itemLength();

	/**
	 * Returns the item tag value for the current item.
	 */
	public int itemTag();

	/**
	 * Returns the item mask value of the marker for the current item.
	 */
	public byte itemMask();

	/**
	 * Returns the data type of the current item. An item can be a base data
	 * type, NULL or an array of a base data type. A list is not necessarily
	 * homogeneous (i.e. it can consist of multiple data types) and so it is
	 * represented by LIST itself.
	 * 
	 *             <table border="1">
	 *             <caption>Data type representation via integers</caption>
	 *             <tr>
	 *             <td align="center">Value</td>
	 *             <td align="center">Data Type</td>
	 *             <td align="center">Description</td>
	 *             </tr>
	 *             <tr>
	 *             <td align="center">90</td>
	 *             <td align="center">LIST</td>
	 *             <td align="left">At least one list in the buffer</td>
	 *             </tr>
	 *             <tr>
	 *             <td align="center">91</td>
	 *             <td align="center">NULL_VALUE</td>
	 *             <td align="left">Null value buffer element</td>
	 *             </tr>
	 *             <tr>
	 *             <td align="center">92</td>
	 *             <td align="center">VOID_VALUE</td>
	 *             <td align="left">Reserved - as yet, no meaning has been
	 *             determined for void values</td>
	 *             </tr>
	 *             <tr>
	 *             <td align="center">93</td>
	 *             <td align="center">INT16</td>
	 *             <td align="left">16-bit, signed integer</td>
	 *             </tr>
	 *             <tr>
	 *             <td align="center">94</td>
	 *             <td align="center">INT32</td>
	 *             <td align="left">32-bit, signed integer</td>
	 *             </tr>
	 *             <tr>
	 *             <td align="center">95</td>
	 *             <td align="center">WCHAR</td>
	 *             <td align="left">String - single</td>
	 *             </tr>
	 *             <tr>
	 *             <td align="center">96</td>
	 *             <td align="center">BYTE</td>
	 *             <td align="left">Unstructured sequence of bytes, bits,
	 *             nibbles etc</td>
	 *             </tr>
	 *             <tr>
	 *             <td align="center">97</td>
	 *             <td align="center">LOGICAL</td>
	 *             <td align="left">Single value boolean expression</td>
	 *             </tr>
	 *             <tr>
	 *             <td align="center">98</td>
	 *             <td align="center">DECIMAL_TYPE</td>
	 *             <td align="left">32-bit, single precisison, floating point
	 *             value</td>
	 *             </tr>
	 *             <tr>
	 *             <td align="center">99</td>
	 *             <td align="center">DOUBLE_TYPE</td>
	 *             <td align="left">64-bit, double precision, floating point
	 *             value</td>
	 *             </tr>
	 *             <tr>
	 *             <td align="center">101</td>
	 *             <td align="center">MSG_BUFFER</td>
	 *             <td align="left">Embedded message buffer</td>
	 *             </tr>
	 *             </table>
	 * 
	 */
	public int itemDataType();

	/**
	 * Frees up the resources used by the buffer.
	 * 
	 * @exception java.io.IOException
	 *                If an I/O error occurs.
	 */
	public void close() throws java.io.IOException;

	/**
	 * Returns the number of bytes that can be read from the input stream
	 * without blocking.
	 * 
	 * @exception java.io.IOException
	 *                If an I/O error occurs.
	 */
	public int available() throws java.io.IOException;

	/**
	 * Marks the current position in this input stream. A subsequent call to the
	 * reset method repositions this stream at the last marked position so that
	 * subsequent reads re-read the same bytes. The readlimit argument tells
	 * this input stream to allow that many bytes to be read before the mark
	 * position gets invalidated.
	 */
	public void mark(int readlimit);

	/**
	 * Tests if this input stream supports the mark and reset methods. The
	 * markSupported method of InputStream returns false.
	 */
	public boolean markSupported();

	/**
	 * Repositions this stream to the last marked position.
	 * 
	 * @exception java.io.IOException
	 *                If an I/O error occurs.
	 */
	public void reset() throws java.io.IOException;

	/**
	 * Reset this InputBuffer. Used only in the case where you want to reuse the
	 * buffer that has already been allocated when the buffer was created.
	 * 
	 * @exception IPCException
	 *                If the buffer cannot be reset.
	 */
	public void refresh() throws IPCException;

	/**
	 * Skips n bytes of input from this input stream. Fewer bytes might be
	 * skipped if the end of the input stream is reached. The actual number k of
	 * bytes to be skipped is equal to the smaller of n and in , where in has
	 * the value returned by the
	 * {@link com.galletro.ipccom.IIPCBufferInputStream.#available
	 * available} method immediately before the skip.
	 * 
	 * @returns The actual number of bytes skipped.
	 * 
	 * @exception java.io.IOException
	 *                If an I/O error occurs.
	 */
	public long skip(long n) throws java.io.IOException;

	/**
	 * Raw read with the same signature as java.io.InputStream.read(byte[]). The raw reads throw
	 * java.io.IOException, while every read...Item method throws IPCException, so a caller mixing
	 * the two must handle both exception types.
	 */
	public int read(byte[] b) throws java.io.IOException;

	/**
	 * Same parameter types and order as java.io.InputStream.read(byte[], int, int), and it throws
	 * java.io.IOException rather than IPCException, like the other raw reads.
	 */
	public int read(byte[] a , int a1 , int a2) throws java.io.IOException;

	/**
	 * Returns an int rather than a byte, unlike readByteItem. Under the java.io.InputStream
	 * convention the int carries both the byte value and an end-of-stream marker, which an early
	 * cast to byte would merge.
	 */
	public int read() throws java.io.IOException;

	/**
	 * Unserializes a byte array into this IPCInputBuffer, ready for use. The
	 * argument passed to this method is expected to be a byte array previously
	 * formed from a call to {@link IIPCBufferOutputStream#toByteArray()}.
	 * 
	 * @param buffer The byte array to convert to an IPCInputBuffer.
	 */
	public void fromByteArray(byte[] buffer) throws com.galletro.ipccom.IPCException;

	/**
	 * Takes no argument, unlike fromByteArray(byte[]), and reports failure as IPCException.
	 */
	public void fromByteArrayFinalWrite() throws com.galletro.ipccom.IPCException;

	/**
	 * Fills this buffer from a stream instead of from a byte array. It is the read-side
	 * counterpart of IIPCBufferOutputStream.writeTo(OutputStream), since the methods here mirror
	 * that interface. Stream failures surface as IPCException, not as java.io.IOException.
	 */
	public void readFrom(java.io.InputStream in) throws com.galletro.ipccom.IPCException;

	/**
	 * Get the next data item from the stream and return it as a byte.
	 * 
		 * @return The next byte available on the stream.
	 *         <p>
	 *         .
	 */
	public byte readByteItem() throws com.galletro.ipccom.IPCException;

	/**
	 * Get the next data item from the stream and return it as a short.
	 * 
		 * @return The next short available on the stream.
	 *         <p>
	 *         .
	 */
	public short readInt16Item() throws com.galletro.ipccom.IPCException;

	/**
	 * Get the next data item from the stream and return it as an int.
	 * 
		 * @return The next int available on the stream.
	 *         <p>
	 *         .
	 */
	public int readInt32Item() throws com.galletro.ipccom.IPCException;

	/**
	 * Get the next data item from the stream and return it as a long.
	 * 
		 * @return The next long available on the stream.
	 *         <p>
	 *         .
	 */
	public long readInt64Item() throws com.galletro.ipccom.IPCException;

	/**
	 * Get the next data item from the stream and return it as a boolean.
	 * 
		 * @return The next boolean value available on the stream.
	 *         <p>
	 *         .
	 */
	public boolean readBoolItem() throws com.galletro.ipccom.IPCException;

	/**
	 * Get the next data item from the stream and return it as a float.
	 * 
		 * @return The next float available on the stream.
	 *         <p>
	 *         .
	 */
	public float readSingleItem() throws com.galletro.ipccom.IPCException;

	/**
	 * Get the next data item from the stream and return it as a double.
	 * 
		 * @return The next double available on the stream.
	 *         <p>
	 *         .
	 */
	public double readDoubleItem() throws com.galletro.ipccom.IPCException;

	/**
	 * Get the next data item from the stream and return it as a String.
	 * 
		 * @return The next String available on the stream.
	 *         <p>
	 *         .
	 */
	public String readStringItem() throws com.galletro.ipccom.IPCException;

	/**
	 * Get the next data item from the stream and return it as an IPCInputBuffer
	 * object.
	 * 
		 * @return The next IPCInputBuffer object available on the stream.
	 *         <p>
	 *         .
	 */
	public IIPCBufferInputStream readMSGBufferItem() throws com.galletro.ipccom.IPCException;

	/**
	 * Get the next data item from the stream and return it as an byte array.
	 * 
		 * @return The next byte array available on the stream.
	 *         <p>
	 *         .
	 */
	public byte[] readByteArrayItem() throws com.galletro.ipccom.IPCException;

	/**
	 * Get the next data item from the stream and return it as a short array.
	 * 
		 * @return The next short array available on the stream.
	 *         <p>
	 *         .
	 */
	public short[] readInt16ArrayItem() throws com.galletro.ipccom.IPCException;

	/**
	 * Get the next data item from the stream and return it as a int array.
	 * 
		 * @return The next int array available on the stream.
	 *         <p>
	 *         .
	 */
	public int[] readInt32ArrayItem() throws com.galletro.ipccom.IPCException;

	/**
	 * Get the next data item from the stream and return it as a long array.
	 * 
		 * @return The next long array available on the stream.
	 *         <p>
	 *         .
	 */
	public long[] readInt64ArrayItem() throws com.galletro.ipccom.IPCException;

	/**
	 * Get the next data item from the stream and return it as a float array.
	 * 
		 * @return The next float array available on the stream.
	 *         <p>
	 *         .
	 */
	public float[] readSingleArrayItem() throws com.galletro.ipccom.IPCException;

	/**
	 * Get the next data item from the stream and return it as a double array.
	 * 
		 * @return The next double array available on the stream.
	 *         <p>
	 *         .
	 */
	public double[] readDoubleArrayItem() throws com.galletro.ipccom.IPCException;

	/**
	 * Get the next data item from the stream and return it as an array of
	 * boolean.
	 * 
		 * @return The next boolean array available on the stream.
	 *         <p>
	 *         .
	 */
	public boolean[] readBoolArrayItem() throws com.galletro.ipccom.IPCException;

	/**
	 * Get the next data item from the stream and return it as a null.
	 * 
	 */
	public void readNullItem() throws com.galletro.ipccom.IPCException;
	
	
}
