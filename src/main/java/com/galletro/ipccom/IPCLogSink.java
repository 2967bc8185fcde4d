package com.galletro.ipccom;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Class implementing the methods to provide a default implementation of
 * the IPCLogSink interface. <p> The default IPCLogSink simply sends logging
 * messages to a specified log file.
 *
 */
public class IPCLogSink implements IIPCLogSink {


  /** The ipccom facility name for this class, used in all log messages. */
  private static final String s_Facility = "IPCLogSink";
  /** Separator used in the log file */
  private static final String s_seperator = "======================================================================";

  /**
   * These formatters and the offset string are static, shared by every sink instance.
   */
  private static DecimalFormat fmt1 = new DecimalFormat("0");
  private static DecimalFormat fmt2 = new DecimalFormat("00");
  private static SimpleDateFormat tf;
  private static SimpleDateFormat tfbkp;
  /**
   * tzostr is computed once at class load, so the printed offset does not follow a later
   * daylight-saving or default time zone change.
   */
  private static TimeZone tz = TimeZone.getDefault();
  private static String tzostr;

  static {
    tfbkp = new SimpleDateFormat("HHmmss");
    tfbkp.setTimeZone(tz);
    tf = createTimeFormatter();
    tzostr = timeZoneOffset();
  }

  /** ipccom logging level to use */
  private long m_loggingLevel = 0;
  /** ipccom log file name to use */
  private String m_logFileName = "ipccom.log";
  /** ipccom log file to use */
  private File m_file = null;
  /** ipccom writer to use */
  private PrintWriter m_writer = null;


  /**
   * Construct a default ipccom log sink
   */
  public IPCLogSink() {
  }


  /**
   * Construct an ipccom log sink writing to the given file
   */
  public IPCLogSink(String logFileName, boolean appendLog, long logginglevel)
  throws IPCException {
    this.m_logFileName = logFileName;
    m_loggingLevel = logginglevel;
    // The file is opened only for a positive level. A sink built with level 0 has no writer until
    // setLoggingLevel enables it.
    if (m_loggingLevel > 0) {
      createLogFile(appendLog);
    }
  }

  
  /**
   * Finalizer
   */
  protected void finalize() throws Throwable {
	  m_writer.close();
	  super.finalize();
  }

  /**
   * Set the logging level to use. The logging level 
   * provided sets an upper bound on the level of messages that will 
   * be logged - messages with a logging level greater than the logging 
   * level supplied will not be logged. 
   */
  public long setLoggingLevel(long newLevel) throws IPCException {
    long oldLevel =m_loggingLevel;
    m_loggingLevel = newLevel;
    
    //if we are enabling logging and no file exists yet, lets create one!
    if (newLevel > 0 && (m_file == null || !m_file.exists())) {
      createLogFile(true);
    }
    
   return oldLevel;
  }

  /**
   * Return the logging level to use. The logging level sets an
   * upper bound on the level of messages that will be logged - messages
   * with a logging level greater than the logging level supplied will not be
   * logged.
   */
  public long getLoggingLevel() throws IPCException {
    return m_loggingLevel;
  }


  /**
   * Called to generate a single line log entry for a message.
   *
   * @param  ipccomFacilityName The IPCCom facility name (component name) the message
   *                     applies to.
   * @param  ipccomErrorLevel  An error level to indicate the importance of this message.
   *                     Messages with a level greater than the current logging
   *                     level are not logged.
   * @param ipccomMsgDetail  The application specific log message to be logged.
   */
  public void doLogMessage(String ipccomFacilityName, long ipccomErrorLevel,
		  				   String ipccomMsgDetail) {
	  // The comparison is inclusive, so a message at exactly the current level is logged. Plain
	  // messages carry error code 0.
	  if (ipccomErrorLevel <= m_loggingLevel) {
		  String logMsg = formatMsg(ipccomFacilityName, 0, ipccomErrorLevel, ipccomMsgDetail); 
		  writeMsg(logMsg);
	  }
  }



