/*
 * Reads one class's type block lazily from an r-code file: the header and its text area first,
 * then the element descriptors, base type, interfaces and element bodies, each located by adding
 * sizes to type_block_position. The header is read once and cached, and all position helpers call
 * readHeader through getElementCount, so any public getter can be called first.
 * readStructuralElements walks the whole layout in file order and joins the public and private
 * descriptors into one array. Subclasses change the layout by overriding readHeader,
 * getBaseTypePosition, getElementCount, readElement and readPrivateMembers.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;

import java.io.IOException;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Type Block Class
 * 
 * 
 * This data structure contains information about a 4GL class.
 * 
 * Layout as read here:
 * 
 * <pre>
 *   type block header                 72 bytes
 *   element descriptors               16 bytes each (public, protected, constructors)
 *   base type                         24 bytes
 *   interfaces                        24 bytes each
 *   element bodies
 *   private element descriptors       16 bytes each (private elements, private constructors)
 *   private element bodies
 * </pre>
 * 
 */
public class TypeBlock { 
	
//	 Element Descriptor Declaritive Kinds
	protected static final int CLASS_METHOD      =   1;	
	/**
	 * Kind codes compared with ElementDescriptor.getKind() in readElement; only kinds with a case
	 * there can be read.
	 */
	protected static final int CLASS_VARIABLE    =   2;	
	protected static final int CLASS_TEMP_TABLE  =   3;	
	protected static final int CLASS_BUFFER      =   4;	
	protected static final int CLASS_QUERY       =   5;	
	protected static final int CLASS_DATASET     =   6;	
	protected static final int CLASS_DATASOURCE  =   7;	
	protected static final int CLASS_FORM        =   8;	
	protected static final int CLASS_BROWSE      =   9;    
	protected static final int CLASS_PROPERTY    =   10;
    protected static final int CLASS_EVENT       =   11;    
    
	/**
	 * These three and form and browse have no case in readElement, so a descriptor with one of
	 * these kinds makes it throw.
	 */
	protected static final int CLASS_ANYTYPE     =	100;
	protected static final int CLASS_DATA        =	101;
	
	protected static final int CLASS_CONSTRUCTOR =	102; // Constructor of obj
	
	/**
	 * Set once by readHeader; null means nothing has been read yet.
	 */
	protected TypeBlockHeader      header;
	    
    /**
     * One text area is shared by the header and every element and type built here, so names
     * resolve through the same strings.
     */
    protected TextArea             textArea;
    
    /**
     * Empty, not null, once read with no interfaces, so getInterfaces does not read again.
     */
    protected TypeInformation[]      interfaces;
    
    /**
     * Public, protected and constructor descriptors first, then the private ones appended by
     * readStructuralElements.
     */
    protected ElementDescriptor[]   elements;
	       
    protected TypeInformation       baseType;
        
    /**
     * Shared file handle; every read here seeks it, so callers must not rely on its position after
     * any getter.
     */
    protected BufferedRandomAccessFile rfile = null;
    
    protected final long           type_block_position;
    
    /**
     * Reads nothing; all reading waits until a getter or print is called.
     */
    protected TypeBlock(BufferedRandomAccessFile rfile,long type_block_position) {
    	
    	this.rfile = rfile;
    	
    	this.type_block_position = type_block_position;
    	    	
    }
    
    protected void readHeader() throws IOException,RCodeReadException {
    	// The text area lies at type_block_position plus the header's offset, e.g. 1000 + 500 =
    	// 1500, and is handed to the header afterwards because the header is built without one.
    	if(this.header == null) {
    		
    		header = new TypeBlockHeader(this.rfile,type_block_position);
    		
    		long text_area_position = type_block_position + header.text_area_offset;
    		
    		textArea = new TextArea(this.rfile,text_area_position,header.text_area_size);
    		header.setTextArea(textArea);
    		
    	}	
    }
    
    protected TextArea getTextArea() throws IOException,RCodeReadException {
    	// A null text area means the header has not been read, since readHeader sets both
    	// together.
    	if(this.textArea == null) {
    		readHeader();
    	}
    	return this.textArea;
    }
    
