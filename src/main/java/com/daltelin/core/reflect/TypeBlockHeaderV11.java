package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

/**
 * 
 * OpenEdge 11 TypeBlockHdr Class
 * 
 * <pre>
 *  short  type block version (must be TYPE_VERSION)
 *  2 bytes skipped
 *  long   type block size
 *  short  public element count
 *  short  protected element count
 *  short  private element count
 *  short  constructor count
 *  short  interfaces count
 *  2 bytes skipped
 *  long   cs flag
 *  long   text area size
 *  long   x info size
 *  long   type name offset into the text area
 *  long   assembly name offset
 *  long   text area offset from the type block
 *  4 bytes skipped
 *  16 bytes private digest
 *  16 bytes comp digest
 * </pre>
 *  
 */

public class TypeBlockHeaderV11 extends TypeBlockHeader {

	/**
	 * With readLong taking 4 bytes: 2+2+4+5×2+2+6×4+4+16+16 = 80.
	 */
	protected static final int V11_TYPE_BLOCK_HEADER_SIZE = 80;
	
    /**
     * The base constructor calls read(), which dispatches to the override below, so only this
     * layout is ever read by this class.
     */
    protected TypeBlockHeaderV11(BufferedRandomAccessFile rfile,long type_block_header_position) throws IOException,RCodeReadException {
        
    	super(rfile,type_block_header_position);
    	
     }
    
    
    
    @Override
    protected void read() throws IOException,RCodeReadException {
    	
      	// The version check uses the same constant as the older header. The field order differs:
      	// private count comes before constructor count, interfaces last, and assembly before text
      	// area offset. cs flag, text area size and x info size are read with readLong.
      	// private_constructor_count is never read and stays 0.
      	rfile.seek(this.type_block_header_position);
    	
		type_block_version = RCodeUtils.readShort(rfile);  
		
		if(type_block_version != TypeBlockHeader.TYPE_VERSION)
			throw new RCodeReadException("Type Block Version was " + this.type_block_version + " expected "+ TypeBlockHeader.TYPE_VERSION);
				
		this.rfile.read(new byte[2]);
		
		this.type_block_size   = RCodeUtils.readLong(rfile);
		
		this.public_element_count    = RCodeUtils.readShort(rfile);
		
		this.protected_element_count = RCodeUtils.readShort(rfile);
						
		this.private_element_count = RCodeUtils.readShort(rfile);
		
		this.constructor_count = RCodeUtils.readShort(rfile);
		
		this.interfaces_count  = RCodeUtils.readShort(rfile);
		
		this.rfile.read(new byte[2]); // Read and ignore 2 bytes
		
		this.cs_flag = RCodeUtils.readLong(rfile); 
		
		this.text_area_size = RCodeUtils.readLong(rfile);
		
		this.x_info_size = RCodeUtils.readLong(rfile);

		this.name_offset = RCodeUtils.readLong(rfile);
		
		this.assembly_name_offset = RCodeUtils.readLong(rfile);
		
		this.text_area_offset = RCodeUtils.readLong(rfile);
		
		this.rfile.read(new byte[4]);
		
		this.private_digest = new byte[16];
		this.rfile.read(this.private_digest);
		
		this.comp_digest = new byte[16];
		this.rfile.read(this.comp_digest);

    }
       
    @Override
    protected int size() {
    	return V11_TYPE_BLOCK_HEADER_SIZE; 
    }

}
