/*
 * Loads the per-feature minimum-version table once, on the first getInstance call, and answers
 * version questions against it: whether a feature id is enabled for a product version, and which
 * data-type or return-type keywords that version offers. Every version test is a case-insensitive
 * lexicographic string comparison, either against the fixed "10.1B" or against the stored minimum
 * for a feature. Callers share the one instance, so the table read at creation is used for the
 * rest of the session.
 */
package com.daltelin.pdt.core.multiver;

import java.util.Map;

public class MultipleVersionInfoManager
{
	/** Multiple version data keyed by lower-case feature id */
	private Map multipleVersionData;
	
	private static MultipleVersionInfoManager instance = null;
	    
	private MultipleVersionInfoManager(){
		MultipleVersionInfoProvider multiVersion = new MultipleVersionInfoProvider();
		// The provider reads the bundled file, then a plugin-directory copy, and later entries
		// replace earlier ones with the same key.
		multipleVersionData = multiVersion.getMultipleVersionSupportData();		
	}
	
	public static MultipleVersionInfoManager getInstance()
	{
		// Created lazily, so the version files are read at the first call rather than at class
		// load.
		if(instance == null)
		{
			instance = new MultipleVersionInfoManager();
		}		
		return instance;
	}
	
	/**
	 * A null version gets the full list including INT64; otherwise "10.1A" compares below "10.1B"
	 * (the last character 'A' is less than 'B') and falls through to the list without INT64.
	 */
	public String[] getDataTypes(String version) {
		if (version == null) {
			return new String[] {"CHARACTER", "COM-HANDLE", "DATE", "DATETIME",
					"DATETIME-TZ", "DECIMAL", "HANDLE", "INTEGER", "INT64",
					"LOGICAL", "LONGCHAR", "MEMPTR",
					"RAW", "RECID", "ROWID", "WIDGET-HANDLE"};
		}
		if (version.compareToIgnoreCase("10.1B") >= 0) {
			return new String[] {"CHARACTER", "COM-HANDLE", "DATE", "DATETIME",
					"DATETIME-TZ", "DECIMAL", "HANDLE", "INTEGER", "INT64",
					"LOGICAL", "LONGCHAR", "MEMPTR",
					"RAW", "RECID", "ROWID", "WIDGET-HANDLE"};
		}
		return new String[] {"CHARACTER", "COM-HANDLE", "DATE", "DATETIME",
				"DATETIME-TZ", "DECIMAL", "HANDLE", "INTEGER", "LOGICAL",
				"LONGCHAR", "MEMPTR",
				"RAW", "RECID", "ROWID", "WIDGET-HANDLE"};
	}

	/**
	 * Same version rule as getDataTypes, with "VOID" added at the front of each list.
	 */
	public String[] getReturnTypes(String version) {
		if (version == null) {
			return new String[] {"VOID", "CHARACTER", "COM-HANDLE", "DATE", "DATETIME",
					"DATETIME-TZ", "DECIMAL", "HANDLE", "INTEGER", "INT64",
					"LOGICAL", "LONGCHAR", "MEMPTR",
					"RAW", "RECID", "ROWID", "WIDGET-HANDLE"};
		}
		if (version.compareToIgnoreCase("10.1B") >= 0) {
			return new String[] {"VOID", "CHARACTER", "COM-HANDLE", "DATE", "DATETIME",
					"DATETIME-TZ", "DECIMAL", "HANDLE", "INTEGER", "INT64",
					"LOGICAL", "LONGCHAR", "MEMPTR",
					"RAW", "RECID", "ROWID", "WIDGET-HANDLE"};
		}
		return new String[] {"VOID", "CHARACTER", "COM-HANDLE", "DATE", "DATETIME",
				"DATETIME-TZ", "DECIMAL", "HANDLE", "INTEGER",
				"LOGICAL", "LONGCHAR", "MEMPTR",
				"RAW", "RECID", "ROWID", "WIDGET-HANDLE"};
	}

	/**
	 * The lookup lowercases featureId, so it matches entries stored under lower-case keys; an id
	 * with no entry counts as enabled. With a minimum of "10.2A", "10.2B" gives true and "10.1C"
	 * gives false.
	 */
	public boolean isActionEnabled(String version, String featureId)
	{
		if(multipleVersionData.get(featureId.toLowerCase()) != null)
		{		    
			MultipleVersionData data = (MultipleVersionData)multipleVersionData.get(featureId.toLowerCase());
			
			if(version.compareToIgnoreCase(data.getMinVersion()) >= 0)
				return true;
			else
				return false;
		}
		return true;
	}
}
