/*
 * Declares search, relative search and library resolution of resources, the list of path entries
 * and a runtime string form; its constants give a "library:" device prefix and a "," separator.
 */
package com.daltelin.core.runtime;

import com.daltelin.core.reflect.LibraryEntry;

import org.eclipse.core.runtime.IPath;

public interface IPropath
{
    public static final String LIBRARY_DEVICE = "library:";
    public static final String PROPATH_SEPARATOR = ",";

    IPath search(String resourceName, boolean isClassFile) throws IllegalArgumentException;

    IPath searchRelative(String resourceName, boolean isClassfile) throws IllegalArgumentException;

    LibraryEntry resolve(IPath filePath) throws IllegalArgumentException;

    IPath[] getPropathEntries();

    String toRuntimeString();
}
