/*
 * Holds what one preprocessing run produces: PPToken items kept in the order they are added, an
 * error code with its message, and a completion flag. PPManager.preprocess creates a fresh
 * instance for each call while holding its lock and passes it to the native preprocess0 to be
 * filled. The result counts as valid only once setFinished has been called and the error code is
 * zero or positive.
 */
package com.daltelin.core.pp;

import java.util.ArrayList;
import java.util.List;

/**
 * Preprocessor result.<br>
 * This object is filled by the native preprocessor. 
 * Its token list is initialized with a pre-determined capacity.
 * 
 */
public class PPResult {

	/**
	 * -2 	Cannot open the include file
	 */
	public static final int ERR_CANT_OPEN_INCLUDE_FILE = -2; 
	
	/**
	 * -4	String overflow
	 */
	public static final int ERR_STRING_OVERFLOW = -4; 

	/**
	 * -5	Incorrect End Of File usage
	 */
	public static final int ERR_BAD_EOF = -5; 

	/**
	 * -6	Token list overflow
	 */
	public static final int ERR_TOK_LIST_OVERFLOW = -6; 

	/**
	 * -7	Unmatched quote
	 */
	public static final int ERR_UNMATCHED_QUOTE = -7; 

	/**
	 * -8	Unmatched comment
	 */
	public static final int ERR_UNMATCHED_COMMENT = -8; 

	/**
	 * -9	Invalid {} reference
	 */
	public static final int ERR_INVALID_REF = -9; 

	/**
	 * -10 	Error occurred in processor
	 */
	public static final int ERR_PREPROCESSOR_ERROR = -10; 

	/**
	 * -11 	Invalid string attribute
	 */
	public static final int ERR_INVALID_STRING_ATTR = -11; 
	
	/**
	 * Only the initial capacity of the list; it still grows past 100 entries.
	 */
	private static final int SIZE_HINT = 100;
	private ArrayList<PPToken> data;
	private int error;
	private String errorMessage;
	private boolean finished = false;
		
	public PPResult() {
		data = new ArrayList<PPToken>(SIZE_HINT);
	}
	
	public void add(PPToken token) {
		data.add(token);
	}
	
	public List<PPToken> getData() {
		return data;
	}
	
	/**
	 * Each known negative code gets its fixed message, and any other negative code gets "Unknown
	 * error", so setError(-3) yields "Unknown error" because no constant uses -3. Zero or positive
	 * codes leave errorMessage as it was, which is null if no error was ever set.
	 */
	protected void setError(int error) {
		this.error = error;
		switch (error) {
		case ERR_INVALID_STRING_ATTR: 
			errorMessage = "Invalid string attribute";
			break;
		case ERR_PREPROCESSOR_ERROR:
			errorMessage = "Preprocessor error";
			break;
		case ERR_INVALID_REF: 
			errorMessage = "Invalid {} reference";
			break;
		case ERR_UNMATCHED_COMMENT: 
			errorMessage = "Unmatched comment";
			break;
		case ERR_UNMATCHED_QUOTE:
			errorMessage = "Unmatched quote";
			break;
		case ERR_TOK_LIST_OVERFLOW:
			errorMessage = "Token list overflow";
			break;
		case ERR_BAD_EOF: 
			errorMessage = "Bad EOF";
			break;
		case ERR_STRING_OVERFLOW:
			errorMessage = "String overflow";
			break;
		case ERR_CANT_OPEN_INCLUDE_FILE:
			errorMessage = "Cannot open include file.";
			break;
		default:
			if (error < 0) {
				errorMessage = "Unknown error";
			}
			break;
		}		
	}
	
	protected void setFinished() {
		this.finished = true;
	}
	
	public int getError() {
		return error;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	/**
	 * Both conditions are needed. A result left at the default error 0 but never finished is
	 * invalid. A finished result with error -2 is invalid too.
	 */
	public boolean isValid() {
		if (finished && error >= 0) {
			return true;
		}
		else {
			return false;
		}
	}
}
