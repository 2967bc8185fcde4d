package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.AccessMode;
import com.daltelin.core.metadata.IAnnotationInfo;
import com.daltelin.core.metadata.ICodeContainerInfo;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.ICodeFolderInfo;
import com.daltelin.core.metadata.ICodeModel;
import com.daltelin.core.metadata.IMemberInfo;

import org.eclipse.core.runtime.Assert;

/**
 * Base class for members of OpenEdge classes.
 */
public abstract class MemberInfo implements IMemberInfo, Cloneable {
 
    private static final long serialVersionUID = 1L;
    
    private AccessMode accessMode = null;

    private IAnnotationInfo[] annotations = null;

    private String name = null;
    
    private boolean isFinal = false;

    private boolean isGlobal;

    private boolean isStatic;

    private boolean isAbstract;
    
    // the element that the member is defined within
    private ICodeElementInfo parentElement = null;

    /**
     * Creates the base MemberInfo data type with the given parent.
     */
    public MemberInfo(ICodeElementInfo parentCodeElementInfo) {
        parentElement = parentCodeElementInfo;
    }
    

    /**
     * @return the access mode of this member
     * @see com.daltelin.core.metadata.IMemberInfo#getAccessMode()
     */
    public AccessMode getAccessMode() {
        return accessMode;
    }

    /**
     * @return OpenEdge annotation data for this member.
     * @see com.daltelin.core.metadata.IMemberInfo#getAnnotations()
     */
    public IAnnotationInfo[] getAnnotations() {
        if (annotations == null) {
            return CodeInfoUtil.EMPTY_ANNOTATIONINFOS;
        } else {
            IAnnotationInfo[] copy = new IAnnotationInfo[annotations.length];
            System.arraycopy(annotations, 0, copy, 0, annotations.length);
            return copy;
        }
    }

    /**
     * @return The bare name of this member's source code definition
     * @see com.daltelin.core.metadata.ICodeElementInfo#getName()
     */
    public String getName() {
        return name == null ? "" : name; //$NON-NLS-1$
    }
    
    /**
     * @return whether this member is final
     * @see com.daltelin.core.metadata.IMemberInfo#isFinal()
     */
    public boolean isFinal() {
        return isFinal;
    }
    
    public boolean isGlobal() {
        return isGlobal;
    }
    
    /**
     * @return whether this is a static or instance member
     * @see com.daltelin.core.metadata.IMemberInfo#isStatic()
     */
    public boolean isStatic() {
        return isStatic;
    }
    
    public boolean isAbstract() {
        return isAbstract;
    }
    
    public void setAccessMode(AccessMode accessMode) {
        this.accessMode = accessMode;
    }

    public void setAnnotationInfos(IAnnotationInfo[] annotations) {
        Assert.isNotNull(annotations);
        IAnnotationInfo[] copy = new IAnnotationInfo[annotations.length];
        System.arraycopy(annotations, 0, copy, 0, annotations.length);
        this.annotations = copy;
    }

    public void setFinal(boolean isFinal) {
        this.isFinal = isFinal;
    }

    public void setGlobal(boolean isGlobal) {
        this.isGlobal = isGlobal;
    }
    
    public void setStatic(boolean isStatic) {
        this.isStatic = isStatic;
    }
    
    public void setAbstract(boolean isAbstract) {
        this.isAbstract = isAbstract;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public ICodeElementInfo getAncestor(int ancestorType) {

        ICodeElementInfo parent = getParent();
        while (parent != null) {
            if (parent.getType() == ancestorType) {
                return parent;
            }
            parent = parent.getParent();
        }

        return null;
    }
    
    /**
     * @see com.daltelin.core.metadata.IMemberInfo#getCodeContainer()
     */
    public ICodeContainerInfo getCodeContainer() {
        ICodeElementInfo parent = getParent();
        while (parent != null) {
            if ((parent.getType() == TYPE) || (parent.getType() == PROCEDURE)) {
                break;
            }
            parent = parent.getParent();
        }

        return (ICodeContainerInfo) parent;
    }

    /**
     * @see com.daltelin.core.metadata.IMemberInfo#getCodeFolder()
     */
    public ICodeFolderInfo getCodeFolder() {
        ICodeElementInfo parent = getParent();
        while (parent != null) {
            if ((parent.getType() == PACKAGE) || (parent.getType() == PROCEDURE_FOLDER)) {
                break;
            }
            parent = parent.getParent();
        }

        return (ICodeFolderInfo) parent;
    }


    /**
     * @return the CodeModel of a code element
     */
    public ICodeModel getCodeModel() {
        return (ICodeModel) getAncestor(CODE_MODEL);
    }

    /**
     * @return the parent ICodeElementInfo element
     */
    public ICodeElementInfo getParent() {
        return parentElement;
    }

    /** 
     * Set the parent of the ICodeElementInfo implementation
     * @param info the element that contains this element
     */
    protected void setParent(ICodeElementInfo info) {
        parentElement = info;
    }

    @Override
    protected MemberInfo clone() throws CloneNotSupportedException {
        return (MemberInfo) super.clone();
    }
}
