package com.galletro.ipccom;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a message buffer made of consecutive items. Each item is an 8-byte header (tag word, then
 * data length) followed by that many data bytes. Input arrives in chunks through fromByteArray or
 * readFrom and becomes readable only after an empty final write. After that, one current item is
 * always loaded, and each typed read consumes its data and then loads the next header.
 */
public class IPCBufferInputStream extends InputStream implements IIPCBufferInputStream, IPCBufferItemType {

	protected static final String FACILITY_NAME	=	"IPCBufferInputStream";
	protected ByteArrayOutputStream m_BufferBytes = new ByteArrayOutputStream();
	protected byte[] m_RawBuffer 	= new byte[0];
	protected int 	m_BufferLength 	= 0;
	protected int	m_ItemCount		= 0;
	protected ByteArrayInputStream m_BufferBAIS	= null;
	protected DataInputStream m_BufferDIS		= null;
	protected int 	m_ChunkCount 	= 0;
	protected int 	m_ItemMark 		= 0;
	protected int 	m_MarkLimit 	= java.lang.Integer.MAX_VALUE;
	protected int	m_ItemIndex		= 0;
	protected boolean m_DataValueRead 	= false;
	protected int 	m_ByteReadPos	= 0;
	protected int	m_CurItemDType	= 0;
	protected int	m_CurItemTag	= 0;
	protected byte	m_CurItemMask	= 0;
	protected int	m_CurItemLength	= 0;
	
	public IPCBufferInputStream () {
		// Starting with an empty reader means calls made before any write see an empty buffer.
		m_BufferBAIS	= new ByteArrayInputStream(m_RawBuffer);
		m_BufferDIS 	= new DataInputStream(m_BufferBAIS);
	}
	
	@Override
	public int length() {
		return m_BufferLength;
	}

	@Override
	public int itemCount() {
		return m_ItemCount;
	}
	
	@Override
	public int itemLength() {
		return m_CurItemLength;
	}
	
	@Override
	public int itemTag() {
		return m_CurItemTag;
	}
	
	@Override
	public byte itemMask() {
		return m_CurItemMask;
	}

	@Override
	public int itemDataType() {
		return m_CurItemDType;
	}
	
	@Override
	public void close() throws IOException {
	}

	@Override
	public int available() throws IOException {
		// Counts items, not bytes, from m_ItemIndex, which loadItem increments for each header
		// read. Example: 5 items with m_ItemIndex 2 give 5 - 3 = 2.
		return m_ItemCount - (m_ItemIndex + 1);
	}

	@Override
	public void mark(int readLimit) {
		// The mark is an item index, not a byte offset; a negative readLimit leaves the mark
		// unchanged.
		if (readLimit >= 0) {
			m_MarkLimit += readLimit;
			m_ItemMark = m_ItemIndex;
		}
	}

	@Override
	public boolean markSupported() {
		return true;
	}
	
	@Override
	public void reset() throws IOException {
		m_ItemIndex = 0;
			
		// Mark the original position in the buffer
		try {
			// The byte stream only rewinds to offset 0, so the headers are replayed from the start
			// until the marked item index is reached. IPCException is wrapped because
			// InputStream.reset may only throw IOException.
			m_BufferBAIS.reset();
			m_BufferBAIS.mark(m_BufferLength + 1);		
			
			m_ItemIndex = 0;		
			while (m_ItemIndex < m_ItemMark) {
				nextItem();
				m_ItemIndex++;
			}
		} catch (IPCException e) {
			throw new IOException(e.getMessage());
		}	
	}
	
	@Override
	public void refresh() throws IPCException {
		loadFirstItem();
	}

	@Override
	public long skip(long n) throws IOException {
		long retValue 	= 0;
		long skipCount 	= 0;
		int remaining = this.available(); 
		skipCount = n;
		if (n > remaining)
			skipCount = remaining;
		
		for (long i = 0; i < skipCount; i++) {
			try {
				while (this.nextItem())
					retValue++;
			} catch (IPCException e) {
				throw new IOException(e.getMessage());
			}
		}		
		return retValue;
	}
	
