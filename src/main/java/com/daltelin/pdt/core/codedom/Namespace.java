/*
 * Groups type declarations, comments and imports under an optional name. accept walks the classes,
 * then the comments, then the imports, stopping when the visitor is done. marshall writes the id,
 * an int marker telling whether a name follows, the name if there is one, then the classes and
 * imports. unmarshall reads back the same sequence. Two namespaces are equal only when both names
 * are non-null and equal.
 */
package com.daltelin.pdt.core.codedom;

import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

import java.util.ArrayList;
import java.util.List;

/**
 * DOM reference data object containing information about namespaces.
 * 
 */
public class Namespace extends CodeObject {
	/**
	 * Returned directly by getClasses, so declarations added through it are visited and
	 * marshalled.
	 */
	private List<DOMTypeDeclaration> 	classes = new ArrayList<>();
	private List<CommentStatement> comments = new ArrayList<>();
	private List<NamespaceImport> imports = new ArrayList<>();
	private String name;

    public Namespace() { }
    
    public Namespace(String name) {
    	this();
    	setName(name);
    }
    
    public void setName(String name) {
    	this.name = name;
    }
    
	public String getName() {
    	return name;
    }
    
	/**
	 * position follows List.add(int, E): any value outside 0..size() throws
	 * IndexOutOfBoundsException.
	 */
	public void addClass(DOMTypeDeclaration classDeclaration,  int position) {
		classes.add(position, classDeclaration);
	}

	public void addClass(DOMTypeDeclaration classDeclaration) {
	    classes.add(classDeclaration);
	}

	public void addImport(NamespaceImport namespaceImport, int position) {
		imports.add(position, namespaceImport);
	}

	public void addImport(NamespaceImport namespaceImport) {
        imports.add(namespaceImport);
	}

	public List<NamespaceImport> getNamespaceImports() {
		return imports;
	}

	@Override
	public void accept(CodeDomVisitor visitor) {
		boolean doChildren = visitor.preVisit(this);
		if (!doChildren || visitor.isDone())
			return;

		boolean accepted = visitor.visit(this);
		if (accepted && !visitor.isDone()) {
			CodeObject[] children = getChildren();
			for (CodeObject child : children) {
				if (child != null)
					child.accept(visitor);
				if (visitor.isDone())
					break;
			}
		}
		if (!visitor.isDone())
			visitor.postVisit(this);
	}
	@Override
	public CodeObject[] getChildren() {
		return new CodeObject[] {new CodeObjectCollection<>(classes), new CodeObjectCollection<>(comments), new CodeObjectCollection<>(imports)};
	}

	@Override
	public short getType() {
		return 50;
	}

	@Override
	public void marshall(IIPCOutputMessage outputMessage) throws IPCException {
		IIPCBufferOutputStream bs = outputMessage.getBufferOutputStream();
		bs.writeInt16Item(0, (byte)0, getType());
		// A 0 int means there is no name. The fixed non-zero marker below means a string follows.
		if (name == null)
			bs.writeInt32Item(0, (byte)0, 0);
		else {
			bs.writeInt32Item(0, (byte)0, 0x10000000);
			bs.writeStringItem(0, (byte)0, name, 301989888);
		}
		new CodeObjectCollection<DOMTypeDeclaration>(classes).marshall(outputMessage);
		new CodeObjectCollection<NamespaceImport>(imports).marshall(outputMessage);
	}

	@Override
	public void unmarshall(IIPCInputMessage inputMessage) throws IPCException {
		IIPCBufferInputStream bs = inputMessage.getBufferInputStream();
		short type = bs.readInt16Item();
		if (type != getType())
			throw new IPCException(0, getClass().getName(), "id should have been " + getType() + " received " + type);
		int hasName = bs.readInt32Item();
		// Any value other than the marker leaves name unchanged, which is null on a new instance.
		if (hasName == 0x10000000)
			name = inputMessage.getBufferInputStream().readStringItem();
		new CodeObjectCollection<DOMTypeDeclaration>(classes).unmarshall(inputMessage);
		new CodeObjectCollection<NamespaceImport>(imports).unmarshall(inputMessage);
	}

	public List<DOMTypeDeclaration> getClasses() {
		return classes;
	}

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Namespace)  {
            Namespace ns = (Namespace)obj; 
            // For example, names "a" and "a" match, while null and null do not, and a named
            // namespace never equals an unnamed one.
            if (!(ns.getName() == null || name == null)  && ns.getName().equals(name))
                return true;
        }
        return false;
    }
    
	@Override
	public String toString() {
		return "Namespaced: " + getName();
	}
}
