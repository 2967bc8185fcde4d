/*
 * Decodes one fixed 24-byte buffer entry at a given file position and answers questions about it.
 * read stores three 4-byte text offsets and three 2-byte values, and the name getters resolve
 * those offsets through the shared TextArea, returning null when that lookup throws IOException.
 * The temp-table bit in buffer_flags decides whether the entry counts as a temp-table buffer, and
 * only then does getTempTable search the owning TypeBlock's structural elements for a table of the
 * same name. read must run first, since every field starts at zero.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

public class BufferElement extends AccessibleClassElement {

    protected static final int BUFFER_DESCRIPTOR_SIZE = 24;

    private static final int IS_DEFAULT = 1;

    private static final int IS_BEFORE_IMAGE = 2;

    private static final int IS_TEMP_TABLE = 4;
           
    private int buffer_flags;
    private int crc_value;
    private int table_name_offset;
    private int database_name_offset;
    private int is_private;

    /**
     * Kept only so getTempTable can look through the structural elements of the same type block.
     */
    private final TypeBlock typeBlock;

    protected BufferElement(TypeBlock typeBlock, TextArea textArea, IAccessorInformation accessor) {
        super(textArea, accessor);
        this.typeBlock = typeBlock;
    }

    /**
     * Reads 4 + 4 + 4 bytes of offsets, then 2 + 2 + 2 bytes of values and 6 bytes of padding, 24
     * bytes in all, the same as size(); name_offset is the inherited field behind getName.
     */
    protected void read(BufferedRandomAccessFile rfile, long element_position) throws IOException {
        rfile.seek(element_position);

        name_offset = RCodeUtils.readLong(rfile);
        table_name_offset = RCodeUtils.readLong(rfile);
        database_name_offset = RCodeUtils.readLong(rfile);

        buffer_flags = RCodeUtils.readShort(rfile);
        crc_value = RCodeUtils.readShort(rfile);
        is_private = RCodeUtils.readShort(rfile);

        byte[] padding = new byte[6];
        rfile.read(padding);
    }

    @Override
    protected void print() {
        System.out.println("Buffer Element ======");
        System.out.println("Buffer Name: " + getName());
        System.out.println("Table Name: " + getTableName());
        System.out.println("Database Name: " + getDatabaseName());
        System.out.println("CRC Value: " + crc_value);
        System.out.println("Is Private: " + is_private);        
        System.out.println("Is TempTable Buffer: " + isTempTableBuffer());
        // Resolving the temp-table name can throw, and any exception is swallowed here so the rest
        // of the printout still appears.
        if (isTempTableBuffer() == true) {
            try {
                System.out.println("Temp Table Name: " + getTempTable().getName());
            } catch (Exception e) {
                // can't show it. not a big deal
            }
        }

        System.out.println();
    }

    public String getTableName() {
        try {
            return textArea.getString(table_name_offset);
        } catch (IOException e) {
            return null;
        }
    }

    public String getDatabaseName() {
        try {
            return textArea.getString(database_name_offset);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected int size() {
        return BUFFER_DESCRIPTOR_SIZE;
    }
    
    /**
     * Check to see if this record is a temp-table buffer
     * 
     * @return <code>true</code> if this is the temp-table structure, else <code>false</code>
     */
    public boolean isTempTableBuffer() {
        // The mask is a single bit, so a flags value of 6 (2 plus 4) still counts as a temp-table
        // buffer, while 2 alone does not.
        if ((buffer_flags & IS_TEMP_TABLE) == IS_TEMP_TABLE) {
            return true;
        }
        return false;
    }
        
    /**
     * Return the Temp-Table that this Buffer is based on, if it is indeed a temp-table buffer
     * 
     * @throws RCodeReadException
     *             IOException
     */
    public TableElement getTempTable() throws RCodeReadException, IOException {
        if (isTempTableBuffer()) {
            // Only descriptors of kind 3 are cast and compared by exact name against
            // getTableName(); the first match is returned, and null comes back when nothing
            // matches.
            final ElementDescriptor[] structuralElements = typeBlock.getStructuralElements();
            for (ElementDescriptor elementDescriptor : structuralElements) {
                if (elementDescriptor.getKind() == 3) {
                    final TableElement tableElement = (TableElement) elementDescriptor.getElement();
                    if (tableElement.getName().equals(getTableName())) {
                        return tableElement;
                    }
                }
            }
            return null;
        } else {
            return null;
        }
    }
}
