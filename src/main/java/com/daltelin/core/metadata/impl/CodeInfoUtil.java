/*
 * Shared helpers for the metadata classes: zero-length arrays of each info type that getters
 * return in place of null (DataRelation.getFieldPairs and DataSourceInfo.getBuffers use them), a
 * helper that joins array elements with commas for toString output, a path normalizer that routes
 * its result through NamePool, and a timestamp check between a compiled .r file and its source.
 * Every member is static and no mutable state is kept. The shared arrays have length zero, so one
 * instance can be handed to many callers without any of them changing what another sees.
 */
package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.IAnnotationInfo;
import com.daltelin.core.metadata.IBrowseInfo;
import com.daltelin.core.metadata.IBufferInfo;
import com.daltelin.core.metadata.IBufferReferenceInfo;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IColumnInfo;
import com.daltelin.core.metadata.IDataRelationInfo;
import com.daltelin.core.metadata.IDataSourceInfo;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.IDatasetInfo;
import com.daltelin.core.metadata.IEventInfo;
import com.daltelin.core.metadata.IFieldPairInfo;
import com.daltelin.core.metadata.IFrameInfo;
import com.daltelin.core.metadata.IFunctionInfo;
import com.daltelin.core.metadata.IHandleInfo;
import com.daltelin.core.metadata.IIndexEntryInfo;
import com.daltelin.core.metadata.IIndexInfo;
import com.daltelin.core.metadata.IMemberInfo;
import com.daltelin.core.metadata.IMethodInfo;
import com.daltelin.core.metadata.IParameterInfo;
import com.daltelin.core.metadata.IProcedureInfo;
import com.daltelin.core.metadata.IPropertyInfo;
import com.daltelin.core.metadata.IQueryInfo;
import com.daltelin.core.metadata.IStreamInfo;
import com.daltelin.core.metadata.ITableInfo;
import com.daltelin.core.metadata.ITempTableInfo;
import com.daltelin.core.metadata.ITriggerInfo;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.core.metadata.IVariableInfo;
import com.daltelin.core.metadata.IWidgetInfo;
import com.daltelin.core.metadata.IWorkTableInfo;
import com.daltelin.pdt.core.NamePool;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.io.File;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Code Info utility
 *
 */
public class CodeInfoUtil {

	/** Annotation infos */
	public static final IAnnotationInfo[] EMPTY_ANNOTATIONINFOS = new IAnnotationInfo[0];
	/** Browse infos */
	public static final IBrowseInfo[] EMPTY_BROWSEINFOS = new IBrowseInfo[0];
	/** Buffer infos */
	public static final IBufferInfo[] EMPTY_BUFFERINFOS = new IBufferInfo[0];
	/** Stream infos */
	public static final IStreamInfo[] EMPTY_STREAMINFOS = new IStreamInfo[0];
	/** Dataset infos */
	public static final IDatasetInfo[] EMPTY_DATASETINFOS = new IDatasetInfo[0];
	/** Datasource infos */
	public static final IDataSourceInfo[] EMPTY_DATASOURCEINFOS = new IDataSourceInfo[0];
	/** Frame infos */
	public static final IFrameInfo[] EMPTY_FRAMEINFOS = new IFrameInfo[0];
	/** Handle infos */
	public static final IHandleInfo[] EMPTY_HANDLEINFOS = new IHandleInfo[0];
	/** TemptTable infos */
	public static final ITempTableInfo[] EMPTY_TEMPTABLEINFOS = new ITempTableInfo[0];
	/** Query infos */
	public static final IQueryInfo[] EMPTY_QUERYINFOS = new IQueryInfo[0];
	/** WorkTable infos */
	public static final IWorkTableInfo[] EMPTY_WORKTABLEINFOS = new IWorkTableInfo[0];
	/** Widget infos */
	public static final IWidgetInfo[] EMPTY_WIDGETINFOS = new IWidgetInfo[0];
	/** Trigger infos */
	public static final ITriggerInfo[] EMPTY_TRIGGERINFOS = new ITriggerInfo[0];
	/** Variable infos */
	public static final IVariableInfo[] EMPTY_VARIABALEINFOS = new IVariableInfo[0];
	/** Parameter infos */
	public static final IParameterInfo[] EMPTY_PARAMETERINFOS = new IParameterInfo[0];
	/** Function infos */
	public static final IFunctionInfo[] EMPTY_FUNTIONINFOS = new IFunctionInfo[0];
	/** Procedure infos */
	public static final IProcedureInfo[] EMPTY_PROCEDUREINFOS = new IProcedureInfo[0];
	/** Type infos */
	public static final ITypeInfo[] EMPTY_TYPEINFOS = new ITypeInfo[0];
	/** DataType infos */
	public static final IDataType[] EMPTY_DATATYPEINFOS = new IDataType[0];
	/** Method infos */
	public static final IMethodInfo[] EMPTY_METHODINFOS = new IMethodInfo[0];
	/** Property infos */
	public static final IPropertyInfo[] EMPTY_PROPERTYINFOS = new IPropertyInfo[0];
	/** Member infos */
	public static final IMemberInfo[] EMPTY_MEMBERINFOS = new IMemberInfo[0];
	/** Table infos */
	public static final ITableInfo[] EMPTY_TABLEINFOS = new ITableInfo[0];
	/** Column infos */
	public static final IColumnInfo[] EMPTY_COLUMNINFOS = new IColumnInfo[0];
	/** Index infos */
	public static final IIndexInfo[] EMPTY_INDEXINFOS = new IIndexInfo[0];
	/** IndexEntry infos */
	public static final IIndexEntryInfo[] EMPTY_INDEXENTRYINFOS = new IIndexEntryInfo[0];
	/** DataRelation infos */
	public static final IDataRelationInfo[] EMPTY_DATARELATIONINFOS = new IDataRelationInfo[0];
	/** FieldPair infos */
	public static final IFieldPairInfo[] EMPTY_FIELDPAIRINFOINFOS = new IFieldPairInfo[0];
	/** BufferReference infos */
	public static final IBufferReferenceInfo[] EMPTY_BUFFERREFERENCEINFOS = new IBufferReferenceInfo[0];
	/** Event infos */
	public static final IEventInfo[] EMPTY_EVENTSINFOS = new IEventInfo[0];
	/** CodeElement infos */
	public static final ICodeElementInfo[] EMPTY_CODELEMENTINFO = new ICodeElementInfo[0];

