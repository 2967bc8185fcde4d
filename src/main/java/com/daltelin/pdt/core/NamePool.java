/*
 * Interns strings so that equal names share one instance. Each thread gets its own pool through
 * getInstance, seeded with a fixed set of data type names, while getCachedValue uses one static
 * map shared by all threads. Both maps are held only through soft references, so the garbage
 * collector may drop them under memory pressure, and they are rebuilt on the next call. A lookup
 * returns the stored instance when an equal string is present, otherwise it stores the argument
 * and returns it unchanged.
 */
package com.daltelin.pdt.core;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A cache of strings 
 */
public class NamePool {
	
	/**
	 * Each key maps to itself. This map is copied into every per-thread map whenever one is built,
	 * so these names come back even after a soft reference has been cleared.
	 */
	private static final HashMap<String, String> basicPool = new HashMap<String, String>();
	
	static {
		// add the primitive datatypes
		basicPool.put("BIGINT", "BIGINT");
		basicPool.put("BLOB", "BLOB");
		basicPool.put("BYTE", "BYTE");
		basicPool.put("CHAR", "CHAR");
		basicPool.put("CHARACTER", "CHARACTER");
		basicPool.put("CLASS", "CLASS");
		basicPool.put("CLOB", "CLOB");
		basicPool.put("COM ARRAY", "COM ARRAY");
		basicPool.put("COM-HANDLE", "COM-HANDLE");
		basicPool.put("CURRENCY", "CURRENCY");
		basicPool.put("DATASET", "DATASET");
		basicPool.put("DATASET HANDLE", "DATASET HANDLE");
		basicPool.put("DATE", "DATE");
		basicPool.put("DATETIME", "DATETIME");
		basicPool.put("DATETIME-TZ", "DATETIME-TZ");
		basicPool.put("DBK?", "DBK?");
		basicPool.put("DECIMAL", "DECIMAL");
		basicPool.put("DOUBLE", "DOUBLE");
		basicPool.put("ERROR-CODE", "ERROR-CODE");
		basicPool.put("FIELD HANDLE", "FIELD HANDLE");
		basicPool.put("FIX CHAR", "FIX CHAR");
		basicPool.put("FIX RAW ", "FIX RAW ");
		basicPool.put("FLOAT", "FLOAT");
		basicPool.put("HANDLE", "HANDLE");
		basicPool.put("IMAGE", "IMAGE");
		basicPool.put("INT", "INT");
		basicPool.put("INT64", "INT64");
		basicPool.put("INTEGER", "INTEGER");
		basicPool.put("INVALID", "INVALID");
		basicPool.put("IUNKNOWN", "IUNKNOWN");
		basicPool.put("LOGICAL", "LOGICAL");
		basicPool.put("LONG", "LONG");
		basicPool.put("LONG CHAR", "LONG CHAR");
		basicPool.put("LONG INT", "LONG INT");
		basicPool.put("LONGCHAR", "LONGCHAR");
		basicPool.put("LVARBINARY", "LVARBINARY");
		basicPool.put("LVARCHAR", "LVARCHAR");
		basicPool.put("MEMPTR", "MEMPTR");
		basicPool.put("OBJECT", "OBJECT");
		basicPool.put("RAW", "RAW");
		basicPool.put("ROWID", "ROWID");
		basicPool.put("RECID", "RECID");
		basicPool.put("SHORT", "SHORT");
		basicPool.put("SINGLE-CHARACTER", "SINGLE-CHARACTER");
		basicPool.put("SQLDYN", "SQLDYN");
		basicPool.put("TABLE", "TABLE");
		basicPool.put("TABLE HANDLE", "TABLE HANDLE");
		basicPool.put("TIME", "TIME");
		basicPool.put("UBYTE", "UBYTE");
		basicPool.put("UNKNOWN", "UNKNOWN");
		basicPool.put("Unknown DataType", "Unknown DataType");
		basicPool.put("UNSIGNED-BYTE", "UNSIGNED-BYTE");
		basicPool.put("UNSIGNED-INT64", "UNSIGNED-INT64");
		basicPool.put("UNSIGNED-INTEGER", "UNSIGNED-INTEGER");
		basicPool.put("UNSIGNED-SHORT", "UNSIGNED-SHORT");
		basicPool.put("USHORT", "USHORT");
		basicPool.put("WHND", "WHND");
		basicPool.put("WIDGET-HANDLE", "WIDGET-HANDLE");
		basicPool.put("XLOB", "XLOB");
	}
	
	/**
	 * Each thread gets its own pool, so lookup needs no locking as long as every thread uses only
	 * its own instance.
	 */
	private static ThreadLocal<NamePool> localInstance = new ThreadLocal<NamePool>()
	{
		@Override
		protected NamePool initialValue() 
		{
			return new NamePool();
		}
	};
	
	public static NamePool getInstance()
	{
		NamePool instance = localInstance.get();
		
		if (instance == null)
		{
			instance = new NamePool();
			localInstance.set(instance);
		}
			
		return instance;
	}
	
	private SoftReference<Map<String, String>> reference = null;

	/**
	 * Example: passing two distinct String objects that both equal "X" returns the first object
	 * both times, because the first call stores it and the second call finds it.
	 */
	public String lookup(String value)	
	{
		Map<String, String> names = null;
		
		if (reference != null)
		{
			names = reference.get();
		}
		
		if (names == null)
		{
			// The map is rebuilt from the seed whenever it is missing or has been cleared. Strings
			// interned earlier are lost at that point, so identity is kept only while one map
			// stays alive.
			names = new HashMap<String, String>(basicPool);
			names.put(value, value);
			reference = new SoftReference<Map<String,String>>(names);
			return value;
		}
		else
		{
			String result = names.get(value);
			if (result != null)
				return result;
			
			names.put(value, value);
			
			return value;
		}		
	}
	
	/**
	 * Shared by every thread, unlike the per-thread pools. It starts empty with no seeded names.
	 */
	private static SoftReference<Map<String, String>> cachedReference = null;
	
	public static String getCachedValue(String value)
	{
		Map<String, String> cachedValues = null;
		
		if (cachedReference != null)
		{
			cachedValues = cachedReference.get();
		}
		
		if (cachedValues == null)
		{
			// The concurrent map tolerates parallel get and put and starts with capacity 100. It
			// rejects a null value with NullPointerException.
			cachedValues = new ConcurrentHashMap<String, String>(100);
			cachedValues.put(value, value);
			cachedReference = new SoftReference<Map<String, String>>(cachedValues);
			return value;
		}
		else
		{
			String result = cachedValues.get(value);
			if (result != null)
				return result;
			
			cachedValues.put(value, value);
			
			return value;
		}	
	}

	
}
