package com.daltelin.core.otm;

/**
 * Represents the DB/table name for temp-tables and buffers. Database is optional and may be empty
 */
public class BufferInfo extends MemberInfo
{
    String m_dbName;

    String m_tblName;

    /**
     * The member type is always CLS_BUF; dbName may be empty when no database applies.
     */
    public BufferInfo(OBTypeInfo typeInfo, String memberName, String dbName, String tblName)
    {
        super(typeInfo, memberName, MemberInfo.CLS_BUF);
        m_dbName = dbName;
        m_tblName = tblName;
    }

    public String getDatabaseName()
    {
        return m_dbName;
    }

    public String getTableName()
    {
        return m_tblName;
    }
}
