package com.daltelin.core.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Error log used when the plug-in is not running: appends the messages to the
 * file pdt-error.log in the temporary directory (java.io.tmpdir), or to
 * System.err when that file cannot be written.
 *
 */
public class FileErrorLogger {

	private static final String LOG_FILE_NAME = "pdt-error.log"; //$NON-NLS-1$

	public static synchronized void log(String msg, String pluginId, Throwable e) {
		File logFile = new File(System.getProperty("java.io.tmpdir"), LOG_FILE_NAME); //$NON-NLS-1$
		try (PrintWriter out = new PrintWriter(new FileWriter(logFile, true))) {
			write(out, msg, pluginId, e);
		} catch (IOException ioe) {
			PrintWriter err = new PrintWriter(System.err);
			write(err, msg, pluginId, e);
			err.flush();
		}
	}

	private static void write(PrintWriter out, String msg, String pluginId, Throwable e) {
		out.println(new Date() + " " + pluginId + ": " + (msg != null ? msg : "Unknown error message")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (e != null)
			e.printStackTrace(out);
	}
}
