package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

/**
 * Class for OpenEdge Library header. 
 *
 */
public class LibraryHeader {
    
    /** Version of the OpenEdge Library (build) */
    protected int version;
    
    /**magicno OpenEdge Library Magic Number*/
    protected int magicno;
    
    /**The charset encoding for the items within the library.*/
    private String codepage;
    
    /**Size of Library Header*/
    protected static final int LIBRARY_HEADER_SIZE =22;
    
    /**
     * Constructor
     */
    protected LibraryHeader(){
        // no op
    }
    
    protected int getSize(){
        return LIBRARY_HEADER_SIZE;
    }
    
    /**
     * Reads information for the Library header of an OpenEdge procedure library and 
     * populates this object with the read in values.
     * @param libFile BufferedRandomAccessFile (R) referencing the OpenEdge Procedure Library
     * @param libraryOffset position of the library header in the file
     * @throws IOException
     * @throws LibraryReadException 
     */
    protected void read(BufferedRandomAccessFile libFile, long libraryOffset) throws IOException, LibraryReadException{
        // Header layout: magic number (1 byte), version (1) and code page name (20), which makes
        // 22 bytes, matching LIBRARY_HEADER_SIZE.
        libFile.seek(libraryOffset);
        this.magicno  = RCodeUtils.readByte(libFile);
        // Anything other than 215 is rejected before the remaining bytes are read.
        if(this.magicno != 215){
            throw new LibraryReadException("Procedure library id number is wrong");
        }
        this.version = RCodeUtils.readByte(libFile);
        
        byte[] cpbytes = new byte[20];
        libFile.read(cpbytes);
        this.codepage = RCodeUtils.getString(cpbytes, 0);
    }
    
    public void write(){
        // n/a;
    }
    
    /********************************************************************
        Utility Methods
    ********************************************************************/
    
    /**
     * Prints out information for debugging purposes
     */
    protected void print(){
        System.out.println("Library Version:" + this.version);
        System.out.println("Library Magic Number:" + this.magicno);
        System.out.println("Code Page: " + this.codepage);
    }
    
    /**
     * @return the codepage
     */
    public String getCodePage(){
        return this.codepage;
    }
}
