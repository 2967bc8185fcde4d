/*
 * Opens a library file, reads its fixed library header and then the directory header that directly
 * follows it, and lists the stored entries by scanning 512-byte directory blocks. It can also
 * create a new, empty library file. libFile, the open flag and the cached entry list are shared
 * state, so the order of use is: construct, call open(), then call list() or getCodePage(), then
 * call close().
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProgressLibrary {

	/**
	 * Maximum code page name length accepted by create(); the name starts at header index
	 * LIB_CODEPAGE.
	 */
	protected static final char CODE_PAGE_SIZE = 20;
	protected static final char LIB_MAGICNO = 0x00;
	protected static final char LIB_VERSION = 0x01;	
	protected static final char LIB_CODEPAGE = 0x02;
	protected static final int LIB_CHECKSUM = 0;
	protected static final int LIB_COUNT = 2;
	protected static final int LIB_DIRSTART = 4;
	protected static final int LIB_DCHECKSUM = 0;
	protected static final int LIB_OFFSET = 2;
	protected static final int LIB_TYPE = 10;	
	protected static final int LIB_LENGTH = 11;
	protected static final int LIB_ADDED = 15;
	protected static final int LIB_MOD = 19;
	protected static final int LIB_GUID = 23;
	protected static final int LIB_GUID_LENGTH = 16;
	protected static final int LIB_NOT_FOUND = 1;
	protected static final int LIB_SUCCESS = 1;
	protected static final int LIB_FAIL = 0;
	protected static final int LIB_NONEXT = 2;
	protected static final int LIB_NO_NAME = 0;
	protected static final int LIB_NO_MEM = 65635; 
	protected static final int END_OF_BLOCK = 254;
	protected static final int START_OF_ENTRY = 255;
	protected static final int LIB_BLOCKSIZE = 512;
	protected static final int MAGIC_NUMBER = 215;
	protected static final int VERSION = 7;
	public static final int RCODE_TYPE = 10;
	public static final int PCODE_TYPE = 20;
	public static final int HOLE_TYPE = 100;
	public static final int UNKNOWN_TYPE = 255;
	
	protected static final int LIBHEAD_UNUSED = 4;
	protected static final int DIRHEAD_UNUSED = 4;
	public static final int DIRENT_UNUSED = 8;
	protected static final int COPYBUFSIZE = 1024;
	protected static final int LIB_ST_DEV = 4242;
	protected static final int NAME_INDEX = 1;

	/**
	 * Total header size written by create(): index 0 holds the magic number, index 1 the version,
	 * and indexes 2 to 21 hold up to 20 code page characters; the remaining indexes stay zero.
	 */
	protected static final int LIBHEAD_BYTES = 26;
	protected static final int DIRHEAD_BYTES = 4 + 4 + 4 + 4;
	protected static final int DIRENT_BYTES  = 4 + 8 + 1 + 4 + 2 + 4 + 16 + 8;

	/**
	 * Passed as the third argument when the file is opened for reading.
	 */
	private static final int LIB_FILE_BYTE_SIZE = 4096;

	private File library;
	private boolean open;
	private List<LibraryEntry> fileSet;
	private BufferedRandomAccessFile libFile = null;
	private LibraryHeader header; 
	private DirectoryHeader dirHeader;
	
	public ProgressLibrary(File library) throws IllegalArgumentException {
		if (library == null) {
			throw new IllegalArgumentException("Library must not be null;");
		}
		
    this.library = library;
  }
	
  /**
   * If either header read throws, the finally block closes the file and clears libFile, and the
   * exception propagates with open still false. The directory header is read at header.getSize(),
   * so the library header must be read first.
   */
  public void open() throws IOException, LibraryReadException {
	  libFile = new BufferedRandomAccessFile(library, "r", LIB_FILE_BYTE_SIZE);
	  boolean headersRead = false;
	  try {
		  header = new LibraryHeader();
		  header.read(libFile, 0L);
		  dirHeader = new DirectoryHeader();
		  dirHeader.read(libFile, header.getSize());
		  headersRead = true;
	  } finally {
		  if (!headersRead) {
			  try {libFile.close();} catch (IOException e) {}
			  libFile = null;
		  }
	  }
	  open = true;
  }

  /**
   * Runs close() when the object is finalized; close() does nothing if the library was already
   * closed.
   */
  @Override
  public void finalize() throws Throwable {
  	super.finalize();
  	close();
  }
	
  /**
   * Disposes every listed entry and drops the cached list before closing the file, so a later
   * open() and list() rebuilds everything. The open flag is cleared in finally even if closing
   * fails.
   */
  public void close() {
  	try {
  		if (open && libFile != null) {
  			if (fileSet != null ) {
  				Iterator<LibraryEntry> iter = fileSet.iterator();
  				while (iter.hasNext()) {
  					LibraryEntry entry = iter.next();
  					entry.dispose();
  				}
  				fileSet = null;
  			}
  			libFile.close();
  			libFile = null;
  		}
  	} catch(IOException e) {
  		// ignore here we are closing
  	}finally{
  		open = false;
  	}
  }
	
  public boolean isOpen() {
  	return open;
  }

  /**
   * Returns null while the library is not open, so callers must check for it.
   */
  protected BufferedRandomAccessFile getRFile(){
  	if (open)
  		return libFile;
  	else return null;
  }
	
  public File getFile() {
    return library;
	}

  /**
   * The directory is parsed only on the first call after open; later calls return the same cached
   * list. A directory start of zero or less produces an empty list.
   */
  public List<LibraryEntry> list() throws IllegalStateException, IllegalArgumentException, IOException, LibraryReadException {
		if (!open) {
      throw new IllegalStateException("This library is not open.");
    }
  	
  	if (fileSet == null) {
  		fileSet = new ArrayList<LibraryEntry>();
  		if (dirHeader.getDirStart() > 0) {
  	  	long entryPosition = dirHeader.getDirStart();
  	  	LibraryEntry plFileEntry = null;
  	  	int readOk = 0;
  	  	byte[] block = new byte[LIB_BLOCKSIZE];
  	  	// Reads whole blocks starting at the directory start and keeps going until a read returns
  	  	// no bytes or throws.
  	  	do {
  	  		int entryOffset = 0;
  	  		libFile.seek(entryPosition);
  	  		try {
  	  			readOk = libFile.read(block);
  	  		}catch (Exception e) {
  	  			readOk = 0;
  					//ignore
  				}
  	  		if (readOk > 0) { 
							// move on to the next block
  	  			entryPosition += LIB_BLOCKSIZE;
  	  			// Entries are parsed only while at least 8 bytes remain in the block.
  	  			while (entryOffset < (LIB_BLOCKSIZE - 8)) {
  	  				try {
  	  					plFileEntry = new LibraryEntry(this);
  	  					plFileEntry.read(block, entryOffset);
  	  					fileSet.add(plFileEntry);
  	  				} catch (LibraryReadException lre){/*End of Block*/}
  	  				// An entrySize of 0, or an END_OF_BLOCK byte (254) at the next offset, ends
  	  				// this block by pushing entryOffset past LIB_BLOCKSIZE. For example, entrySize
  	  				// 40 sets the offset to 41, and if block[41] is 254 the scan moves on to the
  	  				// next block.
  	  				if (plFileEntry.entrySize != 0) {
  	  					entryOffset = plFileEntry.entrySize+1; 
  	  					if (RCodeUtils.byteToInt(block[entryOffset]) == END_OF_BLOCK)
  	  						entryOffset = LIB_BLOCKSIZE + 1;
  	  				} else
  	  					entryOffset = LIB_BLOCKSIZE + 1;
  	  			}
  	  		}
  	  	} while (readOk > 0);
  		}
  	}
  	return fileSet;
	}
	
  /**
   * Create a library file
   * @param codePage
   * @param deleteIfExists
   * @throws IllegalArgumentException
   * @throws IOException
   */
	public void create(String codePage, boolean deleteIfExists) throws  IllegalArgumentException, IOException {
		if (library == null) {
			throw new IllegalArgumentException("Library must not be null;");
		}

		// An existing file is refused unless deleteIfExists is true; otherwise the
		// FileOutputStream overwrites it.
		if (library.exists() && !deleteIfExists) {
			throw new IOException("Library file already exists");
		}
		if (codePage.length() > CODE_PAGE_SIZE) {
			throw new IllegalArgumentException("Code page name length is too long.");
		}
    Writer out = null;
    try {
      // single-byte charset so each header char is written as exactly one byte
      out = new OutputStreamWriter(new FileOutputStream(library), StandardCharsets.ISO_8859_1);
      char[] fheader = new char[LIBHEAD_BYTES];

      // LIB HEADER
      fheader[LIB_MAGICNO] = MAGIC_NUMBER;
      fheader[LIB_VERSION] = VERSION;
      
      // Copies at most 20 characters; create() already rejects longer names. For example, a
      // 5-character code page fills indexes 2 to 6.
      for (int i = 0; i < CODE_PAGE_SIZE && i < codePage.length(); i++) {
				fheader[i + LIB_CODEPAGE] = codePage.charAt(i);
			}
      
      char[] dheader = new char[DIRHEAD_BYTES];
      // The whole file is the 26-byte library header followed by 16 zero bytes of directory
      // header, 42 bytes in all, with no entries.
      out.write(fheader);
      out.write(dheader);
    } catch (IOException e) {
    	throw e;
    } finally {
    	if (out != null) 
    		try {out.close();} catch (IOException e) {}
    }
  }

	/**
	 * header is set only by open(), so calling this before open() throws NullPointerException.
	 */
	public String getCodePage() {
		return header.getCodePage();
	}

}
