/*
 * Base for metadata elements that sit under a parent. Ancestor, container and folder lookups are
 * forwarded to the parent, so each answer comes from the first element up the chain that resolves
 * it. The constructor asserts a non-null parent, but setParent can replace it later. Cloning is
 * shallow through Object.clone, so a clone keeps the same parent until setParent is called.
 */
package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.ICodeContainerInfo;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.ICodeFolderInfo;

import org.eclipse.core.runtime.Assert;

public abstract class CodeElementInfo implements ICodeElementInfo, Cloneable {
    private static final long serialVersionUID = 1L;
    private ICodeElementInfo parentElement;

    /**
     * @param parent
     */
    public CodeElementInfo(ICodeElementInfo parent) {
        super();
        Assert.isNotNull(parent);
        this.parentElement = parent;
    }

    /*
     * (non-Javadoc)
     * @see com.daltelin.core.metadata.ICodeElementInfo#getAncestor(int)
     */
    public ICodeElementInfo getAncestor(int typeSource) {
        // The null checks cover a parent cleared through setParent; otherwise each lookup moves
        // one step up.
        if (parentElement == null)
            return null;
        return parentElement.getAncestor(typeSource);
    }

    /*
     * (non-Javadoc)
     * @see com.daltelin.core.metadata.ICodeElementInfo#getCodeContainer()
     */
    public ICodeContainerInfo getCodeContainer() {
        if (parentElement == null)
            return null;
        return parentElement.getCodeContainer();
    }

    /*
     * (non-Javadoc)
     * @see com.daltelin.core.metadata.ICodeElementInfo#getCodeFolder()
     */
    public ICodeFolderInfo getCodeFolder() {
        if (parentElement == null)
            return null;
        return parentElement.getCodeFolder();
    }

    /*
     * (non-Javadoc)
     * @see com.daltelin.core.metadata.ICodeElementInfo#getParent()
     */
    public ICodeElementInfo getParent() {
        return parentElement;
    }

    /**
     * Sets this element's parent.
     * 
     * @param parent The parent to set.
     * @see #getParent()
     */
    protected void setParent(ICodeElementInfo parent) {
        this.parentElement = parent;
    }

    @Override
    protected CodeElementInfo clone() throws CloneNotSupportedException {
        // The class implements Cloneable, so super.clone does not throw here.
        return (CodeElementInfo) super.clone();
    }
}