  /**
   * Called to generate a log entry for an error/warning message. 
   * 
   * @param  ipccomFacilityName The IPCCom facility name (component name) the error applies to.
   * @param  ipccomErrorCode   An error code corresponding to the error causing this call.
   * @param  ipccomErrorLevel  An error level to indicate the importance of this message.
   *                     Messages with a level greater than the current logging
   *                     level are not logged.
   * @param  ipccomErrorDetail Detailed message describing the error or warning issued.
   */
  public void doLogError(String ipccomFacilityName, long ipccomErrorCode, long ipccomErrorLevel,
		  				 String ipccomErrorDetail) {
	  if (ipccomErrorLevel <= m_loggingLevel) {
		  String errorMsg = formatMsg(ipccomFacilityName, ipccomErrorCode, ipccomErrorLevel, ipccomErrorDetail); 
		  writeMsg(errorMsg);
	  }
  }


/**
   * Called to generate a log entry for an exception. At verbose logging
   * levels one entry is written per stack trace element.
   * 
   * @param  ipccomFacilityName The IPCCom facility name (component name) the error applies to.
   * @param  ipccomErrorCode   An error code corresponding to the error causing this call.
   * @param  ipccomErrorLevel  An error level to indicate the importance of this message.
   *                     Messages with a level greater than the current logging
   *                     level are not logged.
   * @param  ipccomException The exception object describing the error or warning issued.
   */
  public void doLogException(String ipccomFacilityName, long ipccomErrorCode, long ipccomErrorLevel, Exception ipccomException) {
	  if (ipccomErrorLevel <= m_loggingLevel) {
		  // At level 3 and above each stack frame becomes its own line, repeating the exception
		  // class and message. For example, ten frames give ten lines, and an empty stack trace
		  // writes nothing.
		  if (m_loggingLevel >= 3L){
			  StackTraceElement[] ste = ipccomException.getStackTrace();
			  for (int i=0; i < ste.length; i++){
				  String stacktraceStr = ste[i].toString();
				  String stacktraceMsg = formatMsg(ipccomFacilityName, ipccomErrorCode, ipccomErrorLevel, 
												   new StringBuilder(ipccomException.getClass().getName()).append(": ").
														 append(ipccomException.getMessage()).append(" at ").
														 append(stacktraceStr).toString());
				  writeMsg(stacktraceMsg);
			  }
		  } else {
			  String exceptionMsg = formatMsg(ipccomFacilityName, ipccomErrorCode, ipccomErrorLevel, 
											  new StringBuilder(ipccomException.getClass().getName()).append(": ").
														append(ipccomException.getMessage()).toString());
			  writeMsg(exceptionMsg);
		  }
	  }
  }


  /*
   * Creates the log file for this IPCLogSink if possible.
   * 
   * @param append True to append to an existing log file
   * @throws IPCException 
   */
  private void createLogFile(boolean append) throws IPCException {
	    m_file = new File(m_logFileName);
	    try {
	      // An existing file is reused. The exception is thrown only when a missing file cannot be
	      // created.
	      if (!m_file.exists()) {
	        if(!m_file.createNewFile()) {
	          throw new IPCException(-100L,
	                                 s_Facility, "Unable to create log file: " +
	                                 m_file.getAbsolutePath());
	        }
	      }
	      // With append false an existing log is truncated.
	      FileOutputStream fos = new FileOutputStream(m_logFileName, append);
	      BufferedOutputStream bos = new BufferedOutputStream(fos);
	      
	      m_writer = new PrintWriter(bos);
	      writeOpeningInfo();
	    } catch (IOException ioe) {
	      throw new IPCException(-100L,
	                             s_Facility, "Error (" + ioe.getMessage() + ") opening file: " +
	                             m_file.getAbsolutePath());
	    }
  }

