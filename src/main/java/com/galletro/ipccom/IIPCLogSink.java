/*
 * Log destination with a numeric verbosity level that is set and read through the accessors. It
 * offers three ways to log: plain text, an error code with text, or an exception.
 */
package com.galletro.ipccom;

public interface IIPCLogSink {

	public static  long IPCLOGSINK_NO_LOGGING = 0 ;
	public static  long IPCLOGSINK_LOG_FATAL = 1 ;
	public static  long IPCLOGSINK_LOG_ERRORS = 2 ;
	public static  long IPCLOGSINK_LOG_DEBUG =  3 ;
	public static  long IPCLOGSINK_LOG_TRACE =  4 ;
	public static  long IPCLOGSINK_LOG_DETAILS = 5 ;
	/**
	 * Shares the value 0 with NO_LOGGING.
	 */
	public static  long IPCLOGSINK_LOG_MESSAGE = 0 ;		
	public static  String IPCLOGSINK_DEFAULT_LOG_FILE_NAME = "ipccom.log";
	
	public long setLoggingLevel(long theLevel) throws IPCException;
	
	public long getLoggingLevel() throws IPCException;
	
	public void doLogMessage(String msgNumber, long level, String msg);
	
	public void doLogError(java.lang.String msgNumber, long level, long errcode, java.lang.String errmsg);
	
	public void doLogException(String msgNumber, long level, long echo, Exception ex);
}