	/**
	 * Fill array string
	 * @param buffer string builder
	 * @param data array
	 */
	public static void fillArrayString(StringBuilder buffer, Object[] data) {
		// A null array appends nothing and leaves the builder as it was; an empty array likewise
		// appends nothing.
		if (data == null)
			return;

		// The flag puts the separator before every element but the first, so {a, b, c} yields "a,
		// b, c" with no trailing comma.
		boolean firstElement = true;
		for (Object value : data) {
			if (firstElement) {
				firstElement = false;
			} else {
				buffer.append(", "); //$NON-NLS-1$
			}
			// StringBuilder.append(Object) goes through String.valueOf, so a null element appears
			// as the text null and any other element through its toString.
			buffer.append(value);
		}
	}

	/**
	 * Normalize path
	 * 
	 * @param filePath
	 * @return String
	 */
	public static String normalizePath( String filePath ) {
		// A null path fails the Eclipse assertion with an exception before Path is built.
		Assert.isNotNull( filePath );
		// Parsing through Eclipse Path and reading it back with toString gives IPath's string
		// form, with '/' between segments.
		IPath path = new Path( filePath );
		// The normalized string is handed to NamePool.getCachedValue, and that call's return value
		// is what callers get.
		return NamePool.getCachedValue( path.toString());
	}

	/**
	 * Check if the .r file is in synchronization with the source of it
	 * 
	 * @param rFilePath - path of the .r file
	 * @param sourceFilePath - path of the source file
	 * @return boolean
	 */
	public static boolean isRFileInSyn( String rFilePath, String sourceFilePath ) {
		// A null or empty path on either side leaves nothing to compare, so the answer is false.
		if (!CorePdtUtil.isNotEmptyOrNull(rFilePath) ||
			!CorePdtUtil.isNotEmptyOrNull( sourceFilePath )) 
		{	
			return false;
		}
		// Only timestamps are compared; neither file is opened or checked for existence here.
		File rFile = new File( rFilePath );
		File sourceFile = new File( sourceFilePath );
		// File.lastModified returns 0 for a missing file, so a missing source counts as in sync,
		// while a missing .r with an existing source does not. Equal times count as in sync:
		// source 1000 and .r 1000 gives true, source 1001 and .r 1000 gives false.
		if (sourceFile.lastModified() <= rFile.lastModified()) {
			return true;
		}
		return false;
	}
}
