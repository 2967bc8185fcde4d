/*
 * Describes a data source: its name from MemberInfo, the buffer names and buffer infos it reads,
 * and its query by name and by info object. Arrays pass through CorePdtUtil.cloneArray on set and
 * get, and the getters give an empty array for an unset field. Visiting goes depth first: the
 * source itself, then its query, then each buffer, stopping as soon as the visitor reports it is
 * done. Equality uses the name, query name and buffer names, not the query or buffer info objects.
 */
package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.IBufferInfo;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IDataSourceInfo;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.core.metadata.IQueryInfo;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.util.Arrays;

import org.eclipse.core.runtime.Assert;

/**
 * DataSourceInfo
 * 
 */

public class DataSourceInfo extends MemberInfo implements IDataSourceInfo {

	private static final long serialVersionUID = 1L;

	private String[] bufferNames;
	private IBufferInfo[] bufferInfos;
	private IQueryInfo queryInfo;
	private String queryName;

	/**
	 * 
	 * @param parentCodeElementInfo
	 */
	public DataSourceInfo( ICodeElementInfo parentCodeElementInfo ) {
		super( parentCodeElementInfo );
	}

	public String[] getBufferNames() {
		// Returns a new empty array when unset, while getBuffers hands out the shared empty array.
		return (this.bufferNames == null ? new String[0] : CorePdtUtil.cloneArray(this.bufferNames));
	}

	public IBufferInfo[] getBuffers() {
		return (this.bufferInfos == null ? CodeInfoUtil.EMPTY_BUFFERINFOS : CorePdtUtil.cloneArray(this.bufferInfos));
	}

	public IQueryInfo getQuery() {
		return this.queryInfo;
	}

	public String getQueryName() {
		return this.queryName;
	}

	public void setBufferInfos( IBufferInfo[] bufferInfos ) {
		// Null fails the assertion; pass an empty array to store no buffers.
		Assert.isNotNull(bufferInfos);
		this.bufferInfos = CorePdtUtil.cloneArray(bufferInfos);
	}

	public void setBufferNames( String[] bufferNames ) {
		Assert.isNotNull(bufferNames);
		this.bufferNames = CorePdtUtil.cloneArray(bufferNames);
	}

	public void setQueryInfo( IQueryInfo queryInfo ) {
		this.queryInfo = queryInfo;
	}

	public void setQueryName( String queryName ) {
		this.queryName = queryName;
	}

	public int getType() {
		return DATA_SOURCE;
	}

	@Override
	public void accept( IOpenEdgeElementVisitor visitor ) {
		if ( visitor.isDone()) {
			return;
		}

		// A false result from visit stops the walk at this node, so the query and buffers are not
		// visited.
		boolean visitChildren = visitor.visit( this );
		if ( visitChildren ) {
			// isDone is checked again before each child because the previous visit may have
			// finished the visitor.
			if ( visitor.isDone()) {
				return;
			}
			IQueryInfo queryInfo = getQuery();
			if ( queryInfo != null ) {
				queryInfo.accept( visitor );
			}
			if ( visitor.isDone()) {
				return;
			}
			// Buffers are visited in array order, after the query.
			IBufferInfo[] bufferInfos = getBuffers();
			for ( IBufferInfo info : bufferInfos ) {
				if ( visitor.isDone()) {
					return;
				}
				info.accept( visitor );
			}
		}
	}

	public IElementDescriptor getDescription() {
		ElementDescriptor descriptor = new ElementDescriptor( getName(), toString());
		return descriptor;
	}

	@Override
	public boolean equals( Object obj ) {
		if ( obj == this ) {
			return true;
		}
		if ( obj == null ) {
			return false;
		}
		if ( !(obj instanceof IDataSourceInfo)) {
			return false;
		}
		IDataSourceInfo otherDsource = (IDataSourceInfo) obj;
		// Only the name is compared as an ABL identifier; query name and buffer names must match
		// exactly, letter case included, and buffer names in the same order.
		if ( !CorePdtUtil.equivalentABLIdentifier(getName(), otherDsource.getName())) {
			return false;
		}
		if ( getQueryName() == null ? otherDsource.getQueryName() != null : !getQueryName().equals(otherDsource.getQueryName())) {
			return false;
		}
		if ( !Arrays.equals(getBufferNames(), otherDsource.getBufferNames())) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int hash = CorePdtUtil.normalizeABLIdentifier(getName()).hashCode();
		hash += CorePdtUtil.normalizeABLIdentifier(getQueryName()).hashCode() * 13;
		// Each buffer name adds its normalized hash times 17, so the total does not depend on
		// buffer order.
		if ( this.bufferNames != null ) {
			for ( String bufferName : this.bufferNames ) {
				hash += CorePdtUtil.normalizeABLIdentifier(bufferName).hashCode() * 17;
			}
		}
		return hash;
	}

	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append(getName());
		// Query and buffer parts appear only when set, e.g. the name, " for Query " and the query
		// name, then " for Buffers [a, b] " with a trailing space.
		if ( this.queryName != null ) {
			buffer.append(" for Query "); //$NON-NLS-1$
			buffer.append(this.queryName);
		}
		if ( this.bufferNames != null ) {
			buffer.append(" for Buffers ["); //$NON-NLS-1$
			CodeInfoUtil.fillArrayString(buffer, this.bufferNames);
			buffer.append("] "); //$NON-NLS-1$
		}
		return buffer.toString();
	}
}
