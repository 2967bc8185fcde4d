/*
 * Describes an ABL data type as an integer dType code plus an optional type name, and translates
 * between that code and several spellings. Static tables map the code to an ABL name, a CLR name
 * and a display name, map a lowercase name back to its code, and map a few CLR names to ABL names.
 * The instance getters prefer the stored name and use the tables only when no name was given.
 * toDataType turns the pair into an IDataType through DataTypes. All tables are filled by static
 * blocks at class load, in the order they appear; UNKNOWN is built before any table exists, which
 * works because the constructor reads no table.
 */
package com.daltelin.core.otm;

import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.pdt.core.NamePool;

import java.util.HashMap;
import java.util.Map;

/**
 * This class represents an ABL datatype. The primary purpose of having ABL datatype objects is to store the 'native'
 * datatype (the datatype as its known by ABL).
 */
public class ABLDataType
{

    /**
     * An unknown type that is used to indicate errors
     */
    public static final ABLDataType UNKNOWN = new ABLDataType(-1, "UNKNOWN");

    public static final int INDEFINITE_EXTENT = -1;

    /**
     * Numeric code that keys every table; the value 42 marks a class type for isClass and
     * toDataType.
     */
    private int    m_dType;

    /**
     * When non-null this overrides the table lookups in all three name getters.
     */
    private String m_TypeName;

    /**
     * A null typeName leaves m_TypeName null, so the getters fall back to the dType tables.
     */
    public ABLDataType(int dType, String typeName)
    {
        m_dType = dType;

        if (typeName != null)
        {
            m_TypeName = NamePool.getCachedValue(typeName);
        }
    }

    public String getDataTypeName()
    {
        // For example, new ABLDataType(4, null) yields "integer", (4, "Foo") yields "Foo", and a
        // code with no entry, such as 6, yields null.
        return m_TypeName == null ? (
                String) proToPRO.get(new Integer(m_dType)) : m_TypeName;
    }

    public String getCLRDataTypeName()
    {
        // For example, code 10 with no name yields "System.Int64"; codes absent from proToCLR,
        // such as 8, yield null.
        return m_TypeName == null ? (
                String) proToCLR.get(new Integer(m_dType)) : m_TypeName;
    }

    public String getMappedDataType()
    {
        // Unlike getDataTypeName, narrow numeric codes collapse here, so code 21 yields "integer"
        // rather than "byte".
        return m_TypeName == null ? (
                String) proToMapping.get(new Integer(m_dType)) : m_TypeName;
    }

    /**
     * Reads only the table, so it never reflects a name stored on an instance.
     */
    public static String getCLRDataTypeName(int dType)
    {
        return (String) proToCLR.get(new Integer(dType));
    }

    /**
     * A null name and a name with no entry both return 0, the same code that "void" maps to.
     */
    public static int getDType(String name)
    {
        if (name == null)
        {
            return 0;
        }
        // Lowercasing makes the lookup case-insensitive: "INTEGER" and "Integer" both give 4, and
        // "Progress.Lang.Object" gives 42.
        Integer dType = (Integer) nameToPRO.get(name.toLowerCase());
        if (dType == null)
        {
            return 0;
        }
        return dType.intValue();
    }

    /**
     * Depends on the code alone; the stored name plays no part.
     */
    public boolean isClass()
    {
        if (m_dType == 42)
        {
            return true;
        }
        return false;
    }

    /**
     * Entries are in ascending order of length, which the offset table relies on; the loops that
     * read this array stop before its last entry.
     */
    private static String includedTypes[] =
        { "RAW", "BLOP", "CLOB", "DATE", "INT64", "RECID", "ROWID", "HANDLE", "MEMPTR",
                "DECIMAL", "INTEGER", "LOGICAL", "DATETIME", "LONGCHAR", "CHARACTER", "COM-HANDLE",
                "DATETIME-TZ", "WIDGET-HANDLE", "Progress.Lang.Object", ""
        };

    /**
     * Indexed by name length, each slot holds the index in includedTypes of the first entry of
     * that length, or -1 if no entry has that length.
     */
    private static int includedTypeOffset[];

    /**
     * Keys are boxed dType codes; some codes, such as 6, 9 and 12, have no entry, and 48 to 50,
     * 111 and 112 all map to "?".
     */
    private static Map proToPRO = new HashMap();

