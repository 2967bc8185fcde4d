/*
 * Decodes one fixed-layout record at an absolute file offset into raw fields. Two of the fields
 * are offsets into a shared TextArea. The name and the initial value are looked up from the
 * TextArea only when asked for. A lookup that fails gives null instead of an exception. print()
 * writes a short dump to standard output.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

public class MemPointerDescriptor {
    private final static int LONGCHAR = 1;
    private final static int XMEMPTR = 2;
    private final static int INITVALUE = 4;
    private TextArea textArea;
    protected int next_mem_pointer;
    private int name_offset;
    protected int record_position;
    protected int share_type;
    protected int internal_procedure_id;
    protected int extent;
    protected int extensionFlag;
    private int initial_value_offset;

    protected MemPointerDescriptor(TextArea textArea) {
        this.textArea = textArea;
    }

    protected void read(BufferedRandomAccessFile rfile, long mem_pointer_position) throws IOException {
        // The seek makes read independent of earlier file position, so records can be visited in
        // any order.
        rfile.seek(mem_pointer_position);
        next_mem_pointer = RCodeUtils.readLong(rfile);
        name_offset = RCodeUtils.readLong(rfile);
        record_position = RCodeUtils.readShort(rfile);
        share_type = RCodeUtils.readShort(rfile);
        internal_procedure_id = RCodeUtils.readShort(rfile);
        extent = RCodeUtils.readShort(rfile);
        // next 4 bytes are not used
        rfile.read(new byte[4]);
        // This comes after four skipped bytes, so the order of reads above must match the stored
        // layout exactly.
        extensionFlag = RCodeUtils.readShort(rfile);
        // Like name_offset, this is an offset into the TextArea, not a value.
        initial_value_offset = RCodeUtils.readLong(rfile);

    }

    protected void print() {
        System.out.println("Mem Pointer Descriptor ======");
        System.out.println("Name: " + this.getName());
        System.out.println("Extent: " + extent);
        System.out.println("Initial Value: " + this.getInitialValue());
        System.out.println();
    }

    /**
     * Resolved on each call, so it needs the TextArea that was passed to the constructor to still
     * be readable.
     */
    public String getName() {
        try {
            return this.textArea.getString(name_offset);
        }
        catch (IOException e) {
            return null;
        }
    }

    public String getInitialValue() {
        try {
            return this.textArea.getString(initial_value_offset);
        }
        catch (IOException e) {
            return null;
        }
    }

}
