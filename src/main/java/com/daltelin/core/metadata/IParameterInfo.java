package com.daltelin.core.metadata;

/**
 * The notes on getDataType, getDataSet, getTempTable and getBuffer say which parameter kind each
 * one applies to.
 */
public interface IParameterInfo extends ICodeElementInfo {
	
	/** For parameters like "p" or "input p"
	 */
	public String getName();
	
	/**
	 * input - output - input-output
	 */
	public ParameterMode getMode();
	
	
	/**
	 * The kind of this parameter.
	 */
	public ParameterType getParameterType();
	
	/**
	 * 
	 * @return 0 if not an array.
	 *         -1 if indefinite array.
	 *         &gt;0 definite array.
	 */
	public int getExtent();
	
	/**
	 * For TYPE and DATA
	 */
	public IDataType getDataType();
	
	/**
	 * For DATASET type.
	 */
	public IDatasetInfo getDataSet();
	
	/**
	 * For TEMPTABLE type.
	 */
	public ITempTableInfo getTempTable();
		
	/**
	 * For BUFFER type.
	 */
	public IBufferInfo getBuffer();
	
	public boolean isParameterizedType();

}
