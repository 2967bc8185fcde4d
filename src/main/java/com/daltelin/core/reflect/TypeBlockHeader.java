/*
 * Reads the fixed-size header at the start of a type block: a version check, element counts, flag
 * bits and offsets, read field by field in file order from a given position. The constructor reads
 * straight away, so an object that exists has passed the version check. Names are resolved through
 * a text area that the owning type block supplies afterwards with setTextArea. The boolean
 * accessors test single bits of cs_flag, and size() tells the type block where the element
 * descriptors begin.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

/**
 * 
 * Type Block Header Class.
 * 
 * The header at the start of a type block: version, element counts, flags,
 * offsets into the text area and the digests.
 *
 * <pre>
 *  short  type block version (must be TYPE_VERSION)
 *  short  private constructor count
 *  long   type block size
 *  short  public element count
 *  short  protected element count
 *  short  interfaces count
 *  short  constructor count
 *  short  text area size
 *  short  private element count
 *  short  cs flag
 *  short  x info size
 *  4 bytes skipped
 *  long   type name offset into the text area
 *  long   text area offset from the type block
 *  long   assembly name offset
 *  16 bytes private digest
 *  16 bytes comp digest
 * </pre>
 *  
 */

public class TypeBlockHeader extends OO4GLClassElement {
	
//	Latest Type Block Version
	public static final int TYPE_VERSION = 10101;

	/**
	 * Matches the documented layout: 2 + 2 + 4 + 8 * 2 + 4 + 3 * 4 + 16 + 16 = 72, so the layout's
	 * long fields take 4 bytes.
	 */
	protected static final int TYPE_BLOCK_HEADER_SIZE = 72;

	// Flag for cs_flags
	private static final int IS_FINAL 		= 0x0001;
	/**
	 * Each flag is one bit of cs_flag and is tested with a bitwise AND, so several can be set at
	 * once.
	 */
	private static final int IS_INTERFACE	= 0x0002;
	private static final int USE_WIDGETPOOL = 0x0004;
	private static final int IS_DOTNET	    = 0x0008;
	private static final int IS_INDEXED	    = 0x0010;
	private static final int IS_ENUM		= 0x0020;
	private static final int HAS_STATICS	= 0x0040;
	private static final int IS_BUILT_IN	= 0x0080;
	private static final int IS_ARRAY 		= 0x0100;
	private static final int IS_MAPPED_TYPE = 0x0200;
	private static final int IS_REJECTED_TYPE = 0x0400;
    private static final int IS_HYBRID = 0x0800;
    private static final int IS_INHERITS_NET = 0x1000;
	private static final int IS_VALUE_TYPE = 0x2000;
	private static final int IS_NONEWELEMENTS = 0x4000;
	private static final int IS_ABSTRACT = 0x8000;

    /**
     * These counts decide where the base type, interfaces and private descriptors lie in the type
     * block.
     */
    protected int public_element_count;

    protected int protected_element_count;  
    
    protected int private_element_count;

    protected int interfaces_count;

    protected int constructor_count; // Number of public constructors 

    protected int private_constructor_count; // Number of private constructors
        
    protected int type_block_version;  

    protected int type_block_size; 
    
    protected int text_area_size;

    protected int element_descriptor_size;

    protected int cs_flag;
        
    protected int x_info_size;

    /**
     * Measured from the start of the type block, not from the header.
     */
    protected int text_area_offset;

    protected int assembly_name_offset;
    
    protected byte[] private_digest;
    
    protected byte[] comp_digest;
	
    protected BufferedRandomAccessFile rfile = null;
    
    /**
     * Absolute file offset; read() seeks here so the header can be reread independently of the
     * file pointer.
     */
    protected final long type_block_header_position;
    
    /**
     * No text area exists yet, so getName only works after setTextArea; a subclass that overrides
     * read() has its version called from here.
     */
    protected TypeBlockHeader(BufferedRandomAccessFile rfile,long type_block_header_position) throws IOException,RCodeReadException {
    	
        super(null);
               
    	this.rfile = rfile;
        this.type_block_header_position = type_block_header_position;
    	
        // A read failure or version mismatch is thrown from the constructor, so no half-read
        // header is returned.
        this.read();
    }
    
    protected void setTextArea(TextArea textArea) {
    	this.textArea = textArea;
    }
    
