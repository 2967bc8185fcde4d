package com.daltelin.core.metadata;

import com.daltelin.core.metadata.impl.DataType;
import com.daltelin.core.otm.ABLDataType;

/**
 * The built-in ABL data types and the factory of class data types.
 * <p>
 * Each built-in type is a {@link ScalarDataType} carrying the AST token type of
 * its keyword and its r-code <code>dType</code>; the <code>dType</code> and
 * the CLR type name are those tabled in {@link ABLDataType}.
 */
public final class DataTypes {

	/** Token type of no AST keyword (ANTLR's invalid token type) */
	private static final int NO_TOKEN = 0;

	/** Return type of a method or event that returns nothing */
	public static final IDataType VOID = scalar("VOID", 1145, "void"); //$NON-NLS-1$ //$NON-NLS-2$

	private static final IDataType CHARACTER = scalar("CHARACTER", 502, "character"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final IDataType LONGCHAR = scalar("LONGCHAR", 1113, "longchar"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final IDataType INTEGER = scalar("INTEGER", 11, "integer"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final IDataType INT64 = scalar("INT64", 677, "int64"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final IDataType DECIMAL = scalar("DECIMAL", 768, "decimal"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final IDataType LOGICAL = scalar("LOGICAL", 769, "logical"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final IDataType DATETIME = scalar("DATETIME", 665, "datetime"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final IDataType DATE = scalar("DATE", 664, "date"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final IDataType DATETIME_TZ = scalar("DATETIME-TZ", 787, "datetime-tz"); //$NON-NLS-1$ //$NON-NLS-2$
	public static final IDataType HANDLE = scalar("HANDLE", 14, "handle"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final IDataType WIDGET_HANDLE = scalar("WIDGET-HANDLE", 766, "handle"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final IDataType COM_HANDLE = scalar("COM-HANDLE", 1083, "com-handle"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final IDataType RAW = scalar("RAW", 12, "raw"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final IDataType MEMPTR = scalar("MEMPTR", 13, "memptr"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final IDataType RECID = scalar("RECID", 685, "recid"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final IDataType ROWID = scalar("ROWID", 980, "rowid"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final IDataType BLOB = scalar("BLOB", 667, "lvarbinary"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final IDataType CLOB = scalar("CLOB", 302, "lvarchar"); //$NON-NLS-1$ //$NON-NLS-2$

	/** Data type of an element that has none (buffer, temp-table or dataset parameter) */
	public static final IDataType INVALID = new ScalarDataType("INVALID", NO_TOKEN, ABLDataType.UNKNOWN.getDType(), null); //$NON-NLS-1$

	/** Data type of an element whose data type is not known */
	public static final IDataType UNKNOWN = new ScalarDataType("UNKNOWN", NO_TOKEN, ABLDataType.UNKNOWN.getDType(), null); //$NON-NLS-1$

	/**
	 * The built-in scalar types. Where several share a dType or a CLR type, the
	 * first one stands for it (HANDLE for dType 10, INT64 for System.Int64,
	 * DATETIME for System.DateTime).
	 */
	public static final IDataType[] ABL_TYPE_NAMES = { CHARACTER, LONGCHAR, INTEGER, INT64, DECIMAL, LOGICAL,
			DATETIME, DATE, DATETIME_TZ, HANDLE, WIDGET_HANDLE, COM_HANDLE, RAW, MEMPTR, RECID, ROWID, BLOB, CLOB };

	private DataTypes() {
	}

	private static IDataType scalar(String name, int astTokenID, String ablDataTypeName) {
		int dType = ABLDataType.getDType(ablDataTypeName);
		return new ScalarDataType(name, astTokenID, dType, ABLDataType.getCLRDataTypeName(dType));
	}

	/**
	 * @param name an ABL data type name, in any case
	 * @return the built-in data type of that name (or VOID), null when the
	 *         name is not a built-in type (a class data type)
	 */
	public static IDataType getDataType(String name) {
		if (name == null)
			return null;
		if (VOID.getDataTypeName().equalsIgnoreCase(name))
			return VOID;
		for (IDataType dataType : ABL_TYPE_NAMES) {
			if (dataType.getDataTypeName().equalsIgnoreCase(name))
				return dataType;
		}
		return null;
	}

	/**
	 * @param name a data type name
	 * @return the built-in data type of that name, or else a class data type
	 */
	public static IDataType createDataType(String name) {
		IDataType dataType = getDataType(name);
		return dataType != null ? dataType : new DataType(name);
	}

	/**
	 * @param dType the r-code dType of a built-in type
	 * @return its data type, null for an unknown dType or a class (42)
	 */
	public static IDataType dTypeToDataType(int dType) {
		if (((ScalarDataType) VOID).getDType() == dType)
			return VOID;
		for (IDataType dataType : ABL_TYPE_NAMES) {
			if (((ScalarDataType) dataType).getDType() == dType)
				return dataType;
		}
		return null;
	}

	/**
	 * @param id the numeric data type of an r-code signature
	 * @return its data type, null when unknown
	 */
	public static IDataType getDataTypeFromID(int id) {
		return dTypeToDataType(id);
	}

	/**
	 * @param extent an extent: 0 for none, -1 (or the r-code value 32769) for
	 *        an indefinite one
	 * @return the EXTENT phrase to append after a data type
	 */
	public static String getExtentString(int extent) {
		if (extent == IDataType.EXTENT_NONE)
			return ""; //$NON-NLS-1$
		if (extent < 0 || extent == IDataType.INTERNAL_INDEFINITE_EXTENT)
			return " EXTENT"; //$NON-NLS-1$
		return " EXTENT " + extent; //$NON-NLS-1$
	}
}
