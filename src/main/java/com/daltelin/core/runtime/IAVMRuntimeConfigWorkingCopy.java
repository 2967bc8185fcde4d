/*
 * Adds no members, so every instance is also an IAVMRuntimeConfiguration.
 */
package com.daltelin.core.runtime;

public interface IAVMRuntimeConfigWorkingCopy extends IAVMRuntimeConfiguration
{

}
