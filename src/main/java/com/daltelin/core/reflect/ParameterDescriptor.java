/*
 * Decodes one fixed-layout parameter record at an absolute file offset. The name is kept as a
 * TextArea offset and resolved on request; a failed lookup gives null. The extent and data type
 * are returned as raw numbers.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

public class ParameterDescriptor {
    private TextArea textArea;

    private int name_offset;
    private int variable_index_position;
    private int ci_num;
    private int data_type;
    private int extent_size;

    protected ParameterDescriptor(TextArea textArea) {
        this.textArea = textArea;
    }

    protected void read(BufferedRandomAccessFile rfile, long descriptor_position) throws IOException {
        rfile.seek(descriptor_position);
        name_offset = RCodeUtils.readLong(rfile);
        variable_index_position = RCodeUtils.readShort(rfile);
        ci_num = RCodeUtils.readShort(rfile);
        // next byte is not used
        rfile.read(new byte[1]);
        // Read after one skipped byte, so the field order above must match the layout.
        data_type = RCodeUtils.readByte(rfile);
        extent_size = RCodeUtils.readShort(rfile);
    }

    protected void print() {
        System.out.println("Parameter Descriptor =======");
        System.out.println("Name: " + this.getName());
        System.out.println("Extent: " + this.getExtent());
        System.out.println("Data Type: " + this.getDataType());
        System.out.println();
    }

    public String getName() {
        try {
            return this.textArea.getString(name_offset);
        }
        catch (IOException e) {
            return null;
        }
    }

    public int getExtent() {
        return extent_size;
    }

    /**
     * Returns the raw type code; no mapping to a type name is done here.
     */
    public int getDataType() {
        return data_type;
    }

}
