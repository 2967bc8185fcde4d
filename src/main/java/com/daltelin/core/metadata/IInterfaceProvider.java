/*
 * Exposes class, package and qualified names plus method infos, datasets and temp-tables; it
 * extends raw Comparable.
 */
package com.daltelin.core.metadata;

public interface IInterfaceProvider extends Comparable {

	String getSource();
	String getClassName();
	String getPackageName();
	String getQualifiedName();
	MethodInfo[] getMethodInfo();
	Dataset[] getDataSets();
	TempTable[] getTempTables();
	void setSource(Object source);

}