    protected void readBaseType() throws IOException,RCodeReadException {
    	
        // The base type needs the text area to resolve its name, so the header must be read first.
        readHeader();
    	
        long base_type_position = getBaseTypePosition();
        
        this.baseType = new TypeInformation(this.textArea);
        this.baseType.read(this.rfile,base_type_position);
    }
       
    protected  long getBaseTypePosition() throws IOException,RCodeReadException {
    	
    	// Descriptors are 16 bytes each, e.g. a block at 1000 with 3 public, 1 protected and 1
    	// constructor gives 1000 + 72 + 16 * 5 = 1152.
    	return type_block_position + TypeBlockHeader.TYPE_BLOCK_HEADER_SIZE + 16 * this.getElementCount();
    }
    

    protected int getElementCount() throws IOException,RCodeReadException {
    	readHeader();
    	
    	// Public and protected elements and constructors; private elements are counted separately
    	
    	return (header.public_element_count + header.protected_element_count + header.constructor_count);
    }
    
    
    protected int getPrivatElementCount() throws IOException,RCodeReadException {
    	readHeader();
    	
    	// Private elements and private constructors
    	
    	return (header.private_element_count + header.private_constructor_count);
    }
    
    
    /**
     * Continuing the example, interfaces start at 1152 + 24 = 1176.
     */
    protected  long getBaseInterfacePosition() throws IOException,RCodeReadException {
    	
    	//Skip BaseType - 24 bytes;
    	return getBaseTypePosition() + TypeInformation.TYPE_DESCRIPTOR_SIZE;
    }
    
    
    protected void readInterfaces() throws IOException,RCodeReadException {
    	
    	// Computing this position reads the header, so header is set before interfaces_count is
    	// used below.
    	long base_interface_position =  getBaseInterfacePosition();
    	
    	long interface_position = base_interface_position;
    	
    	List<TypeInformation> interfaces_list = new ArrayList<TypeInformation>(header.interfaces_count);
    	
    	TypeInformation interfaceType;
    	
    	if(header.interfaces_count > 0) {
	    	for(int i=0;i < header.interfaces_count;i++) {
	    	
	    		interfaceType = new TypeInformation(textArea);
	    		interfaceType.read(rfile,interface_position);
	    	    interfaces_list.add(interfaceType);
	    		    		
	    		// Interface descriptors are packed back to back, 24 bytes apart.
	    		interface_position += TypeInformation.TYPE_DESCRIPTOR_SIZE;
	    	}	
    	}
    	
    	this.interfaces = interfaces_list.toArray(new TypeInformation[interfaces_list.size()]);

    }
    
    /**
     * Method to read the element descriptors, 16 bytes each
     */
    protected List<ElementDescriptor> readElementDescriptors(long element_header_position,int number_of_elements) throws IOException,RCodeReadException {
    	
    	// Descriptors are read in file order, each 16 bytes after the previous one; a count of
    	// zero yields an empty list.
    	List<ElementDescriptor> elements_list = new ArrayList<ElementDescriptor>();
    	
    	ElementDescriptor elementHeader;
    	    	
    	long header_position = element_header_position;
    	
    	for(int i=0;i < number_of_elements;i++) {

    		elementHeader = new ElementDescriptor(this.textArea);
    		elementHeader.read(this.rfile,header_position);
    		elements_list.add(elementHeader);
    		header_position += 16L;    			
    	}
    	
    	return elements_list;
    }
    
