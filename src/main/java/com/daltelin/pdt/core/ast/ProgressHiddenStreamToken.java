package com.daltelin.pdt.core.ast;

import antlr.CommonHiddenStreamToken;

import com.daltelin.pdt.core.ast.model.IASTToken;

/**
 * Object used in keeping hidden tokens from input stream. Extends Antlr
 * {@link CommonHiddenStreamToken} but additionally holds infile information.
 *
 */
public class ProgressHiddenStreamToken extends CommonHiddenStreamToken implements IASTToken {

	private IASTToken includeToken = null;
	private IASTToken ppToken = null;
	private boolean ppInactive;

	public ProgressHiddenStreamToken() {
		super();
	}

	public ProgressHiddenStreamToken(String s) {
		super(s);
	}

	public ProgressHiddenStreamToken(int t, String txt) {
		super(t, txt);
	}

	/**
	 * In CommonHiddenStreamToken, there is no set method for offset, so the
	 * column field is used to hold it.
	 * 
	 * @param offset
	 */
	public void setTokenStart(int offset) {
		super.setColumn(offset);
	}

	/**
	 * Should only be set the first time we see a token. setType should be used if
	 * token type must be corrected after we hit a given rule.
	 * 
	 * @param txt
	 */
	public void setText(String txt) {
		super.setText(txt);
	}

	public IASTToken getIncludeToken() {
		return this.includeToken;
	}

	public void setIncludeToken(IASTToken token) {
		this.includeToken = token;
	}

	/*
	 * Hidden token cannot get a file name directly
	 */
	public String getFilename() {
		return null;
	}

	/*
	 * Hidden token cannot get a file name directly
	 */
	public void setFilename(String filename) {
	}

	/*
	 * Hidden token cannot get a relative name directly
	 */
	public String getRelativeName() {
		return null;
	}

	/*
	 * Hidden token cannot get a relative name directly
	 */
	public void setRelativeName(String relativeName) {
	}

	/**
	 * get the next hidden token if one exists, else null
	 */
	public IASTToken getHiddenNext() {
		// The cast throws if a linked hidden token is not a ProgressHiddenStreamToken.
		return (ProgressHiddenStreamToken) getHiddenAfter();
	}

	/**
	 * get the previous hidden token if one exists, else null
	 */
	public IASTToken getHiddenPrevious() {
		return (ProgressHiddenStreamToken) getHiddenBefore();
	}

	/**
	 * first char in line is 1, but in file it might be >1 in the case of #include
	 * files
	 */
	public int getTokenStart() {
		// Reads the offset that setTokenStart stored in the column field.
		return this.getColumn();
	}

	/**
	 * @return file name, same as {@link #getFilename()}
	 */
	public String getFileName() {
		return getFilename();
	}

	public int getTokenLength() {
		// A token with null text has length 0.
		if (this.text == null)
			return 0;
		return this.text.length();
	}

	public boolean isTokenInMainFile() {
		// Only tokens without an include token belong to the main file.
		if (this.includeToken == null)
			return true;
		return false;
	}

	public IASTToken getPPToken() {
		return ppToken;
	}

	public void setPPToken(IASTToken ppToken) {
		this.ppToken = ppToken;
	}

	/**
	 * token could be modified via preprocessor, regardless of the mapped token
	 * 
	 * @return true if a preprocessor token is set
	 */
	public boolean isPPToken() {
		if (this.ppToken != null) {
			return true;
		}
		return false;
	}

	/**
	 * @return the ppInactive
	 */
	public boolean isPPInactive() {
		return ppInactive;
	}

	/**
	 * @param ppInactive the ppInactive to set
	 */
	public void setPPInactive(boolean ppInactive) {
		this.ppInactive = ppInactive;
	}

}
