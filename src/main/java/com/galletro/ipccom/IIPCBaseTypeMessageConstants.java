/*
 * Short codes for the element types a list item can hold, running from 100 to 127 with no gaps or
 * repeats. As interface fields they are implicitly public, static and final, so each value is a
 * compile-time constant.
 */
package com.galletro.ipccom;

public interface IIPCBaseTypeMessageConstants {
	
	public static short LIST_CSTRING = 100;	
	public static short LIST_INT16 = 101;
	public static short LIST_INT16_ARRAY = 102;	
	public static short LIST_INT32 = 103;
	public static short LIST_INT32_ARRAY = 104;	
	public static short LIST_INT64 = 105;
	public static short LIST_INT64_ARRAY =106;
	public static short LIST_BOOLEAN = 107;
	public static short LIST_BOOLEAN_ARRAY = 108;
	public static short LIST_SINGLE = 109;
	public static short LIST_SINGLE_ARRAY = 110;
	public static short LIST_DOUBLE = 111;
	public static short LIST_DOUBLE_ARRAY = 112;
	public static short LIST_BYTE = 113;
	public static short LIST_BYTE_ARRAY = 114;
	public static short LIST_CHAR = 115;
	public static short LIST_CHAR_ARRAY = 116;
	public static short LIST_NULL = 117;
	
	/**
	 * The signed and unsigned variants continue the numbering from 118, after the null code, so
	 * any new code needs a value not already used, such as 128.
	 */
	public static short LIST_SIGNED_BYTE = 118;
	public static short LIST_SIGNED_INT16 = 119;
	public static short LIST_SIGNED_INT32 = 120;
	public static short LIST_SIGNED_INT64 = 121;	
	public static short LIST_UNSIGNED_INT16 = 122;
	public static short LIST_UNSIGNED_INT32 = 123;
	public static short LIST_UNSIGNED_INT64 = 124;
	public static short LIST_UNSIGNED_INT16_ARRAY = 125;
	public static short LIST_UNSIGNED_INT32_ARRAY = 126;	
	public static short LIST_UNSIGNED_INT64_ARRAY = 127;
	

}
