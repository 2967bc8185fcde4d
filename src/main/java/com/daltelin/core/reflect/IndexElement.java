/*
 * Describes one index of a table and reads it from r-code. `read` seeks to a given position and
 * decodes a fixed 16-byte descriptor holding the primary marker, key flags, component count and
 * name offset. It then decodes the index components that follow the descriptor, one after another.
 * After `read`, `size` gives the total bytes the index takes, and the `is*` methods decode the
 * flag bytes.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class IndexElement extends OO4GLClassElement {
    /**
     * The fields `read` decodes cover 12 of these 16 bytes, including the 4 skipped ones.
     * Component records always start right after the full 16.
     */
    protected static final int INDEX_DESCRIPTOR_SIZE = 16;

    private static final int KYSUBST        = 1;   // substructure is a primary index  
    private static final int KYUQ           = 2;   // index is unique
    private static final int KYACTV         = 4;   // index status is active
    private static final int KYWORDIX       = 8;   // this is a word index
    private static final int KYTTBL_DEFIDX  = 16;  // this is the default temp-table index
    private static final int KYPREP2ACTIVATE   = 32;
    private static final int KYPREP2DEACTIVATE = 64;
    private static final int KYINVALID         = 128;  // index is no longer accessible

    /**
     * Holds a whole byte that `isPrimary` tests for equality with KYSUBST, not as a bit mask.
     */
    protected int primary;
    /**
     * Holds a bit set tested with the KY* masks, so several flags can hold at once.
     */
    protected int key_flags;
    protected int component_count;
    protected IndexComponentElement[] indexComponents;
    
    protected IndexElement(TextArea textArea) {
        super(textArea);
    }

    /**
     * Must run before `print` or `size`, since `indexComponents` stays null until this fills it.
     */
    protected void read(BufferedRandomAccessFile rfile, long element_position) throws IOException {
        rfile.seek(element_position);
        byte[] b = new byte[1];
        rfile.read(b);
        primary = RCodeUtils.byteToInt(b[0]);
        rfile.read(b);
        key_flags = RCodeUtils.byteToInt(b[0]);

        b = new byte[2];
        rfile.read(b);
        // The two bytes are passed in reverse order of how they appear in the file, as is the name
        // offset below.
        component_count = RCodeUtils.bytesToShort(b[1], b[0]);

        // skip 4 unused bytes
        rfile.read(new byte[4]);

        b = new byte[4];
        rfile.read(b);

        // Stored in the inherited name field, which this class does not resolve itself.
        name_offset = RCodeUtils.bytesToInt(b[3], b[2], b[1], b[0]);

        long base_component_position = element_position + INDEX_DESCRIPTOR_SIZE;
        long component_position = base_component_position;
        List<IndexComponentElement> component_list = new ArrayList<IndexComponentElement>();

        // A count of zero leaves an empty array, so `size` then returns just 16.
        for (int i = 0; i < component_count; i++) {
            IndexComponentElement component = new IndexComponentElement(textArea);
            component.read(rfile, component_position);
            // Component records can differ in size, so each record's position comes from the size
            // of the one before it.
            component_position += component.size();
            component_list.add(component);
        }

        this.indexComponents = (IndexComponentElement[]) component_list.toArray(new IndexComponentElement[component_list.size()]);
    }

    @Override
    protected void print() {
        System.out.println("Index ========");
        System.out.println("Index Name: " + getName());
        System.out.println("Primary: " + isPrimary());
        System.out.println("Unique: " + isUnique());
        System.out.println("Word: " + isWordIndex());
        System.out.println("Default: " + isDefaultIndex());
        System.out.println("Component Count: " + component_count);
        System.out.println("Key Flags: " + key_flags);
        System.out.println();
        for (int i = 0; i < indexComponents.length; i++) {
            indexComponents[i].print();
        }
    }

    @Override
    protected int size() {
        // For example, two components of 8 and 12 bytes give 16 + 8 + 12 = 36.
        int size = INDEX_DESCRIPTOR_SIZE;
        for (int i = 0; i < indexComponents.length; i++) {
            size += indexComponents[i].size();
        }
        return size;
    }

    public IndexComponentElement[] getIndexComponents() {
        return indexComponents;
    }

    public boolean isPrimary() {
        // Any other value, including a byte with the KYSUBST bit set among other bits, gives
        // false.
        if (primary == KYSUBST) {
            return true;
        }
        return false;
    }

    public boolean isUnique() {
        // For example, key_flags 10 (8 + 2) makes `isUnique` and `isWordIndex` true and
        // `isDefaultIndex` false.
        if ((key_flags & KYUQ) != 0) {
            return true;
        }
        return false;
    }

    public boolean isWordIndex() {
        if ((key_flags & KYWORDIX) != 0) {
            return true;
        }
        return false;
    }

    public boolean isDefaultIndex() {
        if ((key_flags & KYTTBL_DEFIDX) != 0) {
            return true;
        }
        return false;
    }

}