    protected void readStructuralElements() throws IOException,RCodeReadException {

    	rfile.seek(type_block_position);    	
    	   
    	readHeader();
    	
    	// header.size() dispatches to the header's own class, so a longer header moves the
    	// descriptor start with it.
    	long element_header_position = type_block_position + header.size();

    	int number_of_elements = getElementCount();
    		    	
    	// Only the descriptors are read here; bodies come later, once the base type and interfaces
    	// have been skipped.
    	List<ElementDescriptor> elements_list = readElementDescriptors(element_header_position,number_of_elements);

    	// Read the baseclass and interfaces.
    	// We need to add the length of both as the length of element will we used to actually read
    	// the element data sections.     	
    	
    	readBaseType();
    	
   	    // Base type and interfaces are read here as well, so getBaseType and getInterfaces return
   	    // them without another read.
   	    readInterfaces();

		// We add this to instruct readElement where to start the element body parsing from
    	
   	    long element_position =  getBaseInterfacePosition() + (header.interfaces_count * TypeInformation.TYPE_DESCRIPTOR_SIZE);

	   	 // Read the elements bodies
    	
    	this.elements = elements_list.toArray(new ElementDescriptor[elements_list.size()]);
    	
    	// Bodies follow each other in descriptor order, so each start is the previous start plus
    	// the size of the element just read; readElement either sets that element or throws.
    	for(int i=0;i < number_of_elements;i++) {
    	
    		readElement(this.elements[i],element_position);
    		
    		element_position += this.elements[i].getElement().size();
    	}
    	
    	// Private element descriptors follow the element bodies
    	number_of_elements = getPrivatElementCount();
    	
    	// The private descriptors start right after the last non-private body.
    	elements_list = readElementDescriptors(element_position,number_of_elements);
    	
    	ElementDescriptor[] private_elements =  elements_list.toArray(new ElementDescriptor[elements_list.size()]);
    	
    	// Skip the private descriptors, e.g. 3 descriptors move the position by 48 bytes, to reach
    	// the first private body.
    	element_position += (private_elements.length * 16);

    	ElementDescriptor[] other_elements = this.elements;

    	// The private descriptors are in the array even when their bodies are not read.
    	this.elements = new ElementDescriptor[private_elements.length + this.elements.length];
    	       
        System.arraycopy(other_elements, 0, this.elements, 0, other_elements.length);
        System.arraycopy(private_elements, 0, this.elements, other_elements.length, private_elements.length);
    	
    	// When this is false, the private descriptors carry no element objects.
    	if(readPrivateMembers()) {
    		// Read private elements bodies
    		for(int i=0;i < number_of_elements;i++) {
        		
        		readElement(private_elements[i],element_position);
        		
        		element_position += private_elements[i].getElement().size();
        	}
    	}
    }
    
    /**
     * Boolean method to indicate whether we are supposed to read private elements
     */
    protected boolean readPrivateMembers() {
    	
    	// Subclasses return false to skip reading the private element bodies.
    	return true;
    }
    
    
    protected void readElement(ElementDescriptor elementDescriptor,long element_position) throws IOException,RCodeReadException {
    	
    	// The kind picks the element class; each reads its own body at element_position and is
    	// attached to the descriptor, which is how readStructuralElements later gets the element's
    	// size.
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
    			// The buffer element gets this type block as well as the text area.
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
    			DatasetElement dataset = new DatasetElement(this.textArea,elementDescriptor);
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
    			// Any unhandled kind stops readStructuralElements with this exception, leaving
    			// elements holding only the descriptors read so far.
    			throw new RCodeReadException("Unknown type element " + elementDescriptor.getKind());	
    	}
    	    
    }
    
    /**
     * Goes through the getters, so printing reads whatever has not been read yet, including every
     * element body.
     */
    protected void print() throws IOException,RCodeReadException {
    	
    	System.out.println("Type Block ==========");
    	System.out.println("Base Type: "+ this.getBaseType().getName());
    	System.out.println("Is Interface: "+ this.getHeader().isInterface());
    	System.out.println();
    	
    	if(this.header != null)
    		this.header.print();
    	
        	// getStructuralElements fills elements before it is indexed here.
        	for(int i=0;i < this.getStructuralElements().length;i++) {
        		this.elements[i].print();
        	}
    	
    	
      	for(int i=0;i < this.getInterfaces().length;i++) {
    		this.interfaces[i].print();
    	}
     
    }

    /**
     * Each getter reads on first use and caches the result in its field.
     */
    public TypeInformation[] getInterfaces() throws IOException,RCodeReadException {
       	if(this.interfaces == null)
	    	this.readInterfaces();
       	
       	return this.interfaces;
    }    
   
    public TypeInformation getBaseType() throws IOException,RCodeReadException {
    	if(this.baseType == null)
    		readBaseType();
    	
    	return this.baseType;
    }
    
    /**
     * One call reads the whole block, including base type and interfaces.
     */
    public ElementDescriptor[] getStructuralElements() throws IOException,RCodeReadException {
    	if(this.elements == null)
    		this.readStructuralElements();
    	
    	return this.elements;
    }
    
    public TypeBlockHeader getHeader() throws IOException,RCodeReadException {
    	if(this.header == null)
    		this.readHeader();
    	
    	return this.header;
    }
       
}
