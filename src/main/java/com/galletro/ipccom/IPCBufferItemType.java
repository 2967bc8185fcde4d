/*
 * Constants for the tagged item format of the IPC message buffer. Each item starts with a 32-bit
 * header word: the low 16 bits hold the tag, bits 16 to 23 a mask field, and the top 8 bits a data
 * type code. A 4-byte length and the payload follow. IPCBufferOutputStream ORs a type code with
 * the masked tag to build that header word.
 */
package com.galletro.ipccom;

public interface IPCBufferItemType {
	/**
	 * Common IPC MSG buffer item header mask constants.
	 */
		public static final int IPCComMsgM_ItemTag				=  0x0000FFFF;
		public static final int IPCComMsgM_ItemMask				=  0x00FF0000;
		public static final int IPCComMsgM_ItemDType			=  0xFF000000;
	
		/**
		 * Shift counts for each header field are 0, 16 (0x10) and 24 (0x18), matching the masks
		 * above.
		 */
		public static final int IPCComMsgV_ItemTag				=  0x00000000;
		public static final int IPCComMsgV_ItemMask				=  0x00000010;
		public static final int IPCComMsgV_ItemDType			=  0x00000018;
		
	
		/**
		 * The header word plus the 4-byte length word make 8 bytes, which is the full size of a
		 * null item.
		 */
		public static final int IPCComMsg_MinItemLength			=  8 ;
	
		/**
		 * Tag used by the plain OutputStream write methods, which carry no caller-chosen tag.
		 */
		public static final int IPCComMsgT_Anonymous			=  0x0000;
	
	/**
	 * Common IPC MSG buffer Data Type constants.
	 */
	
		public static final int IPCComMsgDType_IsArray			=  0x80000000;
		public static final int IPCComMsgDType_Null				=  0x00000000;
		public static final int IPCComMsgDType_Any				=  0xFF000000;
		public static final int IPCComMsgDType_Byte				=  0x01000000;
		/**
		 * Boolean shares the Byte code 0x01, so the type byte alone does not tell the two apart.
		 */
		public static final int IPCComMsgDType_Boolean			=  0x01000000;
		public static final int IPCComMsgDType_Int16			=  0x02000000;
		public static final int IPCComMsgDType_Int32			=  0x03000000;
		public static final int IPCComMsgDType_Int64			=  0x04000000;
		public static final int IPCComMsgDType_Single			=  0x05000000;
		public static final int IPCComMsgDType_Double			=  0x06000000;
		public static final int IPCComMsgDType_CString			=  0x10000000;
		public static final int IPCComMsgDType_UTF8String		=  0x11000000;
		public static final int IPCComMsgDType_UTF16String		=  0x12000000;
		public static final int IPCComMsgDType_UTF32String		=  0x13000000;
		public static final int IPCComMsgDType_Opaque			=  0x23000000;
		public static final int IPCComMsgDType_MSGBuffer		=  0x30000000;
		/**
		 * Each array code has the IsArray top bit set, for example 0x81000000 & 0x80000000 is
		 * nonzero.
		 */
		public static final int IPCComMsgDType_ByteArray		=  0x81000000;
		public static final int IPCComMsgDType_BooleanArray		=  0x82000000;
		public static final int IPCComMsgDType_Int16Array		=  0x83000000;
		public static final int IPCComMsgDType_Int32Array		=  0x84000000;
		public static final int IPCComMsgDType_Int64Array		=  0x85000000;
		public static final int IPCComMsgDType_SingleArray		=  0x86000000;
		public static final int IPCComMsgDType_DoubleArray		=  0x87000000;
		

			
}