    static
    {
        proToPRO.put(new Integer(0), "void");
        proToPRO.put(new Integer(1), "character");
        proToPRO.put(new Integer(2), "date");
        proToPRO.put(new Integer(3), "logical");
        proToPRO.put(new Integer(4), "integer");
        proToPRO.put(new Integer(5), "decimal");
        proToPRO.put(new Integer(7), "recid");
        proToPRO.put(new Integer(8), "raw");
        proToPRO.put(new Integer(10), "handle");
        proToPRO.put(new Integer(11), "memptr");
        proToPRO.put(new Integer(13), "rowid");
        proToPRO.put(new Integer(14), "com-handle");
        proToPRO.put(new Integer(18), "lvarbinary");
        proToPRO.put(new Integer(19), "lvarchar");
        proToPRO.put(new Integer(20), "xlob");
        proToPRO.put(new Integer(21), "byte");
        proToPRO.put(new Integer(22), "short");
        proToPRO.put(new Integer(24), "float");
        proToPRO.put(new Integer(25), "double");
        proToPRO.put(new Integer(26), "unsigned-short");
        proToPRO.put(new Integer(27), "unsigned-byte");
        proToPRO.put(new Integer(28), "currency");
        proToPRO.put(new Integer(29), "error-code");
        proToPRO.put(new Integer(30), "iunknown");
        proToPRO.put(new Integer(31), "fixchar");
        proToPRO.put(new Integer(32), "bigint");
        proToPRO.put(new Integer(33), "time");
        proToPRO.put(new Integer(34), "datetime");
        proToPRO.put(new Integer(35), "fixraw");
        proToPRO.put(new Integer(39), "longchar");
        proToPRO.put(new Integer(40), "datetime-tz");
        proToPRO.put(new Integer(41), "int64");
        proToPRO.put(new Integer(42), "Progress.Lang.Object");
        proToPRO.put(new Integer(43), "long");
        proToPRO.put(new Integer(44), "unsigned-integer");
        proToPRO.put(new Integer(45), "unsigned-int64");
        proToPRO.put(new Integer(46), "single-character");
        proToPRO.put(new Integer(48), "?");
        proToPRO.put(new Integer(49), "?");
        proToPRO.put(new Integer(50), "?");
        proToPRO.put(new Integer(111), "?");
        proToPRO.put(new Integer(112), "?");
    }

    /**
     * Only these five full CLR names are mapped, and lookups are case-sensitive.
     */
    private static Map<String, String> clrToPRO = new HashMap<String, String>();

    static
    {
        clrToPRO.put("System.String", "character");
        clrToPRO.put("System.DateTime", "datetime");
        clrToPRO.put("System.Boolean", "logical");
        clrToPRO.put("System.Int32", "integer");
        clrToPRO.put("System.Decimal", "decimal");
    }

    /**
     * Covers fewer codes than proToPRO; handle, com-handle, recid and int64 all map to
     * System.Int64.
     */
    private static Map proToCLR = new HashMap();

    static
    {
        proToCLR.put(new Integer(0), "void");
        proToCLR.put(new Integer(1), "System.String");
        proToCLR.put(new Integer(2), "System.DateTime");
        proToCLR.put(new Integer(3), "System.Boolean");
        proToCLR.put(new Integer(4), "System.Int32");
        proToCLR.put(new Integer(5), "System.Decimal");
        proToCLR.put(new Integer(7), "System.Int64");
        proToCLR.put(new Integer(10), "System.Int64");
        proToCLR.put(new Integer(13), "System.Byte[]");
        proToCLR.put(new Integer(14), "System.Int64");
        proToCLR.put(new Integer(19), "System.String");
        proToCLR.put(new Integer(34), "System.DateTime");
        proToCLR.put(new Integer(40), "System.DateTime");
        proToCLR.put(new Integer(41), "System.Int64");
        proToCLR.put(new Integer(48), "?");
        proToCLR.put(new Integer(49), "?");
        proToCLR.put(new Integer(50), "?");
        proToCLR.put(new Integer(111), "?");
        proToCLR.put(new Integer(112), "?");
    }

