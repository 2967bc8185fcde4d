/*
 * Describes an assembly reference through string identity fields (names, version, culture, key
 * token, architecture) plus availability, and redeclares IAdaptable's getAdapter.
 */
package com.daltelin.core.runtime;

import org.eclipse.core.runtime.IAdaptable;

public interface IAssemblyReference extends IAdaptable
{
    String getCulture();

    String getFullName();

    String getPublicKeyToken();

    String getArchitecture();

    Object getAdapter(Class adapter);

    String getName();

    String getPartialName();

    boolean isAvailable();

    String getVersion();
}
