package com.daltelin.core.runtime;

/**
 * Instances of this exception may be thrown by various parts of the launch configuration framework to indicate
 * serious problems that prevented properly configuring one or more facets of launching.
 * 
 */
public class LaunchConfigurationException extends Exception {
	/**
	 * Fixed serial version ID, so serialized instances stay compatible as long as this value is
	 * not changed.
	 */
	public static final long serialVersionUID = 289498240L;

	public LaunchConfigurationException(String message) {
		super(message);
	}

	public LaunchConfigurationException(Throwable cause) {
		super(cause);
	}

	public LaunchConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}
