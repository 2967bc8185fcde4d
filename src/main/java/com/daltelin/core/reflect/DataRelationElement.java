/*
 * Decodes one 24-byte data-relation entry and resolves its names through the TextArea. read fills
 * the pair count and flags, skips four bytes, then reads four 4-byte offsets, one of them the
 * inherited name offset. Each getter looks up its offset when called and yields null if that
 * lookup throws IOException. DatasetElement creates these one after another and uses size() to
 * step to the next entry.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

/**
 * Present a single Data Relation
 */
public class DataRelationElement extends OO4GLClassElement {

    protected static final int DATARELATION_DESCRIPTOR_SIZE = 24;

    protected int pair_count;
    protected int relation_flags;
    protected int parent_buffer_name_offset;
    protected int child_buffer_name_offset;    
    protected int field_pairs_offset;
    
    public DataRelationElement(TextArea textArea) {
        super(textArea);        
    }
    
    /**
     * Layout is 2 + 2 + 4 padding + 4 × 4 = 24 bytes, equal to DATARELATION_DESCRIPTOR_SIZE, so
     * what read consumes lines up with what size() reports.
     */
    protected void read(BufferedRandomAccessFile rfile, long element_position) throws IOException {
        rfile.seek(element_position);

        pair_count = RCodeUtils.readShort(rfile);
        relation_flags = RCodeUtils.readShort(rfile);

        byte[] padding = new byte[4];
        rfile.read(padding);

        parent_buffer_name_offset = RCodeUtils.readLong(rfile);
        child_buffer_name_offset = RCodeUtils.readLong(rfile);
        name_offset = RCodeUtils.readLong(rfile);
        field_pairs_offset = RCodeUtils.readLong(rfile);
    }
    
    @Override
    protected void print() {
        System.out.println("Data Relation ========");
        System.out.println("Data Relation Name: " + getName());
        System.out.println("Relation Pairs: " + pair_count);
        System.out.println("Relation Flags: " + relation_flags);        
        System.out.println("Parent Buffer Name: " + getParentBufferName());
        System.out.println("Child Buffer Name: " + getChildBufferName());
        System.out.println("Field Pairs: " + getFieldPairs());        
        System.out.println();
    }

    public String getParentBufferName() {
        try {
            return this.textArea.getString(parent_buffer_name_offset);
        } catch (IOException e) {
            return null;
        }
    }

    public String getChildBufferName() {
        try {
            return this.textArea.getString(child_buffer_name_offset);
        } catch (IOException e) {
            return null;
        }        
    }
    
    /**
     * The field pairs come back as one string from the text area, with no splitting into
     * individual pairs.
     */
    public String getFieldPairs() {
        try {
            return this.textArea.getString(field_pairs_offset);
        } catch (IOException e) {
            return null;
        }        
    }
    
    @Override
    protected int size() {
        return DATARELATION_DESCRIPTOR_SIZE;
    }        
}
