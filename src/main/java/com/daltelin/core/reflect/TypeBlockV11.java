/*
 * Reads a type block in the layout of a later format, reusing the walk in TypeBlock and changing
 * only the header class, how descriptors are counted, which kinds codes mean, and whether private
 * bodies are read. Because private elements are counted in getElementCount, their bodies are read
 * in the first pass of readStructuralElements, and readPrivateMembers returns false so the
 * trailing descriptor pass reads no more bodies. The constants declared here hide those of
 * TypeBlock, so the switch in this class's readElement compares against these values.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

/**
 * 
 * Type Block Class for OpenEdge 11
 * 
 * 
 * This data structure contains information about a 4GL class.
 * 
 * Differences from TypeBlock:
 * <pre>
 *   the header is read by TypeBlockHeaderV11 and is 80 bytes
 *   private elements are counted together with the public and protected elements and constructors
 *   bodies of the private element descriptors are not read
 *   element kinds property and event are 8 and 9
 * </pre>
 * 
 */

public class TypeBlockV11 extends TypeBlock { 
	
//	 Element Descriptor Declaritive Kinds
	protected static final int CLASS_METHOD      =   1;	
	protected static final int CLASS_VARIABLE    =   2;	
	protected static final int CLASS_TEMP_TABLE  =   3;	
	protected static final int CLASS_BUFFER      =   4;	
	protected static final int CLASS_QUERY       =   5;	
	protected static final int CLASS_DATASET     =   6;	
	protected static final int CLASS_DATASOURCE  =   7;	
	/**
	 * Property and event use 8 and 9 here, whereas the TypeBlock constants give them 10 and 11.
	 */
	protected static final int CLASS_PROPERTY    =   8;
    protected static final int CLASS_EVENT       =   9;    
    /**
     * No case in readElement handles this kind, so a descriptor of kind 10 makes it throw.
     */
    protected static final int CLASS_GENMETHOD   =   10;

	protected static final int CLASS_ANYTYPE     =	100;
	protected static final int CLASS_DATA        =	101;
	
	protected static final int CLASS_CONSTRUCTOR =	102; // Constructor of obj
	    
    /**
     * As in TypeBlock, nothing is read until a getter is called.
     */
    protected TypeBlockV11(BufferedRandomAccessFile rfile,long type_block_position) {
    	super(rfile,type_block_position);   	
    }
    
    /**
     * Same steps as the TypeBlock version, but builds the 80-byte header whose read() parses the
     * later field order.
     */
    @Override
    protected void readHeader() throws IOException,RCodeReadException {
    	if(this.header == null) {
    		
    		header = new TypeBlockHeaderV11(rfile,type_block_position);
    		
    		long text_area_position = type_block_position + header.text_area_offset;
    		
    		textArea = new TextArea(rfile,text_area_position,header.text_area_size);
    		header.setTextArea(textArea);
    	}	
    }

    @Override
    protected  long getBaseTypePosition() throws IOException,RCodeReadException {
    	
    	// Uses the 80-byte header size, e.g. a block at 1000 with 5 public, protected and
    	// constructor elements and 2 private ones gives 1000 + 80 + 16 * 7 = 1192.
    	return type_block_position + TypeBlockHeaderV11.V11_TYPE_BLOCK_HEADER_SIZE + 16 * getElementCount();
    }
    

    @Override
    protected int getElementCount() throws IOException,RCodeReadException {
    	// Including the private count places the base type after all descriptors and reads private
    	// bodies with the others.
    	readHeader();
    	
    	// Public, protected and private elements and constructors are counted together
    	
    	return (header.public_element_count + header.protected_element_count + header.constructor_count + header.private_element_count);
    }
    
    @Override
    protected void readElement(ElementDescriptor elementDescriptor,long element_position) throws IOException,RCodeReadException {
    	
    	// Only kinds 1 to 9 are handled; anything else throws RCodeReadException.
    	switch( elementDescriptor.getKind() ) {
    	
    		case CLASS_METHOD :
    			MethodElement method = new MethodElement(this.textArea,elementDescriptor);
    			method.read(this.rfile,element_position);
    			elementDescriptor.setElement(method);
    			break;
    			
    		case CLASS_VARIABLE :
    			VariableElement variable = new VariableElement(this.textArea,elementDescriptor);
    			variable.read(this.rfile,element_position);
    			elementDescriptor.setElement(variable);
    			break;
    			
    		case CLASS_TEMP_TABLE :
    			TableElement tempTable = new TableElement(this.textArea,elementDescriptor);
                tempTable.read(this.rfile,element_position);
    			elementDescriptor.setElement(tempTable);
    			break;
    			
    		case CLASS_BUFFER :
    			BufferElement buffer = new BufferElement(this,this.textArea,elementDescriptor);
                buffer.read(this.rfile,element_position);
    			elementDescriptor.setElement(buffer);
    			break;
    			
    		case CLASS_QUERY :
    			QueryElement query = new QueryElement(this.textArea,elementDescriptor);
    			query.read(this.rfile,element_position);
    			elementDescriptor.setElement(query);
    			break;
    			
    		case CLASS_DATASET :
    			// Datasets use a subclass whose own read parses the later dataset body.
    			DatasetElement dataset = new DatasetElementV11(this.textArea,elementDescriptor);
    			dataset.read(this.rfile,element_position);
    			elementDescriptor.setElement(dataset);
    			break;
    		
    		case CLASS_DATASOURCE :
    			DataSourceElement datasource = new DataSourceElement(this.textArea,elementDescriptor);
    			datasource.read(this.rfile,element_position);
    			elementDescriptor.setElement(datasource);
    			break;
    		
    		case CLASS_PROPERTY :
    			PropertyElement property = new PropertyElement(this.textArea,elementDescriptor);
    			property.read(this.rfile,element_position);
    			elementDescriptor.setElement(property);
    			break;
    		
    		case CLASS_EVENT :
    			EventElement event = new EventElement(this.textArea,elementDescriptor);
    			event.read(this.rfile,element_position);
    			elementDescriptor.setElement(event);
    			break;
    			
    		default :
    			throw new RCodeReadException("Unknown type element " + elementDescriptor.getKind());	
    	}
    	    
    }
  
    /**
     * Private bodies were already read through getElementCount, so the second body pass is
     * skipped.
     */
    @Override
    protected boolean readPrivateMembers() {
    	return false;
    }
    
    
}
