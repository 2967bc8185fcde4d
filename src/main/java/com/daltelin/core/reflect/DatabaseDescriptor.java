/*
 * Reads one database descriptor at a given position: a 4-byte offset to the next descriptor, a
 * 1-byte index, a 4-byte timestamp and two fixed-width name fields, with padding between. The
 * names become strings once inside read, so the getters only return stored values, which stay null
 * until read runs.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

public class DatabaseDescriptor {

    private static final int MAX_NAME_LENGTH = 32;
    
    protected int next_database_offset;
    protected int database_index;
    private int database_timestamp;
    
    private String logical_db_name;
    private String database_type;
    
    protected DatabaseDescriptor() {
        
    }
    
    protected void read(BufferedRandomAccessFile rfile, long database_descriptor_position) throws IOException {
        rfile.seek(database_descriptor_position);
        
        next_database_offset = RCodeUtils.readLong(rfile);
        database_index = RCodeUtils.readByte(rfile);
        
        byte[] padding = new byte[3];
        rfile.read(padding);
        
        database_timestamp = RCodeUtils.readLong(rfile);
        padding = new byte[2];
        rfile.read(padding);

        // Each name field is MAX_NAME_LENGTH + 1 = 33 bytes, decoded from index 0. The whole
        // record spans 4 + 1 + 3 + 4 + 2 + 33 + 33 = 80 bytes.
        byte[] ldbname = new byte[MAX_NAME_LENGTH+1];
        rfile.read(ldbname);
        logical_db_name = RCodeUtils.getString(ldbname, 0);

        byte[] dbtype = new byte[MAX_NAME_LENGTH+1];
        rfile.read(dbtype);
        database_type = RCodeUtils.getString(dbtype, 0);
    }
    
    public String getDatabaseName() {
        return logical_db_name;
    }
    
    public String getDatabasetype() {
        return database_type;
    }
    
    public int getDbTimeStamp() {
        return database_timestamp;
    }
    
    protected void print() {
        System.out.println("Database Descriptor=====");
        System.out.println("Name: " + getDatabaseName());
        System.out.println("Type: " + getDatabasetype());
        System.out.println("Timestamp: " + getDbTimeStamp());
        System.out.println();
    }
}
