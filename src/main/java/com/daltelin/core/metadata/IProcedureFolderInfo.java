/*
 * A code folder that also lists the procedures it contains.
 */
package com.daltelin.core.metadata;

import java.util.List;

public interface IProcedureFolderInfo extends ICodeFolderInfo {

	List<IProcedureInfo> getProcedures();

}
