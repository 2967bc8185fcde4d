package com.daltelin.pdt.core.multiver;

/**
 * Holds the minimum product version one feature id needs. minVersion stays null until
 * setMinVersion is called.
 */
public class MultipleVersionData
{
    /** The feature id of the action */
	private String featureId;
	
	/** The minimum version of OE product */
	private String minVersion;
	
	/**
	 * Construct instance with action feature id 
	 * @param featureId action feature id
	 */
	public MultipleVersionData(String featureId)
	{
		this.featureId = featureId;
	}
	
	/**
	 * Get required minimum version for action
	 * @return String value
	 */
	public String getMinVersion()
	{
		return minVersion;
	}
	
	/**
	 * Set required minimum version
	 * @param minVer minimum version
	 */
	public void setMinVersion(String minVer)
	{
	    this.minVersion = minVer;
	}
	
	/**
	 * Get feature id
	 * @return String value
	 */
	public String getFeatureId()
	{
		return this.featureId;
	}
	
}
