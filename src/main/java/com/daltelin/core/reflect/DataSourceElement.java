/*
 * Decodes a data-source entry: a 24-byte header followed by one 4-byte text offset per buffer.
 * read fills the header, then seeks past it and reads buffer_count offsets into an array whose
 * length fixes how many names getBufferNames returns. Names, query and key components are looked
 * up from the TextArea on demand. size() covers the header plus the offset list, so a caller can
 * step to the next entry.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

/**
 * An accessor object representing a datasource variable.  
 *
 */
public class DataSourceElement extends AccessibleClassElement {

    protected static final int DATASOURCE_DESCRIPTOR_SIZE = 24;

    protected int buffer_count;
    protected int datasource_flags;
    protected int crc_value;
    protected int query_name_offset;
    protected int key_component_names_offset;
   
    // the buffer names...
    protected int[] buffer_name_offsets;

    protected DataSourceElement(TextArea textArea, IAccessorInformation accessor) {
        super(textArea, accessor);
    }

    protected void read(BufferedRandomAccessFile rfile, long element_position) throws IOException {
        rfile.seek(element_position);

        // Each 2-byte value goes to bytesToShort with its bytes in reverse of read order; the
        // 4-byte values below likewise pass b[3] first.
        byte[] b = new byte[2];
        rfile.read(b);
        buffer_count = RCodeUtils.bytesToShort(b[1], b[0]);

        rfile.read(b);
        datasource_flags = RCodeUtils.bytesToShort(b[1], b[0]);

        rfile.read(b);
        crc_value = RCodeUtils.bytesToShort(b[1], b[0]);

        // Header layout: three 2-byte values, 6 bytes of padding and three 4-byte offsets, 24
        // bytes in all.
        byte[] padding = new byte[6];
        rfile.read(padding);

        b = new byte[4];
        rfile.read(b);
        name_offset = RCodeUtils.bytesToInt(b[3], b[2], b[1], b[0]);

        rfile.read(b);
        query_name_offset = RCodeUtils.bytesToInt(b[3], b[2], b[1], b[0]);

        rfile.read(b);
        key_component_names_offset = RCodeUtils.bytesToInt(b[3], b[2], b[1], b[0]);
        
        long base_buffer_position = element_position + DATASOURCE_DESCRIPTOR_SIZE;

        // Read the list of buffer names        
        buffer_name_offsets = new int[buffer_count];
        // Seeking to the computed position pins the offset list at exactly 24 bytes past the
        // element start, however the header reads left the pointer.
        rfile.seek(base_buffer_position);

        b = new byte[4];
        // A buffer_count of zero gives an empty array and no reads.
        for (int i = 0; i < buffer_count; i++) {
            rfile.read(b);
            buffer_name_offsets[i] = RCodeUtils.bytesToInt(b[3], b[2], b[1], b[0]);
        }
    }

    @Override
    protected void print() {

        System.out.println("Datasource Element ======");
        System.out.println("Datasource Name: " + getName());
        System.out.println("Query Name: " + getQueryName());
        System.out.println("Key Components: " + getKeyComponents());
        System.out.println("Buffer Count: " + buffer_count);
        
        System.out.print("Buffer Names: ");
        String[] bufferNames = getBufferNames();
        for (int i = 0; i < bufferNames.length; i++) {
            System.out.print(bufferNames[i]);
        }

        System.out.println();
        System.out.println();
    }

    public String getQueryName() {
        try {
            return this.textArea.getString(query_name_offset);
        } catch (IOException e) {
            return null;
        }
    }
    
    public String getKeyComponents() {
        try {
            return this.textArea.getString(key_component_names_offset);
        } catch (IOException e) {
            return null;
        }
    }    
    
    @Override
    protected int size() {
        int size = DATASOURCE_DESCRIPTOR_SIZE;
        // Example: buffer_count 3 gives 24 + 12 = 36 bytes.
        size += buffer_count * 4; // buffer descriptor size 
        return size;
    }

    public String[] getBufferNames() {
        // Needs read to have run, since the offset array is null until then.
        String[] names = new String[buffer_count];
        for (int i = 0; i < buffer_name_offsets.length; i++) {
            try {
                // On IOException this entry stays null and the stack trace is printed, while the
                // remaining names are still resolved.
                names[i] = this.textArea.getString(buffer_name_offsets[i]);
            } catch (IOException e) {                
                e.printStackTrace();
            }
        }

        return names;
    }
}
