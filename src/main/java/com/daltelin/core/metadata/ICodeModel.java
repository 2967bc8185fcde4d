/*
 * Declares the lookups, searches and factory methods of the code model. Types, packages,
 * procedures and procedure folders are found by path, by package and name, or by pattern, and
 * searches return lists. Libraries, a type-existence check and a building-state query complete it.
 */
package com.daltelin.core.metadata;

import com.daltelin.pdt.core.ast.model.ICompilationUnit;

import java.util.List;

import org.eclipse.core.runtime.IPath;

public interface ICodeModel extends ICodeElementInfo {
    
    ITypeInfo getType(String absolutePath);

    ITypeInfo getTypeForAbsolutePath(String path);

    /**
     * Type lookup has three getType forms: by absolute path, by package and class name, or by
     * absolute path together with a compilation unit.
     */
    ITypeInfo getType(String packageName, String className);
    
    public List<ITypeInfo> getAllTypes();
    
    public List<ITypeInfo> getTypesFromOTM();
    
    public List<ITypeInfo> findAllTypes(String pattern);

    public List<ITypeInfo> findAllOTMTypes(String pattern);
    
    public List<ITypeInfo> findTypes(String pattern);
    	
    public ITypeInfo getType(String absolutePath, ICompilationUnit compilationUnit);

    List<IPackageInfo> getPackages();
    
    List<IPackageInfo> findPackages(String pattern);

    List<IPackageInfo> findOTMPackages(String pattern);
    
    IProcedureInfo getProcedure(String fileName);
    
    IProcedureInfo getProcedureForAbsolutePath(String path);
    
    IProcedureInfo getProcedure(String procedurePackage, String className);
    
    List<IProcedureInfo> getAllProcedures();
    
    List<IProcedureInfo> findProcedures(String pattern);

    List<IProcedureFolderInfo> getProcedureFolders();
    
    List<IProcedureFolderInfo> findProcedureFolders(String pattern);

    boolean typeExists(String className);
    
    boolean isABLType(ITypeInfo type);
    
    /**
     * Determines if the code model is being built or not
     */
    public boolean isModelBuilding();

    /**
     * @return all the libraries known in this code model.
     */
    ILibraryInfo[] getLibraries();

	/**
	 * Both factory methods build model info from a compilation unit and its IPath.
	 */
	ITypeInfo createType(ICompilationUnit compilationUnit, IPath path);
	
	IProcedureInfo createProcedure(ICompilationUnit compilationUnit, IPath path);
	

    
}
