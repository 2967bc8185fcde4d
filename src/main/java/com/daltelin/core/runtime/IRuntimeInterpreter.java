/*
 * Takes a command string and returns a string result.
 */
package com.daltelin.core.runtime;

public interface IRuntimeInterpreter {

	public String processCommand(String command);
}
