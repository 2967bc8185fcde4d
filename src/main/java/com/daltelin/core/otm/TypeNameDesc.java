/*
 * Holds a type name as a tree: a list of generic type arguments, each itself a TypeNameDesc, plus
 * an optional chain of inner (nested) type names. The tree is filled through setChildren and
 * setInnerTypeName and is rendered in two notations. getDotNetName writes arity suffixes and
 * bracketed arguments with library names looked up through OTM. getABLName writes angle-bracket
 * argument lists and maps data type names through ABLDataType. At nesting level 1, getDotNetName
 * writes a known data type as its numeric code, and getABLName turns a numeric name at level 1
 * back into an ABL type name. Equality and hashing both use the upper-case ABL name.
 */
package com.daltelin.core.otm;

import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.ooabl.model.ITypeInfo;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A class used for parsing, processing and converting type names.
 */
public class TypeNameDesc implements IDataType {

    private final String typeName;

    /**
     * A non-null list, even an empty one, counts as having children and adds arity or angle
     * brackets in both notations.
     */
    private List<TypeNameDesc> list = null;
    /**
     * Head of a chain of nested type names; each link may carry its own generic arguments.
     */
    private TypeNameDesc innerTypeName = null;

    public TypeNameDesc(String typeName) {
        this.typeName = typeName;
    }

    @Override
    public String toString() {
        // A backtick marks the stored name as already being in .NET arity form, so the ABL
        // notation is shown for it.
        if (typeName.indexOf('`') != -1) {
            return ("Type Name Descriptor: " + getABLName(0, false));
        } else {
            return ("Type Name Descriptor: " + getDotNetName(0));
        }
    }

