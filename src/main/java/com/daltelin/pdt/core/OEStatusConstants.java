/*
 * Codes passed to the plugin's log methods, which map them to severities.
 */
package com.daltelin.pdt.core;

/**
 * Status codes used when logging.
 */
public interface OEStatusConstants {
	int INTERNAL_ERROR = 20001;
	String INTERNAL_ERROR_MESSAGE = "An internal error occured";

	int WARNING = 20010;
	int INFO = 20020;
	int PERFORMANCE = 20030;
	int DEBUG = 20040;
}
