/*
 * Decodes a dataset entry made of a 24-byte header, a list of 4-byte buffer-name offsets and then
 * one DataRelationElement per relationship, laid out back to back. read walks them in that order.
 * It uses getBuffersSize to find where the relations begin and each relation's size() to find the
 * next one. size() adds up the same three parts, so read must run first, because it builds the
 * relations array. getBuffersSize can be overridden, and DatasetElementV11 uses that to pad the
 * buffer list to an 8-byte boundary.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * An accessor object representing a dataset variable.  
 *
 */
public class DatasetElement extends AccessibleClassElement {

    protected static final int DATASET_DESCRIPTOR_SIZE = 24;

    protected int buffer_count;
    protected int relationship_count;
    protected int is_private;
    protected int dataset_flags;
    protected int crc_value;
    protected int[] buffer_name_offsets;
    protected DataRelationElement[] relations;

    protected DatasetElement(TextArea textArea, IAccessorInformation accessor) {
        super(textArea, accessor);
    }

    /**
     * Read the descriptor header and all elements following it
     */
    protected void read(BufferedRandomAccessFile rfile, long element_position) throws IOException {
        rfile.seek(element_position);

        byte[] b = new byte[2];
        rfile.read(b);
        buffer_count = RCodeUtils.bytesToShort(b[1], b[0]);

        rfile.read(b);
        relationship_count = RCodeUtils.bytesToShort(b[1], b[0]);

        rfile.read(b);
        is_private = RCodeUtils.bytesToShort(b[1], b[0]);

        rfile.read(b);
        dataset_flags = RCodeUtils.bytesToShort(b[1], b[0]);

        rfile.read(b);
        crc_value = RCodeUtils.bytesToShort(b[1], b[0]);

        byte[] padding = new byte[6];
        rfile.read(padding);

        b = new byte[4];
        rfile.read(b);
        name_offset = RCodeUtils.bytesToInt(b[3], b[2], b[1], b[0]);

        // setup the first position after the descriptor
        long base_buffer_position = element_position + DATASET_DESCRIPTOR_SIZE;

        // Read the list of buffer names      
        buffer_name_offsets = new int[buffer_count];
        // The seek jumps to the fixed 24-byte mark after the element start, so the list position
        // does not depend on how many header bytes were read; b is still 4 bytes and is reused for
        // each offset.
        rfile.seek(base_buffer_position);
        for (int i = 0; i < buffer_count; i++) {
            rfile.read(b);
            buffer_name_offsets[i] = RCodeUtils.bytesToInt(b[3], b[2], b[1], b[0]);
        }

        List<DataRelationElement> relations_list = new ArrayList<DataRelationElement>();
        // extract the list of relations...
        long base_relations_position = base_buffer_position + getBuffersSize();
        // Example: with 3 buffers and 2 relations, buffers sit at +24, relations at +36 and +60,
        // 24 bytes each; under DatasetElementV11 the 12 buffer bytes round up to 16 and relations
        // begin at +40.
        long relation_position = base_relations_position;
        for (int i = 0; i < relationship_count; i++) {
            DataRelationElement relation = new DataRelationElement(textArea);
            relation.read(rfile, relation_position);
            relations_list.add(relation);
            relation_position += relation.size();
        }
        // Converting from the list gives an empty array rather than null when relationship_count
        // is 0.
        this.relations = relations_list.toArray(new DataRelationElement[0]);

    }

    protected long getBuffersSize() {
        return buffer_count * 4;
    }

    @Override
    protected void print() {

        System.out.println("Dataset Element ======");
        System.out.println("Dataset Name: " + getName());
        System.out.println("Buffer Count: " + buffer_count);
        System.out.println("Is Private: " + is_private);
        System.out.println("Relationship Count: " + relationship_count);
        System.out.println("CRC Value: " + crc_value);
        System.out.println("Dataset Flags: " + dataset_flags);

        System.out.print("Buffer Names: ");
        String[] bufferNames = getBufferNames();
        for (int i = 0; i < bufferNames.length; i++) {
            System.out.print(bufferNames[i]);
        }

        System.out.println();
        System.out.println();

        for (int i = 0; i < relations.length; i++) {
            relations[i].print();
        }
    }

    @Override
    protected int size() {
        int size = DATASET_DESCRIPTOR_SIZE;
        size += getBuffersSize(); // buffer descriptor size
        // Walks relationship_count entries of relations, which is null before read; the example
        // above gives 24 + 12 + 48 = 84.
        for (int i = 0; i < relationship_count; i++) {
            size += relations[i].size();
        }

        return size;

    }

    public DataRelationElement[] getDataRelations() {
        return this.relations;
    }

    public String[] getBufferNames() {
        String[] names = new String[buffer_count];
        // A failed lookup leaves a null entry and prints the stack trace, and the loop goes on
        // with the next offset.
        for (int i = 0; i < buffer_name_offsets.length; i++) {
            try {
                names[i] = this.textArea.getString(buffer_name_offsets[i]);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }       
        return names;
    }
}
