package com.daltelin.pdt.core.codedom;

import com.daltelin.pdt.core.codedom.marshall.CodeDomObjectFactory;
import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

import java.util.List;

/**
 * Wraps around a collection of any CodeObjects and turns it into a
 * CodeObject
 */
public class CodeObjectCollection<V extends CodeObject> extends CodeObject {
	// List of code object
	private List<V> objectList;

  /**
   * The list is kept by reference, not copied. Unmarshall appends straight into the caller's list,
   * so that list must be mutable, and later changes to it show through this wrapper.
   */
  public CodeObjectCollection(List<V> expressionList) {
  	this.objectList = expressionList;
  }
  
  /**
   * Returns the wrapped list of code objects
   */
  public List<V> getCodeObjectList() {
		return objectList;
	}
  
  /**
   * Accept a CodeDomVisitor. Walks collection and each element in the
   * collection.
   * 
   * @param visitor  CodeDomVisitor
   */
  public void accept(CodeDomVisitor visitor) {
    // Visiting rule shared by every node. preVisit gates everything and visit gates only the
    // children. Null children are skipped. postVisit runs whenever preVisit allowed entry and the
    // visitor is not done, even if visit returned false.
    boolean visit = visitor.preVisit(this);
    if (visit && !visitor.isDone()) {
      visit = visitor.visit(this);
      if (visit && !visitor.isDone()) {
        for (CodeObject element:getChildren()) {
          if (element != null) {
            element.accept(visitor);
          }
          if (visitor.isDone()) {
            break;
          }
        }
      }
      if (!visitor.isDone()) {
        visitor.postVisit(this);
      }
    }
  }
  
  /**
   * Implementation of abstract method from CodeObject
   */
  public CodeObject[] getChildren() {
    // This is a snapshot array, so changing the list during a visit does not change this walk.
    return objectList.toArray(new CodeObject[objectList.size()]);
  }

  /**
   * Definition of method in CodeObject
   */
  public void marshall(IIPCOutputMessage outMessage) throws IPCException {
    // Wire layout is own type 59, an int32 count, then for each element its type followed by that
    // element's own marshall output, which starts with its type again. Two Comments give 59, 2, 4,
    // 4, text, flag, 4, 4, text, flag.
    IIPCBufferOutputStream out = outMessage.getBufferOutputStream();
    // Write the object type
    out.writeInt16Item(0, (byte)0, this.getType());
    // Write the size of the list
    out.writeInt32Item(0, (byte)0, objectList.size());
    // Iterate through all codeobjects
    for(CodeObject code : objectList) {
      // write the type
      out.writeInt16Item(0, (byte)0, code.getType());
      // Write the codeobjects content
      code.marshall(outMessage);
    }
  }

  /**
   * Definition of method in CodeObject
   */
  public void unmarshall(IIPCInputMessage inMessage) throws IPCException {
    // Reads the layout written by marshall. Elements are appended after any already in the list. A
    // count of zero or less reads nothing more.
    IIPCBufferInputStream in = inMessage.getBufferInputStream();
    // check the type
    short type = in.readInt16Item();
    // If its not the right type than throw an exception
    if (type != this.getType()) {
      throw new IPCException(0, this.getClass().getName(), "id should have been "
          + this.getType() + " received " + type);
    }
    // read the list size
    int size = in.readInt32Item();
    // Iterate through all codeobjects
    for (int i = 0; i < size; i++) {
      // Create a codeobject from the type
      CodeObject code = unmarshallObject(inMessage);
      try {
    	  @SuppressWarnings("unchecked")
    	V item = (V)code;
        // Add the codeobject to the list
        objectList.add(item);
      } catch (ClassCastException cce) {
        // Constructor did not return a subtype, or the factory is wrong
        throw new IPCException(0, this.getClass().getName(),
            "factory returned wrong type", cce);
      }
    }
  }
  /**
   * Instantiates the correct code object depending on what is at the stream
   * @param inMessage    The message to unmarshall from
   * @return             The code object read in from the stream
   * @throws IPCException happends on unmarshall error
   */
  private CodeObject unmarshallObject(IIPCInputMessage inMessage) throws IPCException {
    // This type only picks the class to create; the element's own unmarshall then reads and checks
    // its type a second time.
    IIPCBufferInputStream in = inMessage.getBufferInputStream();
	 		// Get the object type
	 		short type = in.readInt16Item();
    // Create the corresponding code object
    CodeObject co = CodeDomObjectFactory.newCodeObject(type);
    // Unmarshall the code object
    co.unmarshall(inMessage);
    return co;  	
  }
  /**
   * getType method overrides abstract method in CodeObject
   * @return short the type
   */
  public short getType() {
  	// Every embedded list on the wire starts with this value, so changing it changes the format of
  	// every object that contains a collection.
  	return 59;
  }
}