    /**
     * Keys are lowercase so getDType can lowercase its input; the "?" codes have no reverse entry,
     * and the entry for 42 is the lowercased class name.
     */
    private static Map nameToPRO = new HashMap();

    static
    {
        nameToPRO.put("void", new Integer(0));
        nameToPRO.put("character", new Integer(1));
        nameToPRO.put("date", new Integer(2));
        nameToPRO.put("logical", new Integer(3));
        nameToPRO.put("integer", new Integer(4));
        nameToPRO.put("decimal", new Integer(5));
        nameToPRO.put("recid", new Integer(7));
        nameToPRO.put("raw", new Integer(8));
        nameToPRO.put("handle", new Integer(10));
        nameToPRO.put("memptr", new Integer(11));
        nameToPRO.put("rowid", new Integer(13));
        nameToPRO.put("com-handle", new Integer(14));
        nameToPRO.put("lvarbinary", new Integer(18));
        nameToPRO.put("lvarchar", new Integer(19));
        nameToPRO.put("xlob", new Integer(20));
        nameToPRO.put("byte", new Integer(21));
        nameToPRO.put("short", new Integer(22));
        nameToPRO.put("float", new Integer(24));
        nameToPRO.put("double", new Integer(25));
        nameToPRO.put("unsigned-short", new Integer(26));
        nameToPRO.put("unsigned-byte", new Integer(27));
        nameToPRO.put("currency", new Integer(28));
        nameToPRO.put("error-code", new Integer(29));
        nameToPRO.put("iunknown", new Integer(30));
        nameToPRO.put("fixchar", new Integer(31));
        nameToPRO.put("bigint", new Integer(32));
        nameToPRO.put("time", new Integer(33));
        nameToPRO.put("datetime", new Integer(34));
        nameToPRO.put("fixraw", new Integer(35));
        nameToPRO.put("longchar", new Integer(39));
        nameToPRO.put("datetime-tz", new Integer(40));
        nameToPRO.put("int64", new Integer(41));
        // We should decide if we want the .'s
        nameToPRO.put("progress.lang.object", new Integer(42));
        nameToPRO.put("long", new Integer(43));
        nameToPRO.put("unsigned-integer", new Integer(44));
        nameToPRO.put("unsigned-int64", new Integer(45));
        nameToPRO.put("single-character", new Integer(46));
    }

    /**
     * Same codes as proToPRO, but unsigned, short, float and similar codes fold into integer,
     * int64 or decimal, and iunknown becomes com-handle.
     */
    private static Map proToMapping = new HashMap();

    static
    {
        // Map<datatypeFromLibraryProfileFile, datatypeDisplayedToUser>
        proToMapping.put(new Integer(0), "void");
        proToMapping.put(new Integer(1), "character");
        proToMapping.put(new Integer(2), "date");
        proToMapping.put(new Integer(3), "logical");
        proToMapping.put(new Integer(4), "integer");
        proToMapping.put(new Integer(5), "decimal");
        proToMapping.put(new Integer(7), "recid");
        proToMapping.put(new Integer(8), "raw");
        proToMapping.put(new Integer(10), "handle");
        proToMapping.put(new Integer(11), "memptr");
        proToMapping.put(new Integer(13), "rowid");
        proToMapping.put(new Integer(14), "com-handle");
        proToMapping.put(new Integer(18), "lvarbinary");
        proToMapping.put(new Integer(19), "lvarchar");
        proToMapping.put(new Integer(20), "xlob");
        proToMapping.put(new Integer(21), "integer");
        proToMapping.put(new Integer(22), "integer");
        proToMapping.put(new Integer(24), "decimal");
        proToMapping.put(new Integer(25), "decimal");
        proToMapping.put(new Integer(26), "integer");
        proToMapping.put(new Integer(27), "integer");
        proToMapping.put(new Integer(28), "decimal");
        proToMapping.put(new Integer(29), "integer");
        proToMapping.put(new Integer(30), "com-handle");
        proToMapping.put(new Integer(31), "fixchar");
        proToMapping.put(new Integer(32), "bigint");
        proToMapping.put(new Integer(33), "time");
        proToMapping.put(new Integer(34), "datetime");
        proToMapping.put(new Integer(35), "fixraw");
        proToMapping.put(new Integer(39), "longchar");
        proToMapping.put(new Integer(40), "datetime-tz");
        proToMapping.put(new Integer(41), "int64");
        // May handle the . differently
        proToMapping.put(new Integer(42), "Progress.Lang.Object");
        proToMapping.put(new Integer(43), "integer");
        proToMapping.put(new Integer(44), "int64");
        proToMapping.put(new Integer(45), "decimal");
        proToMapping.put(new Integer(46), "character");
        // Are decimals really correct and and where do these come in
        proToMapping.put(new Integer(48), "?");
        proToMapping.put(new Integer(49), "?");
        proToMapping.put(new Integer(50), "?");
        proToMapping.put(new Integer(111), "?");
        proToMapping.put(new Integer(112), "?");
    }