  /**
   * Logs details about the state of this LogSink to the log file.
   * @throws IPCException 
   */
  private void writeOpeningInfo() throws IPCException{
    
	  writeMsg(s_seperator);
    // The header lines are written without checking the logging level.
    String openMsg = formatMsg(s_Facility, 0, 1, m_file.getPath() + " opened.");
    writeMsg(openMsg);
    String logMsg = formatMsg(s_Facility, 0, 1, "Logging level set to = " +
                              m_loggingLevel);
    try {
    	writeMsg(logMsg);
    } catch (Exception e) {
    	throw new IPCException(2L, s_Facility,
    						 e.getMessage());
    }
  }

  /*
   * Formats the specified message information into a log entry to write to a log file.
   */
  private String formatMsg(String ipccomFacilityName, long ipccomErrorCode, long ipccomErrorLevel,
    		  					  String ipccomDetail) {
    // Produces lines like "[YY/MM/DD@HH:mm:ss.SSS+HHMM] JAVA 2 [IPCList] -100 detail". Level and
    // code print as plain integers, minus sign included.
    GregorianCalendar now = new GregorianCalendar();
    StringBuffer ret = new StringBuffer();
    ret.append(timestamp(now));
    ret.append(" ");
    ret.append("JAVA");
    ret.append(" ");
    ret.append(fmt1.format(ipccomErrorLevel));
    ret.append(" ");
    ret.append("[");
    ret.append(ipccomFacilityName);
    ret.append("]");
    ret.append(" ");
    ret.append(fmt1.format(ipccomErrorCode));
    ret.append(" ");
    ret.append(ipccomDetail);

    return ret.toString();
  }

  /*
   * Writes out the specified log entry message to the log file.
   * 
   * @param msg The message to write to the file.
   */
  private void writeMsg(String msg) {
    // Null or empty messages are skipped. Flushing after every line keeps the file current at the
    // cost of one write per message.
    if (msg != null && msg.length() > 0) {
      m_writer.write(msg);
      m_writer.write("\n");
      m_writer.flush();
    }
  }

  /**
   * Construct an appropriate timestamp for the message.
   */
  private String timestamp(GregorianCalendar now) {
    StringBuffer ret = new StringBuffer();
    ret.append("[");
    // The year is reduced to two digits, and MONTH is zero-based, hence the +1.
    ret.append(fmt2.format((now.get(Calendar.YEAR)%100)));
    ret.append("/");
    ret.append(fmt2.format(now.get(Calendar.MONTH) + 1));
    ret.append("/");
    ret.append(fmt2.format(now.get(Calendar.DATE)));
    ret.append("@");
    ret.append(tf.format(now.getTime()));
    ret.append(tzostr);
    ret.append("]");
    return ret.toString();
  }

  /*
   * determine timezone absolute offset
   */
  private static String timeZoneOffset() {
    GregorianCalendar now = new GregorianCalendar();
    int tzoffset = now.get(Calendar.ZONE_OFFSET);
    int dstoffset = now.get(Calendar.DST_OFFSET);
    // The offset is in seconds. For example, 19800 gives 19800/3600 = 5 and (19800/60)%60 = 30, so
    // "+0530", while -18000 gives "-0500".
    int retval = (tzoffset + dstoffset) / 1000;
    
    StringBuffer ret = new StringBuffer();
    if (retval < 0) {
      ret.append("-");
      retval = - retval;
    } else {
      ret.append("+");
    }
    ret.append(fmt2.format(retval / 3600));
    ret.append(fmt2.format((retval/60) % 60));
    
    return ret.toString();
  }

  /*
   * Returns an appropriate formatter to use for writing message logs.
   */
  private static SimpleDateFormat createTimeFormatter() {
    // Millisecond precision, in the default zone as it stood at class load.
    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss.SSS");
    formatter.setTimeZone(TimeZone.getDefault());
    return formatter;
  }
}