    protected void read() throws IOException,RCodeReadException {
    	
    	rfile.seek(type_block_header_position);
    	
		this.type_block_version = RCodeUtils.readShort(rfile);  

		// Checked before anything else is read, so a block of any other version, e.g. 10100, is
		// rejected outright.
		if(this.type_block_version != TypeBlockHeader.TYPE_VERSION)
			throw new RCodeReadException("Type Block Version was " + this.type_block_version + " expected "+ TypeBlockHeader.TYPE_VERSION);
		
		// Fields are assigned in exact file order; swapping two reads would shift every later
		// value.
		this.private_constructor_count = RCodeUtils.readShort(rfile);

		this.type_block_size   = RCodeUtils.readLong(rfile);
		
		this.public_element_count    = RCodeUtils.readShort(rfile);
		
		this.protected_element_count = RCodeUtils.readShort(rfile);
		
		this.interfaces_count  = RCodeUtils.readShort(rfile);
		
		this.constructor_count = RCodeUtils.readShort(rfile);
		
		this.text_area_size = RCodeUtils.readShort(rfile);
				
		this.private_element_count = RCodeUtils.readShort(rfile);
		
		this.cs_flag = RCodeUtils.readShort(rfile); 

		this.x_info_size = RCodeUtils.readShort(rfile); 
		
		// Consumes the 4 skipped bytes so the name offset is read from the right place.
		this.rfile.read(new byte[4]);

		// name_offset is inherited and used by getName to look up the type name in the text area.
		this.name_offset = RCodeUtils.readLong(rfile);
	
		this.text_area_offset = RCodeUtils.readLong(rfile);
				
		this.assembly_name_offset = RCodeUtils.readLong(rfile);
		
		this.private_digest = new byte[16];
		this.rfile.read(this.private_digest);
		
		this.comp_digest = new byte[16];
		this.rfile.read(this.comp_digest);

    }
    
	
    @Override
    protected void print() {
    	System.out.println("Type Block Header =========");
    	System.out.println("Type Block Version: "+ this.type_block_version);    
    	System.out.println("Type Block Size: "+ this.type_block_size);    
    	System.out.println("Public Method Count: " + this.public_element_count);
    	System.out.println("Protected Method Count: " + this.protected_element_count);
    	System.out.println("Private Method Count: " + this.private_element_count);
    	System.out.println("Interfaces Count: " + this.interfaces_count);
    	System.out.println("Constructor Count: " + this.constructor_count);
    	
    	System.out.println("Private constructor count: " + this.private_constructor_count);
    	
    	System.out.println("Text Area Size: " + this.text_area_size);
    	System.out.println("Element Descriptor Size: " + this.element_descriptor_size);
    	System.out.println("CS Flag: " + this.cs_flag);
    	System.out.println("X Info Size: " + this.x_info_size);

    	System.out.println("Type Name Offset into Text Area: " + this.name_offset);
    	System.out.println("Text Area Offset from Type Block: " + this.text_area_offset);
    	System.out.println("Assembly Area Offset from Type Block: " + this.assembly_name_offset);
    	
    	// Needs the text area set, as getName reads from it.
    	System.out.println("Type Block Header Name: " + this.getName());
    	System.out.println("Abstract: " + this.isAbstract());
    	System.out.println("Hybrid: " + this.isHybrid());
    	System.out.println("Statics: " + this.hasStatics());
    	System.out.println("Built-in: " + this.isBuiltIn());
    	System.out.println("Widget Pool: " + this.isUseWidgetPool());
    	

    	System.out.print("Comp Digest:    ");
    	for(int i=0;i < this.comp_digest.length;i++) {
    		System.out.print(RCodeUtils.byteToInt(this.comp_digest[i]) + " ");
    	}
    	System.out.println();
    	System.out.print("Public Digest:  ");
    	for(int i=0;i < this.private_digest.length;i++) {
    		System.out.print(RCodeUtils.byteToInt(this.private_digest[i]) + " ");
    	}

    	System.out.println();
    	System.out.println();
    }
    
    /**
     * TypeBlock adds this to the block position to find the first element descriptor.
     */
    @Override
    protected int size() {
    	return TYPE_BLOCK_HEADER_SIZE; 
    }
    
    
    // cs_flag accessor methods
    public boolean isInterface() {
    	// With cs_flag 0x8002 this is true, and isAbstract is also true because of bit 0x8000.
    	if((this.cs_flag & IS_INTERFACE) != 0)
    		return true;
    		
    	return false;
    }
 
    public boolean isFinal() {
        if ((this.cs_flag & IS_FINAL) != 0)
            return true;
        
        return false;
    }
    
 
    public String getAssemblyName() {
    	// An offset of 0 or a missing text area gives the placeholder, and so does a failed read
    	// of the string.
    	if(this.assembly_name_offset > 0 && this.textArea != null){
            try
            {
              return (this.textArea.getString(this.assembly_name_offset));
            }
            catch (IOException e)
            {
              return ("<no assembly info>");
            }
        }
  
    	return "<no assembly info>";

    }

    public boolean hasStatics() {
    	if((this.cs_flag & HAS_STATICS) != 0)
    		return true;
    	
    	return false;
    }
    
    public boolean isBuiltIn() {
    	if((this.cs_flag & IS_BUILT_IN) != 0)
    		return true;
    	return false;
    }
    
    public boolean isHybrid() {
    	if((this.cs_flag & IS_HYBRID) != 0)
    		return true;
    	return false;
    }
    
    public boolean hasDotNetBase() {
    	if((this.cs_flag & IS_INHERITS_NET) != 0)
    		return true;
    	return false;
    }
    
    public boolean isAbstract() {
    	if ((this.cs_flag & IS_ABSTRACT) != 0)
    		return true;
    	return false;
    }
    
    public byte[] getComprehensiveDigest() {
    	return this.comp_digest;
    }
   
    public boolean isUseWidgetPool() {
    	if((this.cs_flag & USE_WIDGETPOOL) != 0)
    		return true;
    	return false;
    }

    /**
     * Unlike the other flag tests this one is protected, so only the package and subclasses can
     * use it.
     */
    protected boolean isDotNet() {
    	if((this.cs_flag & IS_DOTNET) != 0)
    		return true;
    	return false;
    }

}
