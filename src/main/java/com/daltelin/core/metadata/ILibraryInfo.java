package com.daltelin.core.metadata;

import java.util.List;

import org.eclipse.core.runtime.IPath;

/**
 * Represents an OpenEdge.Library, an assembly or a procedure library.
 *
 */
public interface ILibraryInfo extends ICodeElementInfo {
    
    /**
     * Every library has exactly one of these four types, as returned by getLibraryType.
     */
    public static enum LibraryType { Builtin, Assembly, ProcedureLibrary, PathEntry };

    /**
     * The (short) name of this library.
     */
    String getName();

    /** 
     * The fully qualified name of this library.
     */
    String getFullName();
    
    /** 
     * The full path of this library in the file system. 
     */
    String getFullPath();
    
    /** Returns whether this library is available or not. */
    boolean isAvailable();
    
    /** Returns the type of the library. */
    LibraryType getLibraryType();
    
    
    /**
     * Returns the packages contained in this library. This method
     * can be a long-running operations. It is recommended to either
     * cache the values or to run in background.
     * 
     * @return packages contained in this library
     */
    List<IPackageInfo> getPackages();
    
    /**
     * Returns the procedure folders contained in this library. This method
     * can be a long-running operations. It is recommended to either
     * cache the values or to run in background.
     * 
     * @return procedures contained in this library
     */
    List<IProcedureFolderInfo> getProcedureFolders();
    
    /** 
     * The full path of this libarary in the file system. 
     */
    IPath getFullIPath();
    
    /**
     * Returns the <code>IProcedureInfo</code> which matches the path given as an argument.
     * 
     * @param path - the path of the procedure in a String format.
     * @param name - the name of the procedure.
     * 
     * @return the procedure info which matches the path
     */
    IProcedureInfo getProcedure(String path, String name);
    
    /**
     * Returns all the types contained in this library including all
     * the sub-packages.
     * 
     *  @return all the types of the library or an empty list if none available
     */
    List<ITypeInfo> getAllTypes();
    
}
