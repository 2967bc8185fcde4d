package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

/**
 * <pre>
 * Contains the data structure of the r-code
 * segment table.
 * </pre>
 */
//1 segment table
public final class SegmentTable {
	//constants
	protected static final int ECODE_SEGMENTS = 4;
	protected static final int ACTION_SEGMENTS = 4;
	//initial value segment
	protected int initial_value_segment_location;
	//action segment
	protected int[] action_segment_location;
	//error code segment
	protected int[] ecode_segment_location;
	//debugger segment
	protected int debugger_segment_location;
	//initial value segment sizes
	protected int initial_value_segment_size;
	//action segment sizes
	protected int[] action_segment_size;
	//error code segment sizes
	protected int[] ecode_segment_size;
	//debugger segment size
	protected int debugger_segment_size;
	
	protected int ipacs_table_size;
	//frame_segment_table_size
	protected int frame_segment_table_size;
	//text segment size
	protected int text_segment_table_size;
	//size
	protected long segment_table_header_size;
		
	protected SegmentTable(){
		super();
	}
	
	/**
	 * Reads the table from segment_table_position, with each integer's bytes handed to bytesToInt
	 * last byte first.
	 */
	protected void read(BufferedRandomAccessFile rfile, long segment_table_position, 
			int segment_table_size, int compiler_version)
		throws IOException{
		rfile.seek(segment_table_position);
		long segment_header_start = segment_table_position;
		//segment
		byte[] b = new byte[4];
		rfile.read(b);
		initial_value_segment_location  = RCodeUtils.bytesToInt(b[3],b[2],b[1],b[0]) ; //offset of initial value segment
		// Only versions 908 through 1099 carry four action and four error code segments; every
		// other version carries one of each. The array lengths set here decide how many entries
		// the loops below consume.
		if(compiler_version >= 908 && compiler_version < 1100){
			action_segment_location = new int[ACTION_SEGMENTS];
			ecode_segment_location = new int[ECODE_SEGMENTS];
			action_segment_size = new int[ACTION_SEGMENTS];
			ecode_segment_size = new int[ECODE_SEGMENTS];
		}else{
			action_segment_location = new int[1];
			ecode_segment_location = new int[1];
			action_segment_size = new int[1];
			ecode_segment_size = new int[1];
		}
		//location
		for(int i =0 ; i < action_segment_location.length; i++){
			rfile.read(b);
			action_segment_location[i] = RCodeUtils.bytesToInt(b[3],b[2],b[1],b[0]) ; //offset of action segments
		}		
		for(int i =0 ; i < ecode_segment_location.length; i++){
			rfile.read(b);
			ecode_segment_location[i] = RCodeUtils.bytesToInt(b[3],b[2],b[1],b[0]) ; //offset of error code segments
		}		
		rfile.read(b);
		debugger_segment_location = RCodeUtils.bytesToInt(b[3],b[2],b[1],b[0]) ;   //offset of debugger info segment	
		//size	
		rfile.read(b);
		initial_value_segment_size = RCodeUtils.bytesToInt(b[3],b[2],b[1],b[0]); //size of initial value segment
		for(int i =0 ; i < action_segment_size.length; i++){
			rfile.read(b);
			action_segment_size[i] = RCodeUtils.bytesToInt(b[3],b[2],b[1],b[0]); //size of action segments
		}		
		for(int i =0 ; i < ecode_segment_size.length; i++){
			rfile.read(b);
			ecode_segment_size[i] = RCodeUtils.bytesToInt(b[3],b[2],b[1],b[0]) ; //size of error code segments
		}	
		rfile.read(b);
		debugger_segment_size = RCodeUtils.bytesToInt(b[3],b[2],b[1],b[0]); //size of debugger segment
		b = new byte[2];
		rfile.read(b);
		ipacs_table_size = RCodeUtils.bytesToShort(b[1], b[0]);
		rfile.read(b);
		frame_segment_table_size = RCodeUtils.bytesToShort(b[1], b[0]);
		rfile.read(b);
		text_segment_table_size = RCodeUtils.bytesToShort(b[1], b[0]) ;
		//set header size
		segment_table_header_size = rfile.getFilePointer() - segment_header_start;		
	}
	
	protected void print(){
		System.out.println("Segment Table =========");
		System.out.println("Initial Value Location: "+initial_value_segment_location);
		System.out.println("Initial Value Size: "+initial_value_segment_size);
		//action
		System.out.println("Action Segment Location: "+action_segment_location[0]);
		System.out.println("Action Segment Size: "+action_segment_size[0]);
		//ecodes
		System.out.println("ECode Segment Location: "+ecode_segment_location[0]);
		System.out.println("ECode Segment Size: "+ecode_segment_size[0]);
		System.out.println("IPACS Table Size: "+ipacs_table_size);
		System.out.println("Frame Table Size: "+frame_segment_table_size);
		System.out.println("Debugger Segment Location: "+debugger_segment_location);
		System.out.println("Debugger Segment Size: "+debugger_segment_size);
		System.out.println("Text Segment Size: "+text_segment_table_size);
		System.out.println();
	}
	
	/**
	 * <pre>
	 * Gets the initial value segment location 
	 * in the r-code.
	 * </pre>
	 * @return
	 * The initial value segment location.
	 */
	public int getIVSLocation(){
		return initial_value_segment_location;
	}
	
	/**
	 * <pre>
	 * Gets the initial value segment size 
	 * in the r-code.
	 * </pre>
	 * @return
	 * The initial value segment size.
	 */
	public int getIVSSize(){
		return initial_value_segment_size;
	}
	
	/**
	 * <pre>
	 * Gets the debug segment location 
	 * in the r-code.
	 * </pre>
	 * @return
	 * The debug segment location.
	 */
	public int getDebugSegLocation(){
		return debugger_segment_location;
	}
	
	/**
	 * <pre>
	 * Gets the debug segment size 
	 * in the r-code.
	 * </pre>
	 * @return
	 * The debug segment size.
	 */
	public int getDebugSegSize(){
		return debugger_segment_size;
	}	
	
	/**
	 * Returns the internal array itself, so changing its elements changes this table.
	 */
	public int[] getActionSegmentSizes(){
		return action_segment_size;
	}
	
	public int[] getActionSegmentLocations(){
		return action_segment_location;
	}
}
