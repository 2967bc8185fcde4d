/*
 * Decodes one 34-byte dataset descriptor at a given position. It holds an id, a name offset, two
 * 1-byte flag sets, buffer and link counts with their list offsets, a no-undo buffer count, a
 * namespace offset, an attribute element index and a 2-byte value. read stores raw numbers only,
 * and the name and namespace strings are fetched from the TextArea each time their getters run,
 * giving null if the lookup fails. size() returns the fixed 34 so callers can step over entries.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

public class DatasetDescriptor {

    private static final int DATASET_DESCRIPTOR_SIZE = 34;
    
    // flags1:
    private static final int BORROWED = 1;
    /**
     * Each mask is a distinct bit, so flags1 may hold several at once; a value of 9 means BORROWED
     * and LOCAL.
     */
    private static final int OLD_SHARED = 2;
    private static final int NEW_SHARED = 4;
    private static final int LOCAL = 8;
    private static final int NO_BIND = 16;
    private static final int PULL_REF = 32;
    private static final int PUSH_REF = 64;
    private static final int CLONE_REF = 128;
    
    // flags2:
    private static final int INHERITED = 1;
    private static final int PROTECTED = 2;
    private static final int HIERARCHY_REF = 4;
    
    private TextArea textArea;
    
    protected int dataset_id;
    private int name_offset;
    protected int flags1;
    protected int flags2;
    protected int buffer_count;
    protected int link_count;
    protected int buffer_list_offset;
    protected int links_offset;
    protected int noundo_buffer_count;    
    private int namespace_offset;
    protected int attribute_element_index;
    protected int crc_value;

    protected DatasetDescriptor(TextArea textArea) {
        this.textArea = textArea;
    }
    
    protected void read(BufferedRandomAccessFile rfile, long dataset_descriptor_position) throws IOException {
        rfile.seek(dataset_descriptor_position);

        // Layout: 2 + 4 + 1 + 1 + 2 + 2 + 4 + 4 + 2 + 4 padding + 4 + 2 + 2 = 34 bytes, the value
        // size() reports.
        dataset_id = RCodeUtils.readShort(rfile);
        name_offset = RCodeUtils.readLong(rfile);
        flags1 = RCodeUtils.readByte(rfile);
        flags2 = RCodeUtils.readByte(rfile);
        
        buffer_count = RCodeUtils.readShort(rfile);
        link_count = RCodeUtils.readShort(rfile);
        
        buffer_list_offset = RCodeUtils.readLong(rfile);
        links_offset = RCodeUtils.readLong(rfile);
        
        noundo_buffer_count = RCodeUtils.readShort(rfile);
        
        byte[] padding = new byte[4];
        rfile.read(padding);
        
        namespace_offset = RCodeUtils.readLong(rfile);
        
        attribute_element_index = RCodeUtils.readShort(rfile);
        crc_value = RCodeUtils.readShort(rfile);        
    }
    
    protected void print() {
        System.out.println("Dataset Descriptor ======");
        System.out.println("Name: " + getName());
        System.out.println("Namespace: " + getNameSpace());
        System.out.println();
    }
    
    public String getName() {
        try {
            return this.textArea.getString(name_offset);
        } catch (IOException e) {
            return null;
        }
    }

    public String getNameSpace() {
        try {
            return this.textArea.getString(namespace_offset);
        } catch (IOException e) {
            return null;
        }
    }
    
    protected int size() {
        return DATASET_DESCRIPTOR_SIZE;
    }    
}
