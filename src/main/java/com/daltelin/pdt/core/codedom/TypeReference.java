/*
 * Describes a type in a code model as a base type name, array rank, optional array element type,
 * interface flag, reference options and generic type arguments. Visitors walk it through accept,
 * which reaches the element type and the type arguments as children. marshall and unmarshall must
 * write and read the same fields in the same order: the type id, the element tag and nested
 * element, the rank, the void flag and name, then the type arguments. getFullType builds a display
 * string from the same fields.
 */
package com.daltelin.pdt.core.codedom;

import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.core.otm.OTMUtil;
import com.galletro.ipccom.IIPCBufferInputStream;
import com.galletro.ipccom.IIPCBufferOutputStream;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IPCException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TypeReference extends CodeObject {
    private TypeReference arrayElementType;

    private int arrayRank;

    private String baseType;

    private boolean isInterface;

    private boolean needsFixup;

    private TypeReferenceOptions referenceOptions;

    /**
     * Starts as an empty list in the no-argument constructor, which every other constructor chains
     * to, so getFullType can call size() unless a setter stores null.
     */
    private List<TypeReference> typeArguments;

    // extra information on the type (does not get sent through marshall/unmarshall)
    private ITypeInfo typeInfo;

    public TypeReference() {
        typeArguments = new ArrayList<TypeReference>();
        referenceOptions = new TypeReferenceOptions();
    }

    public TypeReference(String _baseType) {
        this();
        this.baseType = _baseType;
    }

    public TypeReference(String _baseType, int _arrayRank) {
        this(_baseType);
        this.arrayRank = _arrayRank;
    }

    public TypeReference getArrayElementType() {
        return arrayElementType;
    }

    /**
     * Element type, needsFixup and typeInfo play no part here. Reference options count as equal
     * only when both are null or both are non-null and equal; a null on one side only gives false.
     */
    public boolean equals(Object o) {
        if (o instanceof TypeReference) {
            TypeReference _typeRef = (TypeReference) o;
            if ((_typeRef.getBaseType() == null ? getBaseType() == null : _typeRef.getBaseType().equals(getBaseType()))
                    && _typeRef.getArrayRank() == getArrayRank()
                    && _typeRef.isInterface() == isInterface()
                    && Objects.equals(_typeRef.getTypeArguments(), getTypeArguments())) {
                if (_typeRef.getReferenceOptions() != null && getReferenceOptions() != null) {
                    return _typeRef.getReferenceOptions().equals(getReferenceOptions());
                } else if (_typeRef.getReferenceOptions() == null && getReferenceOptions() == null)
                    return true;
            }
        }
        return false;
    }

    /**
     * Uses only the base type and rank, both of which equals compares, so equal references always
     * get equal hash codes.
     */
    public int hashCode() {
        return (getBaseType() == null ? 0 : getBaseType().hashCode()) + getArrayRank();

    }

    public void setArrayElementType(TypeReference arrayElementType) {
        this.arrayElementType = arrayElementType;
    }

    public int getArrayRank() {
        return arrayRank;
    }

    public void setArrayRank(int arrayRank) {
        this.arrayRank = arrayRank;
    }

    public String getBaseType() {
        return baseType;
    }

    public void setBaseType(String baseType) {
        this.baseType = baseType;
    }

    public boolean isInterface() {
        return isInterface;
    }

    public void setInterface(boolean isInterface) {
        this.isInterface = isInterface;
    }

    public boolean isNeedsFixup() {
        return needsFixup;
    }

    public void setNeedsFixup(boolean needsFixup) {
        this.needsFixup = needsFixup;
    }

    public TypeReferenceOptions getReferenceOptions() {
        return referenceOptions;
    }

    public void setReferenceOptions(TypeReferenceOptions referenceOptions) {
        this.referenceOptions = referenceOptions;
    }

    public List<TypeReference> getTypeArguments() {
        return typeArguments;
    }

    public void setTypeArguments(List<TypeReference> typeArguments) {
        this.typeArguments = typeArguments;
    }

    /**
     * A false preVisit skips visit, the children and postVisit. A false visit skips only the
     * children. Once the visitor reports done, the remaining children and postVisit are skipped.
     */
    public void accept(CodeDomVisitor v) {
        boolean visitIt = v.preVisit(this);
        if (visitIt && !v.isDone()) {
            visitIt = v.visit(this);
            if (visitIt && !v.isDone()) {
                CodeObject[] children = getChildren();
                for (CodeObject child : children) {
                    if (child != null)
                        child.accept(v);

                    if (v.isDone())
                        break;
                }
            }
            if (!v.isDone())
                v.postVisit(this);
        }
    }

    public CodeObject[] getChildren() {
        // The element type is null for non-arrays, and accept skips null children. The type
        // arguments are wrapped so they appear as one child.
        CodeObject[] children = { getArrayElementType(), new CodeObjectCollection<TypeReference>(getTypeArguments()) };
        return children;
    }

    public short getType() {
        return 20;
    }

    public void marshall(IIPCOutputMessage msg) throws IPCException {
        IIPCBufferOutputStream bufStream = msg.getBufferOutputStream();
        // The type id comes first so unmarshall can check it before reading any other field.
        bufStream.writeInt16Item(0, (byte) 0, getType());

        // A zero short means no element type. Otherwise the element's id is written as a tag, and
        // the element's own marshall then writes its id again.
        if (arrayElementType == null) {
            bufStream.writeInt16Item(0, (byte) 0, (short) 0);
        } else {
            bufStream.writeInt16Item(0, (byte) 0, arrayElementType.getType());
            arrayElementType.marshall(msg);
        }

        bufStream.writeInt32Item(0, (byte) 0, arrayRank);
        // A null base type is sent only as a true flag, with no string after it.
        boolean isVoid = baseType == null ? true : false;
        bufStream.writeBoolItem(0, (byte) 0, isVoid);
        if (!isVoid)
            bufStream.writeStringItem(0, (byte) 0, baseType, 301989888);
        CodeObjectCollection<TypeReference> typeArgs = new CodeObjectCollection<TypeReference>(typeArguments);
        typeArgs.marshall(msg);
    }

    public void unmarshall(IIPCInputMessage msg) throws IPCException {
        IIPCBufferInputStream bufStream = msg.getBufferInputStream();
        short receivedId = bufStream.readInt16Item();
        short expectedId = getType();
        if (receivedId != expectedId) {
            throw new IPCException(0L, getClass().getName(), "id should have been "
                    + expectedId + " received " + receivedId);
        }
        // A non-zero tag creates a fresh element, whose unmarshall reads and checks the repeated
        // id. A zero tag leaves any existing element type as it is.
        short _arrayElemType = bufStream.readInt16Item();
        if (_arrayElemType != 0) {
            arrayElementType = new TypeReference();
            arrayElementType.unmarshall(msg);
        }
        arrayRank = bufStream.readInt32Item();
        boolean isVoid = bufStream.readBoolItem();
        // When the flag is true, baseType keeps its current value, which is null on a new
        // instance.
        if (!isVoid)
            baseType = bufStream.readStringItem();
        CodeObjectCollection<TypeReference> typeArgs = new CodeObjectCollection<TypeReference>(typeArguments);
        typeArgs.unmarshall(msg);
    }

    /**
     * With type arguments, the base type must be non-null, and the rank is ignored. For example,
     * base "List" with two arguments becomes "List`2" and is passed with the arguments' full names
     * to calculateDisplayName. A base containing '+' gets no arity suffix.
     */
    public String getFullType() {
        if (this.typeArguments.size() > 0) {
            List<String> params = new ArrayList<String>(this.typeArguments.size());
            for (TypeReference param : typeArguments) {
                params.add(param.getFullType());
            }
            String baseType = getBaseType();
            StringBuilder base = new StringBuilder(baseType);
            int plusIndex = baseType.indexOf('+');
            if (plusIndex == -1) {
                base.append('`');
                base.append(params.size());
            }
            return OTMUtil.calculateDisplayName(base.toString(), params.toArray(new String[params.size()]));
        } else {
            String baseType = getBaseType();
            int rank = getArrayRank();
            // Rank 2 with base "Int32" gives "Int32[][]". A null base with a positive rank gives
            // an empty string, while rank 0 returns the base type, possibly null.
            if (rank > 0) {
                StringBuilder baseTypeRef = new StringBuilder();
                if (baseType != null) {
                    baseTypeRef.append(baseType);

                    for (int i = 0; i < rank; i++) {
                        baseTypeRef.append("[]");
                    }
                }
                return baseTypeRef.toString();
            }
            return getBaseType();
        }

    }

    @Override
    public String toString() {
        return getFullType();
    }

    public void setTypeInfo(ITypeInfo typeInfo) {
        this.typeInfo = typeInfo;
    }

    public ITypeInfo getTypeInfo() {
        return typeInfo;
    }
}
