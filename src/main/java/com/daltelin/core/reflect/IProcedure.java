/*
 * Declares access to arrays of query, dataset and data source descriptors.
 */
package com.daltelin.core.reflect;

public interface IProcedure
{
	public QueryDescriptor[] getQueries();
	public DatasetDescriptor[] getDataSets();
	public DatasourceDescriptor[] getDataSources();
}
