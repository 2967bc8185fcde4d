package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.ICodeModel;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.ILibraryInfo;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.core.metadata.IPackageInfo;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The package code folder object
 */
public class PackageInfo extends CodeFolder implements IPackageInfo {
   
    private static final long serialVersionUID = 1L;

    /**
     * Creates an instance of the <code>PackageInfo</code> to represent the code folder
     * (package). 
     * 
     * @param parentInfo library that holds this package
     * @param packageName the package name
     */
    public PackageInfo(ILibraryInfo parentInfo, String packageName) {
        super(parentInfo, packageName);
    }
    
    /**
     * Computes the set of all types defined by this folder.
     * 
     * @return a list of all types that are part of the library and belong to
     * the given package.
     */
    public List<ITypeInfo> getTypes() {
        // A fresh list is built on every call. It stays empty unless the library is a LibraryInfo,
        // since only that class offers findTypes.
        List<ITypeInfo> typeList = new ArrayList<ITypeInfo>();
        ILibraryInfo libraryInfo = getLibrary();
        if (libraryInfo instanceof LibraryInfo) {
            LibraryInfo lib = (LibraryInfo) libraryInfo;
            // The prefix ends with a dot, so package "a.b" matches "a.b.X" but not "a.bc.X". The
            // root package, with an empty full name, passes an empty prefix instead of a lone ".".
            typeList = lib.findTypes("".equals(getFullName()) ? "" : getFullName() + ".");  //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        return typeList;
    }
    
    @Override
    public boolean isClassPackage() {
        return true;
    }
    
    public void accept(IOpenEdgeElementVisitor visitor) {
        if (visitor.isDone()) {
            return;
        }
        
        boolean visitChildren = visitor.visit(this);
        
        if ((!visitChildren) || (visitor.isDone())) {
            return;
        }
        
        // Types are looked up at visit time rather than held by the package, so the visit reflects
        // the library's current contents.
        List<ITypeInfo> typeList = getTypes();

        for (ITypeInfo info : typeList) {
            if (visitor.isDone()) {
                return;
            }
            
            info.accept(visitor);
        }
    }

    public int getType() {
        return PACKAGE;
    }
    
    
    /**
     * @return always <code>null</code> for a package
     */
    public ICodeModel getCodeModel() {
        // A package sits outside any code model. The CODE_MODEL ancestor search used by members
        // does not apply here.
        return null;
    }
    
    /**
     * Uses the package name as label and the full package name as description.
     * @return the display information for this package.
     */
    public IElementDescriptor getDescription() {

        // The short name is the label and the full dotted name is the description.
        String label = getName();

        ElementDescriptor elementDescriptor = new ElementDescriptor(label, getFullName());

        return elementDescriptor;
    }

    @Override
    public boolean equals(Object obj) {
        
        if (obj == this) {
            return true;
        }
        
        if (obj == null) {
            return false;
        }
       
        // Any IPackageInfo can compare equal. Only the short name is compared, using ABL
        // identifier equivalence. The library and full name play no part.
        if (!(obj instanceof IPackageInfo)) {
            return false;
        }

        IPackageInfo otherPackage = (IPackageInfo) obj;
        
        // Compare the package names
        return CorePdtUtil.equivalentABLIdentifier(getName(), otherPackage.getName());
    }

    @Override
    public int hashCode() {
        
        // The name is normalized the same way equals compares it, so equivalent names share a
        // hash.
        int hash = CorePdtUtil.normalizeABLIdentifier(getName()).hashCode();
        
        return hash;
    }
    
    @Override
    public String toString() {
        return "Package:" + getName(); //$NON-NLS-1$
    }
}
