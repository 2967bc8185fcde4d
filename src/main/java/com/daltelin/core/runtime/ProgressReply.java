package com.daltelin.core.runtime;

/**
 * Class to store results from progress
 * 
 * 
 */
public class ProgressReply {

	/**
	 * Holds a reply string together with the request ID of the command it answers.
	 */
	private String result = null;
	private int requestId;

	public ProgressReply(int requestId, String result) {
		this.requestId = requestId;
		this.result = result;
	}

	/**
	 * @return Returns the result.
	 */
	public String getResult() {
		return result;
	}

	public int getRequestId() {
		return requestId;
	}
}