	@Override
	public int read(byte[] b) throws IOException {
		// b must hold at least the current item length. The return value is that length, and the
		// whole item is consumed before the next header is loaded. An empty current item gives -1
		// without advancing.
		int retValue = m_CurItemLength;
		if (m_CurItemLength > 0) {
			// On the bases of our implementation, we return an int value dependent
			// on the current item Length
			m_BufferDIS.read(b, 0, retValue);
			try {
				loadItem();
			} catch (IPCException e) {
				throw new IOException(e.getMessage());
			}	
		}
		else
			retValue = -1;
		
		return retValue;
	}
	
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		// Returns 0 on success rather than a byte count, and -1 for an empty current item.
		int retValue = 0;
		if (m_CurItemLength > 0) {
			// The whole current item is consumed; the requested part is then copied out.
			byte[] temp = new byte[m_CurItemLength];
			m_BufferDIS.read(temp);
			
			try {
				loadItem();
			} catch (IPCException e) {
				throw new IOException(e.getMessage());
			}
			
			// off indexes into the item data, not into b: temp[off .. off+len) is copied to b[0 ..
			// len). off + len must not exceed the item length and len must not exceed b.length, or
			// arraycopy throws IndexOutOfBoundsException.
			System.arraycopy(temp, off, b, 0, len);
			
			temp = null;
		}
		else
			retValue = -1;
		
