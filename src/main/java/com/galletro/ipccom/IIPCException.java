package com.galletro.ipccom;

/**
 * A custom exception class for thrown errors from asynchronous or server-side IPC
 * clients. The thrown exception is coded so as to represent processing errors from
 * the base types of communications exceptions (i.e. exceptions giving information
 * about TCP connection failures, or because of malformed messages).
 *  
 */

public interface IIPCException {


    
    /**
     * These are typed long, but IPCERROR_MAX_VALUE equals Integer.MAX_VALUE, so values in this
     * range also fit in an int.
     */
    public static  long IPCERROR_MIN_VALUE = 		0;
	public static  long IPCERROR_MAX_VALUE = 		2147483647;	
	public static  long IPCERROR_SUCCESS = 			0;
	/**
	 * Codes -1 to -3 are failures of the connection and of each side. Codes -100 to -119 run
	 * without gaps and cover internal, parameter, buffer and marshalling failures. A new code must
	 * not reuse a value.
	 */
	public static  long IPCERROR_REJECT_CONNECTION =       (-1);
	public static  long IPCERROR_SERVER_INTERNAL_ERROR =  (-2);
	public static  long IPCERROR_CLIENT_INTERNAL_ERROR =  (-3);
	public static  long IPCERROR_INTERNAL_ERROR =		(-100);	
	public static  long IPCERROR_LANGUAGE_ERROR         = (-101);
	public static  long IPCERROR_SYSTEM_ERROR =			(-102);
	public static  long IPCERROR_PARAMETER_ERROR =		(-103);
	public static  long IPCERROR_CORRUPT_BUFFER =		(-104);
	public static  long IPCERROR_WRONG_DATA_TYPE =		(-105);
	public static  long IPCERROR_EOB =					(-106);
	public static  long IPCERROR_NULL_OBJECT =			(-107);
	public static  long IPCERROR_WRITE_PAST_END =		(-108);
	public static  long IPCERROR_INVALID_OUTPUT_MSG_CLASS = (-109);	
	public static  long IPCERROR_INVALID_INPUT_MSG_CLASS = (-110);	
	public static  long IPCERROR_OUTPUT_MSG_IN_USE =	(-111);
	public static  long IPCERROR_INPUT_MSG_IN_USE = 	(-112);	
	public static  long IPCERROR_GET_FIELD_ERROR =		(-113);		
	public static  long IPCERROR_FIELD_TYPE_MISMATCH =	(-114);			
	public static  long IPCERROR_NO_MARSHALLING_HANDLER = (-115	);
	public static  long IPCERROR_MARSHALLING_ERROR =		(-116);	
	public static  long IPCERROR_CORRUPT_MESSAGE =			(-117);
	public static  long IPCERROR_UNMARSHALLING_ERROR =		(-118);	
	public static  long IPCERROR_CORRUPT_ITEM =			    (-119);	
	
	
	
	
	/**
     * Gets the error code value.
     *
     * @return Integer representing the error code value.
     */
	public long errorNumber();
	
	
	/**
     * Gets the error facility string.
     *
     * @return A string indicating the exception.
     */	
	public String errorFacility();
	
}
