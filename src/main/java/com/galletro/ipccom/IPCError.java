/*
 * Error codes used as IPCException error numbers. 0 is success, -1 to -3 cover rejection and
 * server or client internal failures, and -100 to -109 cover internal, language, system,
 * parameter, buffer, type, end-of-buffer, null, overrun and communication failures.
 */
package com.galletro.ipccom;

public interface IPCError {

    public static final long IPCError_MinValue = 0;
    
    /**
     * Equals Integer.MAX_VALUE, 2^31 - 1.
     */
    public static final long IPCError_MaxValue = 2147483647;
    

	public static final long IPCError_Success					 = 0;
	
	public static final long IPCError_RejectConnection			 = -1;
	
	public static final long IPCError_ServerInternalError		 = -2;  
	
	public static final long IPCError_ClientInternalError		 = -3;
	
	public static final long IPCError_InternalError			     = -100; 
	
	public static final long IPCError_LanguageError		         = -101; 

	public static final long IPCError_SystemError			     = -102; 
	
	public static final long IPCError_ParameterError		     = -103; 
	
	public static final long IPCError_CorruptBuffer			     = -104; 
	
	public static final long IPCError_WrongDataType			     = -105; 
	
	public static final long IPCError_EOB					     = -106; 
	
	public static final long IPCError_NullObject			     = -107; 

	public static final long IPCError_WritePastEnd			     = -108; 
	
	public static final long IPCError_CommunicationError	     = -109; 
	
}
