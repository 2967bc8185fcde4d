package com.daltelin.core.metadata;

/**
 * Extended by IPackageInfo and IProcedureFolderInfo; isClassPackage is the flag that tells them
 * apart.
 */
public interface ICodeFolderInfo extends ICodeElementInfo {

    public boolean isClassPackage();
    
    /**
     * The name of this folder.
     */
    String getName();

    /**
     * The full name of this folder. This is the concatenation of the name of this folder
     * preceeded by the names of all ancestor folders.
     */
    String getFullName();
    
	/**
	 * The library that this code folder belongs to, if any.
	 */
	ILibraryInfo getLibrary();
    
}