    /**
     * Debug dump to standard output, one tab per level; only generic arguments are printed, not
     * the inner type chain.
     */
    protected void print(int level) {
        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < level; ++i)
            tabs.append("\t");
        System.out.println(tabs.toString() + typeName);
        if (list != null)
            for (TypeNameDesc typeNameDesc : list) {
                typeNameDesc.print(level + 1);
            }
    }

    /**
     * Level 0 is the outermost type; each generic argument is rendered at level + 1. For example,
     * a name List with one child Foo whose data type code is 0 gives List`1[[Foo]]. The child adds
     * ", " and its library's full name inside its brackets if OTM finds Foo, while the outer level
     * gets no library suffix.
     */
    public String getDotNetName(final int level) {
        StringBuilder stringBuilder = new StringBuilder();

        // TypeName
        String clrDataTypeName = null;
        int dType = ABLDataType.getDType(typeName);
        // At level 1 a known data type gets no CLR name, so clrDataTypeName stays null and no
        // library suffix is added for it below.
        if (level == 1) {
            // Type arguments of a known data type are written as their numeric data type code
            if (dType != 0) {
                stringBuilder.append(dType);
            } else {
                clrDataTypeName = typeName;
                stringBuilder.append(typeName);
            }
        } else {
            if (dType != 0) {
                clrDataTypeName = ABLDataType.getCLRDataTypeName(dType);
                stringBuilder.append(clrDataTypeName);
            } else {
                clrDataTypeName = typeName;
                stringBuilder.append(typeName);
            }
        }

        String tname = null;
        List<TypeNameDesc> args = null;
        // With an inner chain, the text built above is discarded: the name becomes outer and inner
        // names with their arities, and the arguments are all arguments from the outer type and
        // every inner link, in chain order.
        if (innerTypeName != null) {
            stringBuilder = new StringBuilder();
            tname = getTypeName(this);
            stringBuilder.append(tname);
            args = getTypeArguments(this);
        } else {

            tname = typeName;
            if (list != null) {
                // The arity is the list size, so a non-null empty list yields `0 and no bracket
                // group.
                tname += ("`" + list.size());
                stringBuilder.append("`");
                stringBuilder.append(list.size());
            }

            args = list;
        }

        if (args != null && args.size() > 0) {
            stringBuilder.append('[');
            for (int i = 0; i < args.size(); ++i) {
                TypeNameDesc typeNameDesc = args.get(i);
                stringBuilder.append('[');
                // Children
                stringBuilder.append(typeNameDesc.getDotNetName(level + 1));
                stringBuilder.append(']');

                // separator
                if (i + 1 < args.size())
                    stringBuilder.append(',');
            }
            stringBuilder.append(']');

            // Nested generic arguments are assembly-qualified by looking up the arity-suffixed
            // name, so the lookup key matches the form written above.
            if (level > 0) {
                ITypeInfo typeInfo = OTM.getInstance().findType(tname);
                if (typeInfo != null) {
                    stringBuilder.append(", ");
                    stringBuilder.append(typeInfo.getLibraryInfo().getFullName());
                }
            }
        } else {
            if (clrDataTypeName != null) {
                // Any array bracket part of the CLR name is dropped before the lookup, so the
                // library is found for the element type.
                int index = clrDataTypeName.indexOf('[');
                if (index != -1)
                    clrDataTypeName = clrDataTypeName.substring(0, index);

                ITypeInfo typeInfo = OTM.getInstance().findType(clrDataTypeName);
                if (typeInfo != null) {
                    stringBuilder.append(", ");
                    stringBuilder.append(typeInfo.getLibraryInfo().getFullName());
                }
            }
        }

        return stringBuilder.toString();
    }

    @Override
    public boolean hasChildren() {
        if (list != null)
            return true;
        else
            return false;
    }

    @Override
    public List<IDataType> getChildren() {
        return list == null ? Collections.<IDataType> emptyList() : Collections.<IDataType> unmodifiableList(list);
    }

    @Override
    public String getDotNetName() {
        return getDotNetName(0);
    }

    @Override
    public String getBaseTypeName() {
        return typeName.trim();
    }

    @Override
    public boolean isInnerTypeName() {
        if (innerTypeName != null)
            return true;
        else
            return false;
    }

    @Override
    public TypeNameDesc getOuterTypeName() {
        // Yields a copy of the chain without its last link. For example, A→B→C gives A→B, because
        // the recursion returns null at the deepest link. The argument lists are shared with this
        // descriptor rather than copied.
        if (!isInnerTypeName()) {
            return null;
        }

        TypeNameDesc rootType = new TypeNameDesc(getBaseTypeName());
        rootType.list = list;

        TypeNameDesc innerType = innerTypeName;
        if (innerType != null) {
            TypeNameDesc newInner = innerType.getOuterTypeName();
            if (newInner != null) {
                rootType.innerTypeName = newInner;
            }
        }
        return rootType;
    }

    @Override
    public IDataType getInnerTypeName() {
        TypeNameDesc inner = innerTypeName;
        // Walks to the last link of the chain; returns null when there is no inner type.
        while (inner != null && inner.innerTypeName != null) {
            inner = inner.innerTypeName;
        }

        return inner;
    }

    @Override
    public String getABLName(final boolean useUpperCase) {
        return getABLName(0, useUpperCase);
    }

    /**
     * The outer name is rendered in one of three ways. With both + and a backtick, each
     * +-separated segment loses its `N suffix and, when N is positive, gets an angle-bracket list.
     * With + but no backtick, the raw name is followed by the arguments. Otherwise, the name is
     * mapped to an ABL data type name.
     */
    protected String getABLName(final int level, final boolean useUpperCase) {
        StringBuilder stringBuilder = new StringBuilder();

        if (this.typeName.indexOf('+') != -1) {
            if (this.typeName.indexOf('`') != -1) {
                String[] strings = this.typeName.split("\\+");
                boolean firstElement = true;
                for (int i = 0; i < strings.length; ++i) {
                    String str = strings[i];

                    // Remove the `
                    int nargs = 0;
                    int index = str.indexOf('`');
                    if (index != -1) {
                        try {
                            // A non-numeric suffix after the backtick leaves the segment unchanged
                            // and nargs at 0, so no argument list is added for it.
                            nargs = Integer.parseInt(str.substring(index + 1));
                            str = str.substring(0, index);
                        } catch (NumberFormatException nfe) {
                        }
                    }

                    if (firstElement) {
                        stringBuilder.append(str);
                        firstElement = false;
                    } else {
                        stringBuilder.append('+');
                        stringBuilder.append(str);
                    }

                    // Generic arguments
                    if (nargs > 0) {
                        stringBuilder.append('<');
                        // Without stored arguments, the generic parameter names are taken from the
                        // type OTM finds for the raw segment, backtick included; if nothing is
                        // found, the brackets stay empty.
                        if (list == null || list.size() == 0) {
                            ITypeInfo type = OTM.getInstance().findType(strings[i]);
                            if (type != null) {
                                String[] genTypes = type.getGenericArguments();
                                if (genTypes != null && genTypes.length > 0) {
                                    stringBuilder.append(genTypes[0]);

                                    for (int j = 1; j < genTypes.length; ++j) {
                                        stringBuilder.append(", ");
                                        stringBuilder.append(genTypes[j]);
                                    }
                                }
                            }
                        } else {
                            stringBuilder.append(list.get(0).getABLName(level + 1, useUpperCase));
                            for (int j = 1; j < list.size(); ++j) {
                                stringBuilder.append(", ");
                                stringBuilder.append(list.get(j).getABLName(level + 1, useUpperCase));
                            }
                        }
                        stringBuilder.append('>');
                    }
                }
            } else {
                stringBuilder.append(this.typeName);
                if (list != null && list.size() > 0) {

                    stringBuilder.append('<');
                    for (int i = 0; i < list.size(); ++i) {
                        TypeNameDesc typeNameDesc = list.get(i);
                        stringBuilder.append(typeNameDesc.getABLName(level + 1, useUpperCase));

                        // Separator
                        if (i + 1 < list.size())
                            stringBuilder.append(", ");
                    }
                    stringBuilder.append('>');
                }
            }
        } else {
            String typeName = this.typeName;

            if (typeName.indexOf('`') != -1) {
                typeName = typeName.substring(0, typeName.indexOf('`'));
            }

            // A name starting with [ loses its first and last characters, so [12] becomes 12
            // before the numeric parse.
            if ((typeName.startsWith("["))) {
                typeName = typeName.substring(1, typeName.length() - 1);
            }

            String ablDataTypeName = null;
            int dType = 0;
            try {
                dType = Integer.parseInt(typeName);
            } catch (NumberFormatException ex) {
                /*
                 * typeName could be some non-scalar type, therefore do not process further
                 */
            }
            // This reverses getDotNetName writing a level-1 argument as its numeric code. At other
            // levels, or with a non-numeric name, the name itself is mapped.
            if (level == 1 && dType != 0) {
                // Type arguments given as a numeric data type code
                ablDataTypeName = ABLDataType.getABLDataTypeName(dType);
                if (useUpperCase) {
                    ablDataTypeName = ablDataTypeName.toUpperCase();
                }
            } else {
                ablDataTypeName = ABLDataType.getABLDataTypeName(typeName, useUpperCase);
            }

            // Names that ABLDataType does not map are kept as written.
            if (ablDataTypeName != null)
                typeName = ablDataTypeName;

            stringBuilder.append(typeName);
            // An empty list still writes <>, because only null skips the brackets.
            if (list != null) {
                // Generic arguments
                stringBuilder.append("<");
                for (int i = 0; i < list.size(); ++i) {

                    TypeNameDesc typeNameDesc = list.get(i);
                    stringBuilder.append(typeNameDesc.getABLName(level + 1, useUpperCase));

                    // Separator
                    if (i + 1 < list.size()) {
                        stringBuilder.append(", ");
                    }
                }
                stringBuilder.append(">");
            }
        }

        if (innerTypeName != null) {
            // The inner chain is rendered from level 0, so its numeric-code handling does not
            // apply, and its text is appended directly with no separator added.
            stringBuilder.append(innerTypeName.getABLName(useUpperCase));
        }

        return stringBuilder.toString();
    }

    @Override
    public String getGenericTypeName() {
        return getTypeName(this);
    }

    @Override
    public List<IDataType> getTypeArguments() {
        // Returns a new list on each call, so callers may modify it without touching this
        // descriptor.
        List<TypeNameDesc> typeArguments = getTypeArguments(this);
        List<IDataType> newArgs = new ArrayList<IDataType>(typeArguments.size());
        newArgs.addAll(typeArguments);
        return newArgs;
    }

    /**
     * Joins the outer name and every inner name as stored, each followed by `N when it has N > 0
     * arguments and with no separator added. For example, X with two arguments and inner Y with
     * one gives X`2Y`1.
     */
    private String getTypeName(TypeNameDesc typeNameDesc) {
        String genericPart = typeNameDesc.list != null && typeNameDesc.list.size() > 0 ? ("`" + typeNameDesc.list.size()) : "";
        StringBuffer typeNameBuf = new StringBuffer(typeNameDesc.typeName + genericPart);

        TypeNameDesc innerType = typeNameDesc.innerTypeName;
        while (innerType != null) {
            genericPart = innerType.list != null && innerType.list.size() > 0 ? ("`" + innerType.list.size()) : "";
            typeNameBuf.append(innerType.typeName + genericPart);

            innerType = innerType.innerTypeName;
        }

        return typeNameBuf.toString();
    }

    /**
     * Flattens arguments in order: the outer type's first, then each inner link's, so the indices
     * line up with the arities written by getTypeName.
     */
    private List<TypeNameDesc> getTypeArguments(TypeNameDesc typeNameDesc) {
        List<TypeNameDesc> result = new ArrayList<TypeNameDesc>();
        if (typeNameDesc.list != null) {
            for (TypeNameDesc typeDesc : typeNameDesc.list) {
                result.add(typeDesc);
            }
        }

        TypeNameDesc innerType = typeNameDesc.innerTypeName;
        while (innerType != null) {
            if (innerType.list != null) {
                for (TypeNameDesc typeDesc : innerType.list) {
                    result.add(typeDesc);
                }
            }
            innerType = innerType.innerTypeName;
        }

        return result;
    }

    protected void setChildren(final List<TypeNameDesc> childTypeNames) {
        list = childTypeNames;
    }

    protected void setInnerTypeName(final TypeNameDesc innerTypeName) {
        this.innerTypeName = innerTypeName;
    }

    @Override
    public IDataType getCLRType() {
        return this;
    }

    @Override
    public String getDataTypeName() {
        // The upper-case ABL name is what hashCode normalizes, which keeps hashing consistent with
        // equals.
        return getABLName(true);
    }

    @Override
    public com.daltelin.core.metadata.ITypeInfo getObjectType() {
        return null;
    }

    @Override
    public boolean isScalar() {
        // TODO consider delegating to ABLDataType here
        return false;
    }

    @Override
    public IDataType getScalarTypeName() {
        // TODO consider delegating to ABLDataType here
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (obj instanceof IDataType) {
            IDataType dataType = (IDataType) obj;
            // isScalar is always false here, so this only matches other non-scalar data types.
            if (dataType.isScalar() != this.isScalar()) {
                return false;
            }

            // Compares upper-case ABL names through the ABL identifier equivalence rather than
            // plain string equality.
            return CorePdtUtil.equivalentABLIdentifier(dataType.getABLName(true), this.getABLName(true));
        }
        return false;
    }

    @Override
    public int hashCode() {
        return CorePdtUtil.normalizeABLIdentifier(getDataTypeName()).hashCode();
    }

    @Override
    public Object getDefaultValue() {
        return null;
    }

}
