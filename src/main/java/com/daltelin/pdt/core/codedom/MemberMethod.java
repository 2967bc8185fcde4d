/*
 * Holds a method member's return type, explicitly implemented type, implementation types,
 * parameters, statements and type parameters, and carries them over the IPC link. Visitors walk it
 * through accept. accept calls preVisit and visit, then accept on each non-null entry of
 * getChildren, then postVisit, and it stops as soon as the visitor reports done. marshall writes
 * the type id, then each optional TypeReference as either a 0 short or its id and body, then three
 * collections, then the inherited TypeMember fields. unmarshall must read these in exactly that
 * order. Equality uses only the name, the return type and the ordered parameter list.
 */
package com.daltelin.pdt.core.codedom;

import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * DOM reference data object representing a method member definition and declaration.
 * 
 */
public class MemberMethod extends TypeMember {
    private List<AttributeDeclaration> returnAttributes = new ArrayList<>();
    private int populated;
    private TypeReference privateImplements;
    private TypeReference returnType;
    private List<TypeReference> implementationTypes = new ArrayList<>();
    private List<ParameterDeclarationExpression> parameters = new ArrayList<>();
    private List<CodeStatement> statements = new ArrayList<>();
    private List<TypeParameter> typeParameters = new ArrayList<>();
    
    public MemberMethod(String name) {
    	this();
    	setName(name);
    }
    
    public MemberMethod() {
    	
    }
    
	/**
	 * Returns the live list, so statements added through it are visited and marshalled with the
	 * method.
	 */
	public List<CodeStatement> getStatements() {
    		return statements;
	}

	public TypeReference getReturnType() {
		return returnType;
	}

	public void setReturnType(TypeReference returnType) {
		this.returnType = returnType;
	}
	
	public void addStatement(CodeStatement codeStatement) {
		statements.add(codeStatement);
	}
	
	/**
	 * position follows List.add(int, E): 0 inserts first, size() appends, and any value outside
	 * 0..size() throws IndexOutOfBoundsException.
	 */
	public void addStatement(CodeStatement codeStatement, int position) {
		statements.add(position, codeStatement);
	}
	
	public void addParameter(ParameterDeclarationExpression parameter) {
		parameters.add(parameter);
	}
	
	public void addParameter(ParameterDeclarationExpression parameter, int position) {
		parameters.add(position, parameter);
	}
	
	public List<ParameterDeclarationExpression> getParameters() {
		return parameters;
	}

	@Override
	public void accept(CodeDomVisitor visitor) {
		// preVisit returning false skips this node entirely, including postVisit.
		boolean doChildren = visitor.preVisit(this);
		if (!doChildren || visitor.isDone())
			return;

		// visit returning false skips the children, but postVisit still runs if the visitor is not
		// done.
		boolean accepted = visitor.visit(this);
		if (accepted && !visitor.isDone()) {
			CodeObject[] children = getChildren();
			for (CodeObject child : children) {
				// Null children, such as an unset return type, are skipped. isDone is checked
				// after each child, so a visitor can stop the walk partway through the list.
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
		// The array order sets the visit order: privateImplements, return type, implementation
		// types, parameters, statements, then type parameters. Each list is wrapped in a new
		// CodeObjectCollection on every call.
		return new CodeObject[] {privateImplements, returnType, new CodeObjectCollection<TypeReference>(implementationTypes), new CodeObjectCollection<ParameterDeclarationExpression>(parameters), new CodeObjectCollection<CodeStatement>(statements), new CodeObjectCollection<TypeParameter>(typeParameters)};
	}

	@Override
	public short getType() {
		return 45;
	}

	@Override
	public void marshall(IIPCOutputMessage outputMessage) throws IPCException {
		IIPCBufferOutputStream bs = outputMessage.getBufferOutputStream();
		bs.writeInt16Item(0, (byte)0, getType());
		// A 0 short marks an absent reference. Otherwise the reference's type id is written before
		// its body, so the reader can tell whether it is present without a separate flag.
		if (privateImplements == null)
			bs.writeInt16Item(0, (byte)0, (short)0);
		else {
			bs.writeInt16Item(0, (byte)0, privateImplements.getType());
			privateImplements.marshall(outputMessage);
		}
		if (returnType == null)
			bs.writeInt16Item(0, (byte)0, (short)0);
		else {
			bs.writeInt16Item(0, (byte)0, returnType.getType());
			returnType.marshall(outputMessage);
		}
		new CodeObjectCollection<TypeReference>(implementationTypes).marshall(outputMessage);
		new CodeObjectCollection<ParameterDeclarationExpression>(parameters).marshall(outputMessage);
		new CodeObjectCollection<CodeStatement>(statements).marshall(outputMessage);
		// The TypeMember fields come after everything else here, and unmarshall reads them last as
		// well.
		super.marshall(outputMessage);
	}

	@Override
	public void unmarshall(IIPCInputMessage inputMessage) throws IPCException {
		IIPCBufferInputStream bs = inputMessage.getBufferInputStream();
		short type = bs.readInt16Item();
		// A mismatched id means the stream is not positioned at a MemberMethod, so reading stops
		// with an IPCException that names both ids.
		if (type != getType())
			throw new IPCException(0, getClass().getName(), "id should have been " + getType() + " received " + type);
		short pe = bs.readInt16Item();
		// Any non-zero value means present; the value itself is not compared with TypeReference's
		// id.
		if (pe != 0) {
			privateImplements = new TypeReference();
			privateImplements.unmarshall(inputMessage);
		}
		short rt = bs.readInt16Item();
		if (rt != 0) {
			returnType = new TypeReference();
			returnType.unmarshall(inputMessage);
		}
		new CodeObjectCollection<TypeReference>(implementationTypes).unmarshall(inputMessage);
		new CodeObjectCollection<ParameterDeclarationExpression>(parameters).unmarshall(inputMessage);
		new CodeObjectCollection<CodeStatement>(statements).unmarshall(inputMessage);
		super.unmarshall(inputMessage);
	}
	
	@Override
    public boolean equals(Object obj) {
		if (obj instanceof MemberMethod)  {
			MemberMethod method = (MemberMethod)obj;
			// Objects.equals lets two null names, or two null return types, still match.
			boolean flag = ((Objects.equals(method.getName(), getName()) && Objects.equals(method.getReturnType(), getReturnType())));
			// Arrays.equals compares parameters pairwise in order, so the same parameters in a
			// different order make the methods unequal.
			if (flag)
				return (Arrays.equals(method.getParameters().toArray(new ParameterDeclarationExpression[0]), getParameters().toArray(new ParameterDeclarationExpression[0])));
		}
		return false;
    }
	
	@Override
	public String toString() {
		return "Method: " + getName() + " " + parameters.toString();
	}
}
