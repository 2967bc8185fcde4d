package com.daltelin.core.pp;

/**
 *  An exception raised while preprocessing.
 */
public class PreprocessingException extends Exception {

	private static final long serialVersionUID = 1L;
	/**
	 * Context fields are null unless set through the setters; no constructor fills them.
	 */
	private String fileName;
	private String propath;
	private String ppError;

	/**
	 * @param message The error message for this exception.
	 */
	public PreprocessingException(String message) {
		super(message);
	}

	/**
	 * @param cause The nested cause for this exception.
	 */
	public PreprocessingException(Throwable cause) {
		// PreprocessedSource wraps this exception in a TokenStreamException, passing this
		// exception to its constructor.
		super(cause);
	}

	/**
	 * @param message The error message for this exception.
	 * @param cause The nested cause for this exception.
	 */
	public PreprocessingException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Set the name of the linked file.
	 * @param fileName The linked filename.
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Retrieve the linked file name.
	 * @return the linked file name
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Set the PROPATH setting .
	 * @param propath The PROPATH setting.
	 */
	public void setPropath(String propath) {
		this.propath = propath;
	}

	/**
	 * Retrieve the PROPATH setting .
	 * @return the PROPATH setting
	 */
	public String getPropath() {
		return propath;
	}

	/**
	 * Set the preprocessor's error message.
	 * @param message The preprocessor's error message.
	 */
	public void setPPError(String message) {
		this.ppError = message;
	}

	/**
	 * Return the preprocessor's error message.
	 * @return the preprocessor's error message.
	 */
	public String getPPError() {
		return ppError;
	}

}
