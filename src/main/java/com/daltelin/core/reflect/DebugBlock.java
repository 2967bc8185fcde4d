/*
 * Parses a debugger segment that is read from an r-code file as one byte array. A header gives the
 * start offsets of two linked lists inside it, include file entries and cross-reference entries,
 * where each entry holds the offset of the next in its first four bytes and zero or less ends the
 * list. File names go into arrays indexed by file number, relative always and absolute only when
 * setUseAbsolutePath was called before read. Cross-reference rows become int[3] of embedded line,
 * file number and source line, with an all-zero row first, and the lookup methods search these
 * rows to map between embedded and source lines.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DebugBlock {
	/**
	 * Within a file entry the name starts 11 bytes in; the file number byte sits at OFFSET - 3 (8)
	 * and the original-name offset short at OFFSET - 5 (6).
	 */
	private static final int OFFSET = 11;
	
	protected int debugger_file_start;
	protected int debugger_xref_start;
	protected String[] absolute_include_files;
	protected String[] relative_include_files;
	protected Object[] debugger_xrefs;

	/**
	 * Must be set before read, since read decides from it whether to build the absolute name map
	 * at all.
	 */
	private boolean useAbsolutePath = false;
	
	/**
	 * When false, read skips the cross-reference list and leaves debugger_xrefs as an empty array.
	 */
	private final boolean loadXrefTokens;

	protected DebugBlock(boolean loadXrefTokens) {
		this.loadXrefTokens = loadXrefTokens;
	}

	protected DebugBlock() {
		this(true);
	}

	protected boolean xrefTokensLoaded() {
		return loadXrefTokens;
	}
	
	protected void read (BufferedRandomAccessFile rfile, long debug_block_offset, int debugger_segment_size) throws IOException {

		// first we set the file pointer correctly
		rfile.seek(debug_block_offset);

		// All later offsets, including the list links, are relative to the start of this array,
		// not to the file.
		byte[] debug_segment = new byte[debugger_segment_size];
		rfile.read(debug_segment);
		
		byte[] b;

		InputStream stream = null;
		try {
			stream = new ByteArrayInputStream(debug_segment);

			b = new byte[4];
			stream.read(b);   // header

			stream.read(b);
			// Bytes are passed to bytesToInt in the reverse order of DirectoryHeader.read, so
			// words here are taken in the opposite byte order.
			debugger_file_start = RCodeUtils.bytesToInt(b[3], b[2], b[1], b[0]);

			// The third header word is skipped; the fourth is the cross-reference list start.
			stream.read(b);
			stream.read(b);
			debugger_xref_start = RCodeUtils.bytesToInt(b[3], b[2], b[1], b[0]);
		} catch (IOException e) {
			throw e;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {}
			} 
		}

        // A do-while is used, so the first file entry is always read even before any link is
        // checked.
        int next_file_token = debugger_file_start;
		int byte_offset = OFFSET;
        
		String include_file = null;

        Map<Integer, String> relative_include_file_map = new HashMap<Integer, String>();
        
        Map<Integer, String> absolute_include_file_map = null;
        if (useAbsolutePath)
        	absolute_include_file_map = new HashMap<Integer, String>(); 
        
        // get file names
        do {
            int file_name_index = RCodeUtils.byteToInt(debug_segment[next_file_token + OFFSET - 3]);
            int orignameoff = RCodeUtils.readShort(debug_segment, next_file_token + OFFSET - 5);
            int file_name_offset = next_file_token + byte_offset;
            // The next link is read only after the name offset was computed from the current
            // entry's position.
            next_file_token = RCodeUtils.readInt(debug_segment, next_file_token);
            include_file = RCodeUtils.getNullTerminatedString(debug_segment, file_name_offset);
            Integer file_index = file_name_index;
            if (useAbsolutePath)
            	absolute_include_file_map.put(file_index, include_file);
            // For files other than number 0, the relative name drops the first orignameoff
            // characters, e.g. "/src/app/inc.i" with orignameoff 9 becomes "inc.i"; the absolute
            // map already kept the full name.
            if (file_name_index > 0 && orignameoff != 0)
            	include_file = include_file.substring(orignameoff);
            // A repeated file number overwrites the earlier name.
            relative_include_file_map.put(file_index, include_file);
        } while (next_file_token > 0);

        // put the arrays of strings in the proper order
        relative_include_files	= mapToArray(relative_include_file_map);
        if (useAbsolutePath)
        	absolute_include_files	= mapToArray(absolute_include_file_map);
        
        // cross reference tokens are loaded only by some methods
        if (loadXrefTokens) {

            next_file_token = debugger_xref_start;
            
            List<int[]> debugger_xref_list = new ArrayList<int[]>();
            debugger_xref_list.add(new int[3]);
            // Cross-reference entries keep their file number byte at offset 12, one past the file
            // entry name offset.
            byte_offset++;
            if (next_file_token > 0) {
                do {
                	int[] xref_section = new int[3];
                    xref_section[2] = RCodeUtils.readInt(debug_segment, next_file_token + 4);
                    xref_section[0] = RCodeUtils.readInt(debug_segment, next_file_token + 8);
                    // The byte is signed in Java, so a stored value above 127 becomes negative
                    // here.
                    xref_section[1] = debug_segment[next_file_token + byte_offset];

                    debugger_xref_list.add(xref_section);
                    next_file_token = RCodeUtils.readInt(debug_segment, next_file_token);
                    
                } while (next_file_token > 0);
            }
            // put the multi-dim array the proper order
            debugger_xrefs	= debugger_xref_list.toArray();
        } else {
        	debugger_xrefs	= new Object[0];
        }
	}

	protected void print () {
		
		System.out.println("Debug Block =======");
		for (int i=0;i<relative_include_files.length;i++)
			System.out.println("Relative Include File: " + relative_include_files[i]);
		for (int i=0;i<debugger_xrefs.length;i++) {
			int[] xref_section = (int[])debugger_xrefs[i];
			System.out.println(xref_section[0] + " " + xref_section[1] + " " + xref_section[2]);
		}
		System.out.println();
	}
	
	public String[] getRelativeIncludeFiles() {
		return relative_include_files;
	}
	
	/**
	 * Replaces entry 0 of the relative names. With useNameFromRcode, the directory of fullPath is
	 * joined to the r-code file name: "C:\work\new.p" with entry 0 "src/old.p" gives
	 * "C:/work/old.p".
	 */
	public void setProcedureName(String fullPath, boolean useNameFromRcode) {
		if (useNameFromRcode) {
			// normalize back slashes before splitting the paths
			String[] newPath = fullPath.replace('\\', '/').split("/");
			String[] originalPath = relative_include_files[0].replace('\\', '/').split("/");
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < newPath.length - 1; i++) {
				buf.append(newPath[i]);
				buf.append('/');
			}
			buf.append(originalPath[originalPath.length - 1]);
			relative_include_files[0] = buf.toString();
		} else {
			relative_include_files[0] = fullPath;
		}
	}

	public Object[] getXRefs() {
		return debugger_xrefs;
	}

	/**
	 * Get a File number from a File String
	 * Returns -1 if not found
	 */
	public int getFileNum(String input) {
		
		// Comparison ignores case and slash direction and returns the first matching file number.
		input = input.replace('\\', '/');
		
		for (int fil = 0; fil < relative_include_files.length; fil++) {
			if (relative_include_files[fil].replace('\\', '/').equalsIgnoreCase(input))
				return fil;
		}
		
		return -1;
	}
	
	/**
	 * Returns the entire row in the debug block for a given embedded line number
	 * @return int array
	 * 0 = embedded line 
	 * 1 = file number
	 * 2 = 4GL line
	 */
	public int[] getDebug(int dbg){
		
		int[] best = (int[])debugger_xrefs[0];
		
		for (int i = 1; i < debugger_xrefs.length; i++) {
			int[] curr = (int[])debugger_xrefs[i];
			if (curr[0] <= dbg && curr[0] > best[0])
				best = curr;
		}
		return best;
	}
	/**
	 * Next executable line for the line number and the procedure.
	 * Return updated fileNum and line number
	 * 		0 = embedded line 
	 * 		1 = file number
	 * 		2 = 4GL line
	 */
	public int[] getNextDebugReference(int lineNumber){
	    int[] result = null;
		
		int i;
		// Same search as getDebug(int), but it keeps the row index so the scan below can continue
		// forward from it.
		int best = 0;
		for (i = 1; i < debugger_xrefs.length; i++) {
			int[] curr = (int[])debugger_xrefs[i];
			if (curr[0] <= lineNumber && curr[0] > ((int[])debugger_xrefs[best])[0]) {
			    best = i;
			}
		}
	    
		// From that row onward, returns the first row whose file number is 0, or null if none
		// follows.
		for (i = best; i < debugger_xrefs.length ; i++) {
		    int[] curr = (int[])debugger_xrefs[i];
		    if (curr[1] == 0) {
		        result = curr;
		        break;
		    }
		}
	    return result;
	}
	
	/**
	 * Returns the embedded line numbers mapped to the given 4GL line of the given file.
	 */
	public List<Integer> getDebug(int fil, int lin){
	    
		// First finds, within file fil, the row with the largest source line not above lin; an
		// empty list means the file has no row at or before lin.
		int[] best = null;
		for (int i = 0; i < debugger_xrefs.length; i++) {
			int[] curr = (int[])debugger_xrefs[i];
			if (curr[1] == fil) {
			    if (curr[2] <= lin) {
			        if (best == null || curr[2] > best[2]) {
			            best = curr;
			        }
			    }
			}
		}

        if (best == null) {
            return new ArrayList<Integer>();
        }
        
        List<Integer> list = new ArrayList<Integer>();   
        // Every row with that file and source line is offset by the distance past it, e.g. rows
        // (40, 1, 5) and (90, 1, 5) with lin 7 yield 42 and 92.
        for (int i = 0; i < debugger_xrefs.length; i++) {
           int[] curr = (int[])debugger_xrefs[i];
            if (curr[1] == best[1] && curr[2] == best[2]) {
                list.add(lin - curr[2] + curr[0]);
            }
        }
		
		return list;
	}

	/**
	 * Fills positions 0 to size - 1 by key, so a gap in file numbers leaves a null and keys at or
	 * above the size are dropped.
	 */
	private String[] mapToArray(Map<Integer, String> map) {
		
		String[] result = new String[map.size()];
		
		for (int i=0;i<result.length;i++) {
			String file_name = map.get(i);
			result[i] = file_name;
		}
		
		return result;
	}

	public void setUseAbsolutePath() {
		useAbsolutePath   = true;
	}

	/**
	 * Returns the absolute names only if the flag was set, and then only if read ran after setting
	 * it.
	 */
	public String[] getIncludeFiles() {
		if (useAbsolutePath) 
			return absolute_include_files;
		return relative_include_files;
	}
	
}
