package com.daltelin.core.reflect;

import java.io.IOException;
import java.util.Date;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Class defining variables and methods for a 
 * OpenEdge Library entry
 *
 */
public class LibraryEntry implements Comparable {
    
    /**Defines name of the entry within the Library.*/
    protected String entryName = null;
    /** Defines xcode type*/
    private int fileType = 0;
    /**defines length of the source file before compression*/
    private int entryLength = 0;
    /**defines the time the entry was added to the library*/
    private int timeAdded = 0;
    /**defines the time the entry was modified within the library*/
    private int timeModified = 0;
    /** check for unique source file*/
    private  char[] entryGuid = new char[16];
    /**used for searching within the library*/
    protected long entryOffset = 0;
    /**used for determining if the source code file is unique*/
    private int checksum = 0;
    /**Reference to ProgressLibrary object*/
    private ProgressLibrary library = null;
    /**Defines the size of this directory entry*/
    protected int entrySize = 0;
    /**Unused bytes*/
    private byte[] unused = new byte[8];
    private RCodeObject robject;
    
    private boolean disposed;
    
    /**
     * Constructor
     * @param library
     */
    protected LibraryEntry(ProgressLibrary library){
        this.library = library;
    }
        
    @Override
    public int compareTo(Object o){
        // Entries are ordered by name only. Any object that is not a LibraryEntry sorts after this
        // entry, with a result of -1.
        if(o instanceof LibraryEntry){
            return this.entryName.compareTo(((LibraryEntry)o).getName());
        }
        return -1;
    }
    
    @Override
    public int hashCode(){
        // Hashing by name alone is consistent with equals, which also requires equal names. Both
        // throw while entryName is null, which is the case before read().
        return this.entryName.hashCode();
    }
    
    @Override
    public boolean equals(Object o){
        // Equal entries need the same library, the same file type and the same name.
        if(o instanceof LibraryEntry){
            LibraryEntry e = (LibraryEntry)o;
            if(!e.getLibrary().equals(this.getLibrary()))
                return false;
            if(this.getFileType() != e.getFileType())
                return false;
            if(!this.getName().equals(e.getName()))
                return false;
            return true;
        }
        return false;
    }
    
    /**
     * Reads entry info at the specified entryPos and populates this 
     * object with the read in values.  
     * @param block bytes from file
     * @param start pos to read from
     * @throws LibraryReadException
     */
    protected void read(byte[] block, int start) throws LibraryReadException {
        // Layout after the 0xFF marker: name length (1 byte), name, checksum (2), offset (8), file
        // type (1), length (4), time added (4), time modified (4). For start 0 and a 5-byte name,
        // pos is 6 after the name, the offset sits at bytes 9 to 16, the type at 17, the length at
        // 18 to 21, the modified time at 26 to 29, and entrySize is 53.
        int pos = start;
        int startMark = RCodeUtils.byteToInt(block[pos]);
        // validate the start of the entry
        if (startMark != 0xFF) {
            throw new LibraryReadException("Invalid directory entry");
        }
        pos++;
        // Read the Entry Name
        int nameLength = RCodeUtils.byteToInt(block[pos]);
        byte[] name = new byte[nameLength];
        // populate the string with the name contents
        System.arraycopy(block, start, name, 0, nameLength);
        // Decoded with the platform default charset, not the library code page.
        this.entryName = new String(block, pos+1, nameLength);
        pos += nameLength;
        this.checksum = RCodeUtils.bytesToShort(block[pos+1],block[pos+2]);
        int posOffSet = pos+2;
        this.entryOffset = RCodeUtils.bytesToLong(block[posOffSet+1],block[posOffSet+2],block[posOffSet+3],block[posOffSet+4],block[posOffSet+5],block[posOffSet+6],block[posOffSet+7],block[posOffSet+8]);
        int posFileType = pos+10;
        this.fileType = RCodeUtils.byteToInt(block[posFileType+1]);
        int posEntryLength = pos+11;
        this.entryLength = RCodeUtils.bytesToInt(block[posEntryLength+1],block[posEntryLength+2],block[posEntryLength+3],block[posEntryLength+4]);
        int posTimeAdded = pos+15;
        this.timeAdded = RCodeUtils.bytesToInt(block[posTimeAdded+1],block[posTimeAdded+2],block[posTimeAdded+3],block[posTimeAdded+4]);
        int posTimeModified = pos+19;
        this.timeModified = RCodeUtils.bytesToInt(block[posTimeModified+1],block[posTimeModified+2],block[posTimeModified+3],block[posTimeModified+4]);
        this.entrySize = pos+47;
    }
    
    @Override
    public String toString(){
        return this.entryName;
    }
    
    /**
     * Prints out information for this class
     */
    protected void print(){
        System.out.println("------directory entry-----");
        System.out.println("Entry: " + this.entryName);
        System.out.println("Entry Offset: " + this.entryOffset);
        System.out.println("Entry Type: " + this.fileType);
        System.out.println("Entry Length: " + this.entryLength);
        System.out.println("Time Added: " + new Date(this.timeAdded));//epoch
        System.out.println("Time Modified: " + new Date(this.timeModified));//epoch
        System.out.println("Entry GUID:" + String.valueOf(this.entryGuid));
        System.out.println("Unused: " + new String(this.unused));
    }
    
    /**
     * Retrieves the path name for this entry
     * @return 
     */
    public String getName(){
        return this.entryName;
    }
    
    /**
     * Return the path of this entry
     * @return IPath
     */
    public IPath getPath(){
        return new Path(this.entryName);
    }

    /**
     * Writes the entry. Currently does nothing.
     */
    public void write(){
    }

    /**
     * Returns the file type for this entry
     * @return int fileType
     */
    public int getFileType(){
        return this.fileType;
    }
    
    /**
     * Returns the reference to the library
     * @return the library containing this entry
     */
    public ProgressLibrary getLibrary(){
        return this.library;
    }
    
    /**
     * Returns the entry offset to its source file
     * @return long entryOffset
     */
    public long getOffset(){
        return this.entryOffset;
    }
    
    /**
     * Returns the length of the entry
     * @return long entryLength
     */
    public long getLength(){
        return this.entryLength;
    }
    
    /**
     * Returns the RCodeObject represented by this entry.
     * 
     * @return RCodeObject represented by this entry
     * @throws IOException
     * @throws RCodeReadException
     */
    public RCodeObject getRCodeObject() throws IOException, RCodeReadException {
        // file type 10 is r-code
        if (!this.disposed && this.library.isOpen() && this.robject == null && getFileType() == 10) {
            this.robject = new RCodeObject(this);
        }
        return this.robject;
    }
    
    /**
     * Dispose of the entry and RCode Object it contains.
     */
    public void dispose() {
        // Setting the flag first stops getRCodeObject() from creating a new object afterwards.
        this.disposed = true;        
        if (this.robject != null) {
            this.robject.dispose();
        }        
    }
    
    /**
     * Dispose the resources when no longer in scope
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();
        dispose();
    }
    
}
