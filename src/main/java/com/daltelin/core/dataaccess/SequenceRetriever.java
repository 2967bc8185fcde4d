package com.daltelin.core.dataaccess;

/**
 * A database sequence to read: NEXTVAL when it is auto incremented, CURRVAL
 * otherwise, and the value read.
 */
public class SequenceRetriever {

	private final String sequenceName;
	private boolean autoIncrement;
	private int sequenceValue;
	private boolean sequenceValueSet = false;

	/**
	 * @param sequenceName	the name of the sequence
	 * @param autoIncrement	true to read its next value, false for its current value
	 */
	public SequenceRetriever(String sequenceName, boolean autoIncrement) {
		this.sequenceName = sequenceName;
		this.autoIncrement = autoIncrement;
	}

	public String getSequenceName() {
		return this.sequenceName;
	}

	public boolean isAutoIncrement() {
		return this.autoIncrement;
	}

	public void setAutoIncrement(boolean autoIncrement) {
		this.autoIncrement = autoIncrement;
	}

	public int getSequenceValue() {
		return this.sequenceValue;
	}

	public void setSequenceValue(int sequenceValue) {
		this.sequenceValue = sequenceValue;
		this.sequenceValueSet = true;
	}

	public boolean isSequenceValueSet() {
		return this.sequenceValueSet;
	}
}
