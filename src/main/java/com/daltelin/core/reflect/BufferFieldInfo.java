/*
 * Reads the fixed values describing one field of a buffer at a given position and exposes its data
 * type and extent. read fills seven values in file order. getDataType maps the stored code to an
 * IDataType through DataTypes each time it is called. getSize gives the fixed 20-byte stride
 * between entries.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

public class BufferFieldInfo {

    private static final int FIELD_INFO_SIZE = 20;
    
    private BufferDescriptor buffer;
    
    private int data_type; // 2 bytes
    
    private int extent; // 2 bytes
    private int length;  // 2 bytes
    private int field_descriptor_offset; // 2 bytes
    private int column_codepage_offset; // 4 bytes
    private int collation_expression_offset; // 4 bytes
    private int extension_flag; // 2 bytes
    
    protected BufferFieldInfo(BufferDescriptor buffer) {
        this.buffer = buffer;
    }
    
    protected void read(BufferedRandomAccessFile rfile, long field_info_position) 
            throws IOException {
        // change position...
        rfile.seek(field_info_position);
    
        // Order matters: three 2-byte values, a 2-byte offset, two 4-byte offsets and a 2-byte
        // flag are read back to back from the seek position.
        data_type = RCodeUtils.readShort(rfile);
        extent = RCodeUtils.readShort(rfile);
        length = RCodeUtils.readShort(rfile);
        
        field_descriptor_offset = RCodeUtils.readShort(rfile);
        column_codepage_offset = RCodeUtils.readLong(rfile);
        collation_expression_offset = RCodeUtils.readLong(rfile);
        
        extension_flag = RCodeUtils.readShort(rfile);
    }
    
    protected void print() {
        System.out.println("Field Descriptor ==========");
        System.out.println("Data Type: " + getDataType());
        System.out.println("Extent: " + getExtent());
    }
    
    public int getExtent() {
        return extent;
    }
    
    public IDataType getDataType() {
        return DataTypes.dTypeToDataType(data_type);
    }
    
    public int getSize() {
        return FIELD_INFO_SIZE;
    }
}
