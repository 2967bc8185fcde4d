/*
 * Represents a package-level folder inside a library, using the package name as both its name and
 * full name and the library as its parent. getAncestor walks upward from the library.
 */
package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.ICodeContainerInfo;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.ICodeFolderInfo;
import com.daltelin.core.metadata.ILibraryInfo;

public abstract class CodeFolder implements ICodeFolderInfo {

    private ILibraryInfo libraryInfo;
    private String packageName;

    /**
     * @param libraryInfo
     * @param packageName
     */
    public CodeFolder(ILibraryInfo libraryInfo, String packageName) {
        // Neither argument is checked, so a null library gives a folder with no parent and a null
        // package name is returned as is by both name getters.
        this.libraryInfo = libraryInfo;
        this.packageName = packageName;
    }

    /*
     * (non-Javadoc)
     * @see com.daltelin.core.metadata.ICodeElementInfo#getFullName()
     */
    public String getFullName() {
        return packageName;
    }

    public ILibraryInfo getLibrary() {
        return libraryInfo;
    }

    /*
     * (non-Javadoc)
     * @see com.daltelin.core.metadata.ICodeElementInfo#getName()
     */
    public String getName() {
        return packageName;
    }

    /*
     * (non-Javadoc)
     * @see com.daltelin.core.metadata.ICodeElementInfo#getAncestor(int)
     */
    public ICodeElementInfo getAncestor(int type) {
        ICodeElementInfo info = getParent();
        while (info != null && info.getType() != type)
            info = info.getParent();
        // The folder itself is never returned; the walk starts at the library and yields null when
        // no ancestor has the requested type.
        return info;
    }

    /*
     * (non-Javadoc)
     * @see com.daltelin.core.metadata.ICodeElementInfo#getCodeContainer()
     */
    public ICodeContainerInfo getCodeContainer() {
        // A folder sits above containers and is not inside one, so it reports none.
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.daltelin.core.metadata.ICodeElementInfo#getCodeFolder()
     */
    public ICodeFolderInfo getCodeFolder() {
        // Returns null even though this object is itself a folder; only elements below it reach it
        // as their code folder.
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.daltelin.core.metadata.ICodeElementInfo#getParent()
     */
    public ICodeElementInfo getParent() {
        return getLibrary();
    }
}
