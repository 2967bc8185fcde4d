/*
 * A code folder that also lists the types it contains.
 */
package com.daltelin.core.metadata;

import java.util.List;

public interface IPackageInfo extends ICodeFolderInfo {

	public List<ITypeInfo> getTypes();
}
