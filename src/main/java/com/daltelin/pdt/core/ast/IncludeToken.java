package com.daltelin.pdt.core.ast;

/**
 * Token of an include reference <code>{file args}</code> (type 22). Its text is the
 * reference as written; its file name is the absolute path of the included file found
 * on the PROPATH, or null when the file was not found.
 */
public class IncludeToken extends ProgressHiddenStreamToken {

	private String filename;

	public IncludeToken() {
		super();
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}
}
