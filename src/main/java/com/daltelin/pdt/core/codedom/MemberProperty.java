/*
 * Holds a property member: its type, its get and set statement bodies, the hasGet and hasSet
 * flags, parameters, implementation types and an explicitly implemented type. It carries all of
 * these over the IPC link. accept walks getChildren in the same way as the other DOM nodes:
 * preVisit, visit, each non-null child, then postVisit, stopping once the visitor is done.
 * marshall writes the id, both flags, four collections, then privateImplements, type and the
 * TypeMember fields. unmarshall reads them in the same order and creates fresh TypeReferences for
 * the last two.
 */
package com.daltelin.pdt.core.codedom;

import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

import java.util.ArrayList;
import java.util.List;

public class MemberProperty extends TypeMember {
    private List<CodeStatement> getStatements = new ArrayList<>();
    private boolean hasGet;
    private boolean hasSet;
    private List<TypeReference> implementationTypes;
    private List<ParameterDeclarationExpression> parameters = new ArrayList<>();
    /**
     * Starts as an empty TypeReference rather than null, because marshall writes it with no
     * presence marker.
     */
    private TypeReference privateImplements = new TypeReference();
    private List<CodeStatement> setStatements = new ArrayList<>();
    /**
     * Set through setTypeReference. marshall calls type.marshall directly, so it must be set
     * before marshalling.
     */
    private TypeReference type;
    
    public MemberProperty() {
		implementationTypes = new ArrayList<>();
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
	
	public List<CodeStatement> getSetStatements() {
		return setStatements;
	}
	
	public List<CodeStatement> getGetStatements() {
		return getStatements;
	}
	
	public boolean hasGet() {
		return hasGet;
	}
	
	public boolean hasSet() {
		return hasSet;
	}

	public void setHasGet(boolean hasGet) {
		this.hasGet = hasGet;
	}

	public void setHasSet(boolean hasSet) {
		this.hasSet = hasSet;
	}

	@Override
	public CodeObject[] getChildren() {
		// Visit order is get statements, implementation types, parameters, privateImplements, set
		// statements, then the property type.
		return new CodeObject[] {new CodeObjectCollection<CodeStatement>(getStatements), new CodeObjectCollection<TypeReference>(implementationTypes), new CodeObjectCollection<ParameterDeclarationExpression>(parameters), privateImplements, new CodeObjectCollection<CodeStatement>(setStatements), type};
	}
	
	public TypeReference getTypeReference() {
		return type;
	}

    public void setTypeReference(TypeReference type) {
        this.type = type;
    }

	@Override
	public short getType() {
		return 44;
	}

	@Override
	public void marshall(IIPCOutputMessage outputMessage) throws IPCException {
		IIPCBufferOutputStream bs = outputMessage.getBufferOutputStream();
		bs.writeInt16Item(0, (byte)0, getType());
		// The flags come before the collections, and unmarshall reads them back at the same point.
		bs.writeBoolItem(0, (byte)0, hasGet);
		bs.writeBoolItem(0, (byte)0, hasSet);
		new CodeObjectCollection<>(implementationTypes).marshall(outputMessage);
		new CodeObjectCollection<>(parameters).marshall(outputMessage);
		new CodeObjectCollection<>(setStatements).marshall(outputMessage);
		new CodeObjectCollection<>(getStatements).marshall(outputMessage);
		// Unlike the references in MemberMethod, these two have no type short or null marker in
		// front of their bodies.
		privateImplements.marshall(outputMessage);
		type.marshall(outputMessage);
		super.marshall(outputMessage);
	}

	@Override
	public void unmarshall(IIPCInputMessage inputMessage) throws IPCException {
		IIPCBufferInputStream bs = inputMessage.getBufferInputStream();
		// This local shadows the field, which is why the property type is assigned through
		// this.type below.
		short type = bs.readInt16Item();
		if (type != getType())
			throw new IPCException(0, getClass().getName(), "id should have been " + getType() + " received " + type);
		hasGet = bs.readBoolItem();
		hasSet = bs.readBoolItem();
		new CodeObjectCollection<TypeReference>(implementationTypes).unmarshall(inputMessage);
		new CodeObjectCollection<ParameterDeclarationExpression>(parameters).unmarshall(inputMessage);
		new CodeObjectCollection<CodeStatement>(setStatements).unmarshall(inputMessage);
		new CodeObjectCollection<CodeStatement>(getStatements).unmarshall(inputMessage);
		// Fresh objects replace whatever references were held before, including the initial empty
		// privateImplements.
		privateImplements = new TypeReference();
		privateImplements.unmarshall(inputMessage);
		this.type = new TypeReference();
		this.type.unmarshall(inputMessage);
		super.unmarshall(inputMessage);
	}
}