    /**
     * Builds includedTypeOffset after includedTypes is initialised, which the textual order of
     * static initialisers guarantees.
     */
    static
    {
        int len = 0;
        int last = includedTypes.length - 1;
        // The longest included name is "Progress.Lang.Object", so len ends at 20 and the table
        // gets 21 slots.
        for (int i = 0; i < last; i++)
        {
            if (includedTypes[i].length() > len)
            {
                len = includedTypes[i].length();
            }
        }
        includedTypeOffset = new int[len + 1];
        for (int i = 0; i < includedTypeOffset.length; i++)
        {
            // Every slot starts at -1, so lengths that no name has keep -1.
            includedTypeOffset[i] = -1;
        }

        for (int i = 0; i < last; i++)
        {
            int idx = includedTypes[i].length();
            // Keeping only the first index per length gives the start of each equal-length run,
            // for example length 4 gives 1 (BLOP), length 7 gives 9 (DECIMAL), and length 12 stays
            // -1.
            if (includedTypeOffset[idx] == -1)
            {
                includedTypeOffset[idx] = i;
            }
        }

    }

    /*
     * Is the name the name of a basic data type as returned by getABLDataTypeName
     */
    public static boolean isABLBasicType(String name)
    {
        // Scans the values of proToPRO, so the match is case-sensitive: "integer" and "?" return
        // true, "INTEGER" returns false.
        return proToPRO.containsValue(name);
    }

    /** routine to map the OE ablDataType value to something a user would like */
    public static String getABLDataTypeName(int t)
    {
        // t is autoboxed to Integer, so the lookup matches the Integer keys.
        String dataType = (String) proToPRO.get(t);
        if (dataType != null)
        {
            return dataType;
        }

        // default is to print the integer so something is put in the table
        return Integer.toString(t);
    }

    /** routine to map a CLR name to a PRO name */
    public static String getABLDataTypeName(String typeName, boolean useUpperCase)
    {
        if (typeName == null)
        {
            return null;
        }

        // For example, "System.Int32" gives "integer", or "INTEGER" when useUpperCase is true; an
        // unmapped name comes back unchanged, and useUpperCase is not applied to it.
        String name = clrToPRO.get(typeName);
        if (name != null)
        {
            if (useUpperCase)
            {
                return name.toUpperCase();
            }
            return name;
        }
        return typeName;
    }

    /**
     * Returns an IDataType that matches the ABLDataType for the class
     * 
     * @return the matching IDataType, or null if there is none
     */
    public IDataType toDataType()
    {
        // A class type is built from its stored name alone, without trying the dType lookup.
        if (isClass() == true)
        {
            return DataTypes.createDataType(m_TypeName);
        }

        // Lookup order: first by code through DataTypes, then by the stored name, then by the
        // display name from proToMapping; null comes back only when all three give nothing.
        IDataType result = DataTypes.dTypeToDataType(m_dType);
        if (result == null)
        {
            if (m_TypeName != null)
            {
                result = DataTypes.createDataType(m_TypeName);
            }
            else
            {
                // The code is autoboxed to match proToMapping's Integer keys; with no stored name,
                // this is the last source of a type name.
                String mapedName = (String) proToMapping.get(m_dType);
                if (mapedName == null)
                {
                    return null;
                }
                result = DataTypes.createDataType(mapedName);
            }
        }

        return result;
    }

    /**
     * Answer the dType (base datatype) of the parameter.
     * 
     * @return The dType, if you will.
     */
    public int getDType()
    {
        return m_dType;
    }
}
