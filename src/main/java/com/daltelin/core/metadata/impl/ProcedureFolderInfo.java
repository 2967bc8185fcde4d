package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.ILibraryInfo;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.core.metadata.IProcedureFolderInfo;
import com.daltelin.core.metadata.IProcedureInfo;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *         The CodeFolder implementations contain ProcedureInfos.
 * 
 */
public class ProcedureFolderInfo extends CodeFolder implements IProcedureFolderInfo {
    private static final long serialVersionUID = 1L;

    /**
     * Constructs and initializes the <code>ProcedureFolderInfo</code> for a library.
     * 
     * @param libraryInfo LibraryInfo that will contain this folder
     * @param packageName path of all parent folders names as part of this folder name
     */
    public ProcedureFolderInfo(ILibraryInfo libraryInfo, String packageName) {
        super(libraryInfo, packageName);
    }

    /* (non-Javadoc)
     * @see com.daltelin.core.metadata.IProcedureFolderInfo.getProcedures()
     */
    @Override
    public List<IProcedureInfo> getProcedures() {

        List<IProcedureInfo> procedureList = new ArrayList<IProcedureInfo>();
        ILibraryInfo libraryInfo = getLibrary();
        // Only a LibraryInfo can supply procedures; any other library implementation gives an
        // empty list.
        if (libraryInfo instanceof LibraryInfo) {
            LibraryInfo lInfo = (LibraryInfo) libraryInfo;
            // Folder "src/util" is passed as the prefix "src/util/", so the trailing separator
            // ends the folder name. The root folder, whose full name is empty, is passed as ""
            // rather than "/".
            procedureList = lInfo.findProcedures("".equals(getFullName()) ? ""
                    : new StringBuilder(String.valueOf(getFullName())).append("/").toString());
        }

        return procedureList;

    }

    @Override
    public boolean isClassPackage() {
        return false;
    }

    @Override
    public void accept(IOpenEdgeElementVisitor visitor) {
        if (visitor.isDone())
            return;

        boolean visitChildren = visitor.visit(this);

        // Checked again because the visit call itself may mark the visitor done.
        if (visitChildren && !visitor.isDone()) {
            List<IProcedureInfo> proceduresList = getProcedures();
            for (IProcedureInfo info : proceduresList) {
                // Stops mid-list as soon as the visitor reports done, so later procedures are not
                // visited.
                if (visitor.isDone())
                    return;

                info.accept(visitor);
            }
        }
    }

    @Override
    public int getType() {
        return PROCEDURE_FOLDER;
    }

    @Override
    public IElementDescriptor getDescription() {
        String label = getName();
        String path = getLibrary().getFullPath();

        ElementDescriptor elementDescriptor = new ElementDescriptor(label, path);
        return elementDescriptor;
    }

    @Override
    public String toString() {
        return new StringBuilder("ProcedureFolderInfo : ").append(getFullName()).toString(); //$NON-NLS-1$
    }

    /**
     * Testing whether an object is equal to this object. Returns true if the given object is a
     * procedure folder where the folder name are equal.
     * 
     * @param obj object to compare with
     * @return true if the given object has the same folder name, otherwise false
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (!(obj instanceof IProcedureFolderInfo)) {
            return false;
        }

        IProcedureFolderInfo otherFolder = (IProcedureFolderInfo) obj;

        // Only the full name is compared, as an ABL identifier. Folders with the same name in
        // different libraries are therefore equal.
        return CorePdtUtil.equivalentABLIdentifier(getFullName(), otherFolder.getFullName());
    }

    /**
     * Calculates a hash code which is based on the folder name.
     * 
     * @return the hash code
     */
    @Override
    public int hashCode() {
        // Hashes the normalized name so names that equivalentABLIdentifier treats as equal hash
        // alike; keep the two rules in step.
        return CorePdtUtil.normalizeABLIdentifier(getFullName()).hashCode();
    }
}
