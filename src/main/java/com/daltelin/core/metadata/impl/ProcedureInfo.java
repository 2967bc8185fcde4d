package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IFunctionInfo;
import com.daltelin.core.metadata.ILibraryInfo;
import com.daltelin.core.metadata.IMemberInfo;
import com.daltelin.core.metadata.IParameterInfo;
import com.daltelin.core.metadata.IProcedureInfo;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class ProcedureInfo extends CodeContainerInfo implements IProcedureInfo {

    private static final long serialVersionUID = 1L;

    private IFunctionInfo[] functionInfos = null;

    private IProcedureInfo[] internalProcedureInfos = null;

    private IParameterInfo[] parameterInfos = null;

    private boolean isInternal = false;

    private boolean isInsidePL = false;

    private long offset = 0;

    private String relativePath;

    /*
     * (non-Javadoc)
     * 
     * @see com.daltelin.core.metadata.IProcedureInfo#getFunctions()
     */
    @Override
    public IFunctionInfo[] getFunctions() {
        return (functionInfos == null) ? CodeInfoUtil.EMPTY_FUNTIONINFOS : CorePdtUtil
                .cloneArray(functionInfos);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.daltelin.core.metadata.IProcedureInfo#getInternalProcedures()
     */
    @Override
    public IProcedureInfo[] getInternalProcedures() {
        return (internalProcedureInfos == null) ? CodeInfoUtil.EMPTY_PROCEDUREINFOS : CorePdtUtil
                .cloneArray(internalProcedureInfos);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.daltelin.core.metadata.IProcedureInfo#getParameters()
     */
    @Override
    public IParameterInfo[] getParameters() {
        return (parameterInfos == null) ? CodeInfoUtil.EMPTY_PARAMETERINFOS : CorePdtUtil
                .cloneArray(parameterInfos);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.daltelin.core.metadata.IProcedureInfo#isInternal()
     */
    @Override
    public boolean isInternal() {
        return isInternal;
    }

    /**
     * The list of all members of the source code element. It will
     * add the functions in addition to super class's implementaion.
     * 
     * @return the member infos of this source code element.
     */
    @Override
    public IMemberInfo[] getAllMembers() {
        List<IMemberInfo> memberInfoList = new ArrayList<IMemberInfo>();
        Collections.addAll(memberInfoList, super.getAllMembers());
        Collections.addAll(memberInfoList, getFunctions());
        return memberInfoList.toArray(new IMemberInfo[memberInfoList.size()]);
    }

    /**
     * Sets the function infos in a procedure.
     * 
     * @param functionInfos the function infos
     */
    public void setFunctionInfos(IFunctionInfo[] functionInfos) {
        if (functionInfos != null) {
            this.functionInfos = CorePdtUtil.cloneArray(functionInfos);
        }
    }

    /**
     * Sets the internal procedures of this codeelement info.
     * 
     * @param internalProcedureInfos the internal procedures to set
     */
    public void setInternalProcedureInfos(IProcedureInfo[] internalProcedureInfos) {
        if (internalProcedureInfos != null) {
            this.internalProcedureInfos = CorePdtUtil.cloneArray(internalProcedureInfos);
        }
    }

    /**
     * Sets whether this procedure is an internal procedure.
     * 
     * @param isInternal true if this procedure is internal.
     */
    public void setInternal(boolean isInternal) {
        this.isInternal = isInternal;
    }

    /**
     * Sets the parameter infos in a procedure.
     * 
     * @param parameterInfos the parameter infos
     */
    public void setParameterInfos(IParameterInfo[] parameterInfos) {
        if (parameterInfos != null) {
            this.parameterInfos = CorePdtUtil.cloneArray(parameterInfos);
        }
    }

    /**
     * Checking if procedureInfo is inside the ParseUnit.
     * 
     * @return boolean
     */
    public boolean isInsidePL() {
        return isInsidePL;
    }

    /**
     * Sets if procedureInfo is inside the ParseUnit.
     * 
     * @param isInsidePL boolean
     */
    public void setInsidePL(boolean isInsidePL) {
        this.isInsidePL = isInsidePL;
    }

    /**
     * Gets the offset of the procinfo.
     * 
     * @return long
     */
    public long getOffset() {
        return offset;
    }

    /**
     * Sets the offset of the procinfo
     * 
     * @param offset
     */
    public void setOffset(long offset) {
        this.offset = offset;
    }

    /**
     * Get the procedure name.
     * 
     * @return The name of the procedure.
     */
    @Override
    public String getName() {
        int index = name.lastIndexOf("/"); //$NON-NLS-1$
        if (index != -1 && index + 1 < name.length()) {
            return name.substring(index + 1);
        }
        return super.getName();
    }

    /**
     * Get the full procedure name, including file extension and relative path.
     * 
     * @return The full name of the procedure.
     */
    @Override
    public String getFullName() {
        String name = getName();

        if (isInternal()) {
            return name;
        } else {
            String fileExtn = "p"; //$NON-NLS-1$

            if (filePath != null) {
                String ext = new Path(filePath).getFileExtension();
                if (ext != null) {
                    fileExtn = ext;
                }
            } else {
                String rPath = getRfilePath();
                if (rPath != null) {
                    fileExtn = "r"; //$NON-NLS-1$
                }
            }

            IPath fileName = new Path(name).addFileExtension(fileExtn);

            if (relativePath != null && relativePath.length() > 0) {
                return new Path(relativePath).append(fileName).toString();
            }

            return fileName.toString();
        }

    }

    /**
     * @param relativePath The relativePath to set.
     */
    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    /**
     * @return Returns the relativePath.
     */
    public String getRelativePath() {
        return relativePath;
    }

    /**
     * Get the type of code element.
     * 
     * @return The procedure type.
     */
    @Override
    public int getType() {
        return PROCEDURE;
    }

    /**
     * Returns the description of this element.
     * 
     * @return The description of this element.
     */
    @Override
    public IElementDescriptor getDescription() {
        String label = new StringBuilder(String.valueOf(getName())).append(" - ").append(getFullName()).toString(); //$NON-NLS-1$
        String fullDescription = getFullPath();

        ElementDescriptor elementDescriptor = new ElementDescriptor(label, fullDescription);
        return elementDescriptor;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.daltelin.core.metadata.IProcedureInfo#getParent()
     */
    @Override
    public ICodeElementInfo getParent() {
        if (parentCodeElementInfo instanceof ILibraryInfo) {
            return new ProcedureFolderInfo((ILibraryInfo) parentCodeElementInfo, getFullName());
        }
        return null;
    }

    /**
     * Returns a string representation.
     * 
     * @return String The ProcedureInfo object as a string.
     */
    @Override
    public String toString() {
        return new StringBuilder("ProcedureInfo : ").append(getFullName()).toString(); //$NON-NLS-1$
    }

    /**
     * Testing whether an object is equal to this object. Returns true if the given object is a
     * procedure where the file path are equal.
     * 
     * @param obj object to compare with
     * @return true if the given object is has the same procedure file name, otherwise false
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj == null) {
            return false;
        }
        if (!(obj instanceof IProcedureInfo)) {
            return false;
        }

        IProcedureInfo otherProcedure = (IProcedureInfo) obj;

        return CorePdtUtil.equivalentABLIdentifier(getFullPath(), otherProcedure.getFullPath());
    }

    /**
     * Calculates a hash code which is based on the procedure's full path.
     * 
     * @return the hash code
     */
    @Override
    public int hashCode() {
        return CorePdtUtil.normalizeABLIdentifier(getFullPath()).hashCode();
    }

    public ProcedureInfo clone(String relPath) {
        ProcedureInfo info = null;
        try {
            info = (ProcedureInfo) super.clone();
            info.relativePath = relPath;
            info.copyMembers();
            info.updateParaents();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return info;
    }

    @Override
    protected void copyMembers() throws CloneNotSupportedException {
        super.copyMembers();
        functionInfos = copies(functionInfos);
        if (internalProcedureInfos != null) {
            internalProcedureInfos = internalProcedureInfos.clone();
            for (int i = 0; i < internalProcedureInfos.length; i++) {
                ProcedureInfo internalProcedure = (ProcedureInfo) internalProcedureInfos[i];
                internalProcedureInfos[i] = internalProcedure.clone(internalProcedure.getRelativePath());
            }
        }
        if (parameterInfos != null) {
            parameterInfos = parameterInfos.clone();
            for (int i = 0; i < parameterInfos.length; i++)
                parameterInfos[i] = (IParameterInfo) ((CodeElementInfo) parameterInfos[i]).clone();
        }
    }

    protected void updateParaents() {
        super.updateParenets();

        if (CorePdtUtil.isNotEmptyOrNull(functionInfos)) {
            for (IFunctionInfo functionInfo : functionInfos) {
                ((MemberInfo) functionInfo).setParent(this);
            }
        }
        if (CorePdtUtil.isNotEmptyOrNull(internalProcedureInfos)) {
            for (IProcedureInfo internalProcedureInfo : internalProcedureInfos) {
                ((ProcedureInfo) internalProcedureInfo).setParentCodeElementInfo(this);
            }
        }
        if (CorePdtUtil.isNotEmptyOrNull(parameterInfos)) {
            for (IParameterInfo parameterInfo : parameterInfos) {
                ((CodeElementInfo) parameterInfo).setParent(this);
            }
        }
    }
}