		return retValue;
	}
	
	@Override
	// General purpose data read.  This method is implemented primarily 
	// in support of a superclass requirement.  This method will iterate through
	// the current item data byte-by-byte.  The iteration (item bytes read) 
	// will be reset upon calling nextItem() or getting the next message.  
	public int read() throws IOException {
		int retValue = 0;

		// m_ByteReadPos limits byte reads to the current item; nextItem and checkItem use it to
		// skip the unread rest.
		if (m_ByteReadPos < m_CurItemLength) {
			retValue = m_BufferDIS.read();
			m_ByteReadPos++;
		}
		else 
			retValue = -1;
		
		return retValue;
	}

	@Override
	public void fromByteArrayFinalWrite() throws IPCException {
		byte[] endInput = new byte[0];
		fromByteArray(endInput);
		endInput = null;
	}

	@Override
	public void fromByteArray(byte[] in) throws IPCException {
		if (in != null) {
			int tmpLength = in.length;
			
			if (tmpLength == 0) {
				// End of write.  Read the raw buffer and initialize the reader object.
				m_RawBuffer = m_BufferBytes.toByteArray();
				m_BufferLength = m_RawBuffer.length;
				m_BufferBytes = null;

				// Initialize buffer reader objects.
				m_BufferBAIS 	= new ByteArrayInputStream(m_RawBuffer);
				m_BufferDIS 	= new DataInputStream(m_BufferBAIS);
				// Every later rewind returns to this mark at offset 0; ByteArrayInputStream
				// ignores the limit argument, so its value has no effect.
				m_BufferBAIS.mark(m_BufferLength + 1);			
				// countItems ends by rewinding to offset 0, so the first header has to be loaded
				// after it, not before.
				m_ItemCount = countItems();
				
				loadItem();
			}
			else {
				if (m_ChunkCount == 0) {
					// First write - re-initialize buffer 
					m_RawBuffer = null;
					m_BufferBAIS = null;
					m_BufferDIS = null;
				}
				else {
					m_ChunkCount++;
				}
				
				// Non-empty chunks are appended in arrival order, and none is parsed until the
				// empty final write.
				m_BufferBytes.write(in, 0, in.length);
				
			}
		}
		else {
			throw new IPCException(-103L, FACILITY_NAME, "Invalid null input parameter (fromByteArray)");
		}
	}
	
	@Override
	public void readFrom(InputStream in) throws IPCException {
		if (in != null) {
			int tmpLength = 0;
			try {
				// available() decides how much each call takes: 0 ends the write, and otherwise
				// that many bytes are read as one chunk. Example: a stream reporting 120 available
				// bytes adds one 120-byte chunk, and the caller repeats until 0 is reported.
				tmpLength = in.available();
			} catch (IOException e) {
				throw new IPCException(-101L,  FACILITY_NAME, "Error in obtaining remaining buffer size", e);
			}
		
			
			if (tmpLength == 0) {
				// No more input: finish the write.
				fromByteArrayFinalWrite();
			}
			else {
				try {
					byte[] tmpBytes = new byte[tmpLength];

					in.read(tmpBytes);
					
					fromByteArray(tmpBytes);
					
					tmpBytes = null;
				} catch (IOException e) {
					throw new IPCException(-101L, FACILITY_NAME, "Error reading input buffer ", e);
				}
			}
		}
		else {
			throw new IPCException(-103L, FACILITY_NAME, "Invalid null input parameter (readFrom)");
		}
	}

	@Override
	public byte readByteItem() throws IPCException {
		byte retValue = 0;
		
		try {
			// For an item of data type 0, checkItem returns false, so the default 0 is returned
			// and the item is still consumed.
			if (checkItem(IPCComMsgDType_Byte, true))
				retValue = m_BufferDIS.readByte();
			
			loadItem();
				
		} catch (EOFException e) {
			throw new IPCException(-106L, FACILITY_NAME, "End of buffer");
		} catch (IOException e) {
			throw new IPCException(-101L, FACILITY_NAME, "Error reading byte from a buffer item", e);
		}
		
		return retValue;
	}

	@Override
	public short readInt16Item() throws IPCException {
		short retValue = 0;
		
		try {
			if (checkItem(IPCComMsgDType_Int16, true)) 
				retValue = m_BufferDIS.readShort();
			
			loadItem();
			
		} catch (EOFException e) {
			throw new IPCException(-106L, FACILITY_NAME, "End of buffer");
		} catch (IOException e) {
			throw new IPCException(-101L, FACILITY_NAME, "Error reading int16 from a buffer item", e);
		}
		
		return retValue;
	}

	@Override
	public int readInt32Item() throws IPCException {
		int retValue = 0;
		
		try {
			if (checkItem(IPCComMsgDType_Int32, true))
				retValue = m_BufferDIS.readInt();
			
			loadItem();
		} catch (EOFException e) {
			throw new IPCException(-106L, FACILITY_NAME, "End of buffer");
		} catch (IOException e) {
			throw new IPCException(-101L, FACILITY_NAME, "Error reading int32 from a buffer item", e);
		}
		
		return retValue;
	}

	@Override
	public long readInt64Item() throws IPCException {
		long retValue = 0;
		
		try {
			if (checkItem(IPCComMsgDType_Int64, true)) 
				retValue = m_BufferDIS.readLong();
			
			loadItem();
		} catch (EOFException e) {
			throw new IPCException(-106L, FACILITY_NAME, "End of buffer");
		} catch (IOException e) {
			throw new IPCException(-101L, FACILITY_NAME, "Error reading int64 from a buffer item", e);
		}
		
		return retValue;
	}
	
	@Override
	public boolean readBoolItem() throws IPCException {
		boolean retValue = false;
		
		try {
			// Booleans are stored with the byte data type.
			if (checkItem(IPCComMsgDType_Boolean, true)) {
				byte temp = m_BufferDIS.readByte();
				// Any nonzero byte reads as true.
				retValue = (temp == 0) ? false: true;
			}
			
			loadItem();
		} catch (EOFException e) {
			throw new IPCException(-106L, FACILITY_NAME, "End of buffer");
		} catch (IOException e) {
			throw new IPCException(-101L, FACILITY_NAME, "Error reading int64 from a buffer item", e);
		}
		
		return retValue;
	}
	
	public static float arr2float (byte[] arr, int start) {
		int i = 0;
		int len = 4;
		int cnt = 0;
		byte[] tmp = new byte[len];
		// arr must hold at least start + 4 bytes. The bytes are assembled little-endian: {0x00,
		// 0x00, 0x80, 0x3F} gives bits 0x3F800000, which is 1.0f.
		for (i=start; i<(start+len); i++) {
			tmp[cnt] = arr[i];
			cnt++;
			}
		
		int accum = 0;
		i = 0;
		for ( int shiftBy = 0; shiftBy < 32; shiftBy += 8 ) {
			accum |= ( (long)( tmp[i] & 0xff ) ) << shiftBy;
			i++;
		}
		return Float.intBitsToFloat(accum);
			}
	
	@Override
	public float readSingleItem() throws IPCException {
		float retValue = 0.0f;
		
		try {
			if (checkItem(IPCComMsgDType_Single, true)) {
				// The item bytes are in little-endian order.
				byte[] tmp = new byte[m_CurItemLength];
				// Only the first 4 bytes are decoded, so the item must be at least 4 bytes long.
				m_BufferDIS.read(tmp, 0, m_CurItemLength);				
				retValue = arr2float(tmp, 0);
				tmp = null;
			}
			
			loadItem();
		} catch (EOFException e) {
			throw new IPCException(-106L, FACILITY_NAME, "End of buffer");
		} catch (IOException e) {
			throw new IPCException(-101L, FACILITY_NAME, "Error reading float from a buffer item", e);
		}
		
		return retValue;
	}
	
	public static double arr2double (byte[] arr, int start) {
		int i = 0;
		int len = 8;
		int cnt = 0;
		byte[] tmp = new byte[len];
		// arr must hold at least start + 8 bytes. The bytes are assembled little-endian:
		// {0,0,0,0,0,0,0xF0,0x3F} gives bits 0x3FF0000000000000, which is 1.0.
		for (i=start; i<(start+len); i++) {
			tmp[cnt] = arr[i];
			cnt++;
			}
		
		long accum = 0;
		i = 0;
		for ( int shiftBy = 0; shiftBy < 64; shiftBy += 8 ) {
			accum |= ( (long)( tmp[i] & 0xff ) ) << shiftBy;
			i++;
		}
		return Double.longBitsToDouble(accum);
	}
	
	@Override
	public double readDoubleItem() throws IPCException {
		double retValue = 0;
		
		try {
			if (this.checkItem(IPCComMsgDType_Double, true)) {
				// The item bytes are in little-endian order.
				byte[] tmp = new byte[m_CurItemLength];
								
				// Only the first 8 bytes are decoded, so the item must be at least 8 bytes long.
				m_BufferDIS.read(tmp, 0, m_CurItemLength);
				retValue = arr2double(tmp, 0);
			}
			
			loadItem();
		} catch (EOFException e) {
			throw new IPCException(-106L, FACILITY_NAME, "End of buffer");
		} catch (IOException e) {
			throw new IPCException(-101L, FACILITY_NAME, "Error reading double from a buffer item", e);
		} 
		
		return retValue;
	}
	
	@Override
	public String readStringItem() throws IPCException {
		String retValue = null;
		
		// If the current item has already been partly read, proceed to the 
		// next item before reading it.
		
		if (m_ByteReadPos > 0) {
			if (!nextItem())
				throw new IPCException(-106L, FACILITY_NAME, "End of buffer");
		}
		
		try {
	        // Unlike the other typed reads, this does not call checkItem. A data type 0 item gives
	        // null, an empty item of a string type gives "", and any other type throws -105.
	        if (m_CurItemLength > 0)
	        {	        	
	            // Strings are handled based on its data type definition.
		        switch (m_CurItemDType) {
		        //----------------------------------------------------------------------
		        // Byte Arrays
		        //----------------------------------------------------------------------
		        // The data type selects the character set used to decode the bytes.
		        case IPCComMsgDType_CString:
		            {
		                byte[] tmp = new byte[m_CurItemLength];
		                m_BufferDIS.read(tmp, 0, tmp.length);
		                retValue = new String(tmp, "ASCII");
		            }
		            break;
		        case IPCComMsgDType_UTF8String:
		            {
		                byte[] tmp = new byte[m_CurItemLength];
		                m_BufferDIS.read(tmp, 0, tmp.length);
		                retValue = new String(tmp, "UTF-8");
		            }
		            break;
		        case IPCComMsgDType_UTF16String:
		            {
		                byte[] tmp = new byte[m_CurItemLength];
		                m_BufferDIS.read(tmp, 0, tmp.length);
		                retValue = new String(tmp, "UTF-16LE");
		            }
		            break;
		        case IPCComMsgDType_UTF32String:
		            {
		                byte[] tmp = new byte[m_CurItemLength];
		                m_BufferDIS.read(tmp, 0, tmp.length);
		                retValue = new String(tmp, "UTF-32LE");
		            }
		            break;
		            
		        case 0:
		        	break;
		            
		        default:
		            throw new IPCException(-105L, FACILITY_NAME, "Requesting item data of the incorrect type");
		        }
	        }
	        // Empty Item
	        else if (m_CurItemDType != 0)
	        {
	        	retValue = "";
	        }
				
			loadItem();
		} catch (EOFException e) {
			throw new IPCException(-106L, FACILITY_NAME, "End of buffer");
		} catch (IOException e) {
			// UnsupportedEncodingException is an IOException and ends up here as -101.
			throw new IPCException(-101L, FACILITY_NAME, "Error reading double from a buffer item", e);
		}
		
		return retValue;
	}
	
	@Override
	public IIPCBufferInputStream readMSGBufferItem() throws IPCException {
		IIPCBufferInputStream retValue = null;
		
		try {
			if (checkItem(IPCComMsgDType_MSGBuffer, true)) {
				byte[] temp = new byte[m_CurItemLength];
				m_BufferDIS.read(temp, 0, m_CurItemLength);
				// The item data becomes a separate nested reader: one chunk followed by the empty
				// final write, which counts its items and loads its first header.
				retValue = new IPCBufferInputStream();
				retValue.fromByteArray(temp);
				retValue.fromByteArrayFinalWrite();
				temp = null;
			}

			loadItem();
		} catch (EOFException e) {
			throw new IPCException(-106L, FACILITY_NAME, "End of buffer");
		} catch (IOException e) {
			throw new IPCException(-101L, FACILITY_NAME, "Error reading message buffer from a buffer item", e);
		}
		
		return retValue;
	}

	@Override
	public byte[] readByteArrayItem() throws IPCException {
		byte[] retValue = null;
		
		try {
			if (checkItem(IPCComMsgDType_ByteArray, true)) {

				retValue = new byte[m_CurItemLength];
				// There is the case that the byte array contains a length of zero as
				// the array value.  In this case a valid value should be returned that is,
				// a valid byte buffer with no elements in it, not null.
				if (m_CurItemLength > 0)
					m_BufferDIS.read(retValue, 0, m_CurItemLength);
			}	
			
			loadItem();
		} catch (EOFException e) {
			throw new IPCException(-106L, FACILITY_NAME, "End of buffer");
		} catch (IOException e) {
			throw new IPCException(-101L, FACILITY_NAME, "Error reading byte array from a buffer item", e);
		}
		
		return retValue;
	}

	@Override
	public short[] readInt16ArrayItem() throws IPCException {
		short[] retValue = null;
		int arrayElements = 0;
		
		// We should provide for situations where this is called and the DType is not as 
		// this defined.  Call checkItem() to handle this...
		checkItem(IPCComMsgDType_Int16Array, true);
		
		try {
			if (m_CurItemLength != 0)
			{
				arrayElements = m_CurItemLength / 2;
				retValue = new short[arrayElements];
				
				for (int i = 0; i < arrayElements; i++) {
					retValue[i] = m_BufferDIS.readShort();
				}	
			}
			else if (m_CurItemDType != 0) {
				retValue = new short[0];
			}
			
			loadItem();
		} catch (EOFException e) {
			throw new IPCException(-106L, FACILITY_NAME, "End of buffer");
		} catch (IOException e) {
			throw new IPCException(-101L, FACILITY_NAME, "Error reading byte array from a buffer item", e);
		}
		
		return retValue;
	}

	@Override
	public int[] readInt32ArrayItem() throws IPCException {
		int[] retValue = null;
		
		// We should provide for situations where this is called and the DType is not as 
		// this defined.  Call checkItem() to handle this...
		checkItem(IPCComMsgDType_Int32Array, true);
		
		try {
			if (m_CurItemLength != 0)
			{
				// Element count is length / 4, so 12 bytes give 3 ints.
				int arrayElements = m_CurItemLength / 4;
				retValue = new int[arrayElements];
				
				for (int i = 0; i < arrayElements; i++) {
					retValue[i] = m_BufferDIS.readInt();
				}
			}
			else if (m_CurItemDType != 0) {
				retValue = new int[0];
			}
			
			loadItem();
		} catch (EOFException e) {
			throw new IPCException(-106L, FACILITY_NAME, "End of buffer");
		} catch (IOException e) {
			throw new IPCException(-101L, FACILITY_NAME, "Error reading int32 array from a buffer item", e);
		}
		
		return retValue;
	}

	@Override
	public long[] readInt64ArrayItem() throws IPCException {
		long[] retValue = null;
		
		// We should provide for situations where this is called and the DType is not as 
		// this defined.  Call checkItem() to handle this...
		checkItem(IPCComMsgDType_Int64Array, true);
		
		try {
			if (m_CurItemLength != 0)
			{
				// Element count is length / 8, so 16 bytes give 2 longs.
				int arrayElements = m_CurItemLength / 8;
				retValue = new long[arrayElements];
				
				for (int i = 0; i < arrayElements; i++) {
					retValue[i] = m_BufferDIS.readLong();
				}
			}
			else if (m_CurItemDType != 0) {
				retValue = new long[0];
			}
			
			loadItem();
		} catch (EOFException e) {
			throw new IPCException(-106L, FACILITY_NAME, "End of buffer");
		} catch (IOException e) {
			throw new IPCException(-101L, FACILITY_NAME, "Error reading int32 array from a buffer item", e);
		}
		
		return retValue;
	}

	@Override
	public float[] readSingleArrayItem() throws IPCException {
		float[] retValue = null;
		
		// We should provide for situations where this is called and the DType is not as 
		// this defined.  Call checkItem() to handle this...
		checkItem(IPCComMsgDType_SingleArray, true);
		
		try {
			
			if (m_CurItemLength != 0)
			{
				int arrayElements = m_CurItemLength / 4;
				retValue = new float[arrayElements];
				
				for (int i = 0; i < arrayElements; i++) {
					// Elements are read big-endian by DataInputStream.
					retValue[i] = (float)m_BufferDIS.readFloat();
				}
			}
			else if (m_CurItemDType != 0) {
				retValue = new float[0];
			}
			
			loadItem();
		} catch (EOFException e) {
			throw new IPCException(-106L, FACILITY_NAME, "End of buffer");
		} catch (IOException e) {
			throw new IPCException(-101L, FACILITY_NAME, "Error reading float array from a buffer item", e);
		}
		
		return retValue;
	}	

	@Override
	public double[] readDoubleArrayItem() throws IPCException {
		double[] retValue = null;
		
		// We should provide for situations where this is called and the DType is not as 
		// this defined.  Call checkItem() to handle this...
		checkItem(IPCComMsgDType_DoubleArray, true);
		
		try {
			
			if (m_CurItemLength != 0)
			{
				int arrayElements = m_CurItemLength / 8;
				retValue = new double[arrayElements];
				
				for (int i = 0; i < arrayElements; i++) {
					retValue[i] = m_BufferDIS.readDouble();
				}
			}
			else if (m_CurItemDType != 0) {
				retValue = new double[0];
			}
			
			loadItem();
		} catch (EOFException e) {
			throw new IPCException(-106L, FACILITY_NAME, "End of buffer");
		} catch (IOException e) {
			throw new IPCException(-101L, FACILITY_NAME, "Error reading double array from a buffer item", e);
		}
		
		return retValue;
	}	
	
	@Override
	public boolean[] readBoolArrayItem() throws IPCException {
		boolean[] retValue = null;
		
		// We should provide for situations where this is called and the DType is not as 
		// this defined.  Call checkItem() to handle this...
		checkItem(IPCComMsgDType_BooleanArray, true);
		
		try {
			if (m_CurItemLength != 0)
			{
				byte[] temp = new byte[m_CurItemLength];
				// One byte per element; any nonzero byte is true.
				retValue = new boolean[m_CurItemLength];
								
				m_BufferDIS.read(temp, 0, m_CurItemLength);				
				for (int i = 0; i < m_CurItemLength; i++) {
					retValue[i] = (temp[i] == 0) ? false : true;
				}
			}
			else if (m_CurItemDType != 0)
				retValue = new boolean[0];
			
			loadItem();
		} catch (EOFException e) {
			throw new IPCException(-106L, FACILITY_NAME, "End of buffer");
		} catch (IOException e) {
			throw new IPCException(-101L, FACILITY_NAME, "Error reading byte array from a buffer item", e);
		}
		
		return retValue;
	}
	
	@Override 
	public void readNullItem() throws IPCException {
		loadItem();
	}
	
	/**
	 * Reads the header of the next item and makes it the current item. 
	 * 
	 * @throws			IPCException
	 */
	protected void loadItem() throws IPCException {
		int tag 	= 0;
		int dataLen = 0;
		
		// An item header is the tag followed by the data length (8 bytes).
		if (m_BufferBAIS.available() >= 8) {
			try {
				// DataInputStream reads both header ints big-endian.
				tag = m_BufferDIS.readInt();
				dataLen = m_BufferDIS.readInt();
				
				// The item data must lie within the remaining buffer bytes.
				if (dataLen < 0 || dataLen > m_BufferBAIS.available())
					throw new IPCException(-104L, FACILITY_NAME, "Buffer item corrupt");
				
				// The one tag word carries three fields split by the interface masks; the mask
				// field is shifted down 16 bits and then truncated to a byte.
				m_CurItemTag 		= (tag & IPCComMsgM_ItemTag);
				m_CurItemMask 		= (byte)((tag & IPCComMsgM_ItemMask) >> 16);
				m_CurItemDType		= (tag & IPCComMsgM_ItemDType);
				m_CurItemLength 	= dataLen;
				
				m_DataValueRead		= false;
				m_ByteReadPos 		= 0;
				m_ItemIndex++;
			} catch (Exception e) {
				throw new IPCException(-104L, FACILITY_NAME, "Buffer item corrupt");
			}
		}
	}
	

	protected boolean nextItem() throws IPCException {
		boolean returnValue = false;
		int msgLength = m_BufferLength;
		int remaining = m_BufferBAIS.available();
		// Returns false without changes when the buffer is empty or fully consumed; the remaining
		// count is taken before the skip below.
		if (msgLength > 0 && remaining != 0)
		{
	        // If the message has been only partly consumed, skip to the end of the current item data.
	        if (m_ByteReadPos > 0 )
	        {
	            try
	            {
	                // Skips the bytes not yet taken by read(), so the stream sits at the next
	                // header.
	                m_BufferDIS.skipBytes(m_CurItemLength - m_ByteReadPos);
	            }
	            catch (Exception e)
	            {
	                throw new IPCException(-104L, FACILITY_NAME, "Buffer is corrupt");
	            }
	        }

	        if (8 > remaining )
	            throw new IPCException(-104L, FACILITY_NAME, "Buffer incomplete");
	        
	        try {
	        	loadItem();
	        	returnValue = true;
	        }
	        catch (IPCException e) {
	        	throw e;
	        }
		}	
		
		return returnValue;
	}
	
	private int countItems() throws IPCException {
		int returnValue = 0;
		int inLength = m_BufferLength;
		
		if (inLength > 0)
		{
            int dataLen = 0;

            // A non-empty buffer shorter than one header is rejected; an empty buffer counts 0
            // items.
            if (8 > inLength) {
        		throw new IPCException(-104L, FACILITY_NAME, "Buffer incomplete");
            }

            try
            {
                m_BufferBAIS.mark(m_BufferLength + 1);
                
                // Counting stops at the end of the buffer or at a zero tag.
                while (m_BufferBAIS.available() > 0 && m_BufferDIS.readInt() != 0)
                {
                    returnValue++;
                    dataLen = m_BufferDIS.readInt();
                    m_BufferDIS.skipBytes(dataLen);
                }
                
                // Rewinding to offset 0 and marking again leaves the stream where it was before
                // counting.
                m_BufferBAIS.reset();
                m_BufferBAIS.mark(m_BufferLength + 1);
            }
            catch (Exception e)
            {
                throw new IPCException(-104L, FACILITY_NAME, "Buffer is corrupt");
            }

		}
		
		return returnValue;
	}

	/**
	 * Returns verification of the specified data type match with the 
	 * current item's data type. An empty data value is not accepted.
	 * 
	 * @param itemType	The data type to check against.
	 * @return			True if the type matches that of the current item's data type
	 * 					and the item has data to read.
	 * 
	 * @throws			IPCException
	 */
	protected boolean checkItem(int itemType) throws IPCException{
		return this.checkItem(itemType, false);
		}

	/**
	 * Returns verification of the specified data type match with the 
	 * current item's data type and will verify if an empty 
	 * data value is valid as part of the current item request.
	 * <p>
	 * A type mismatch throws an exception unless the current item data 
	 * type is empty.
	 * 
	 * @param itemType		The data type to check against.
	 * @param canBeEmpty	If false, an empty data value throws an exception.
	 * @return				True if the type matches that of the current 
	 * 							item's data type and the item has data to read.
	 * 
	 * @throws				IPCException
	 */	
	protected boolean checkItem(int itemType, boolean canBeEmpty) throws IPCException {
		
		boolean canRead = false;
		
		// Data type 0 matches any request without throwing and returns false, so the callers
		// return their defaults.
		if (m_CurItemDType == itemType)
		{		
			if (m_CurItemLength > 0) {
				canRead = true;		        
			}
			else {
	            if (!canBeEmpty) {
	            	throw new IPCException(-119L, 
	            			FACILITY_NAME,
	            			"Illegal empty Item data value");
	            }
			}
			
			// If the message has been only partly consumed, skip to the end of the current item data.
			if (m_ByteReadPos > 0) {
				if (!nextItem())
					throw new IPCException(-106L, FACILITY_NAME, "End of buffer");
			}
		}
        else if (m_CurItemDType != 0)
        {
        	throw new IPCException(-105L, FACILITY_NAME, "Requesting item data of the incorrect type");
        }
			
		return canRead;
	}
	
	protected void loadFirstItem() throws IPCException {
		// The current item is cleared before the first header is loaded, so a buffer too short for
		// a header leaves an empty current item of data type 0.
		m_BufferBAIS.reset();
		m_BufferBAIS.mark(m_BufferLength + 1);		
		
		m_ItemMark 		= 0;
		m_ItemIndex		= 0;
		m_DataValueRead = false;
		m_ByteReadPos 	= 0;
		m_CurItemDType	= 0;
		m_CurItemTag	= 0;
		m_CurItemMask 	= 0;
		m_CurItemLength = 0;
		
		loadItem();
	}

}
