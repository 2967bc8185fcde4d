/*
 * Describes one 4GL symbol: a name, an integer kind taken from the KIND_ codes, a type string, and
 * optional data such as its source range, parent and child symbols, the AST nodes that contain it,
 * array and shared settings, and the table that owns it. SymbolTable.addSymbol stores a symbol
 * under its name and links it back through setSymbolTable. Tables use its containing block to
 * decide where the symbol is visible. toString and getSignature turn this state into display text.
 * dispose drops the references and also disposes the linked table.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;

import java.util.Vector;

/**
 * A 4GL symbol
 * 
 */
public class Symbol {
    /**
     * Kind codes are not contiguous. getKindAsString returns null for KIND_INTERFACE,
     * KIND_DB_DATASET_RELATION, KIND_DB_DATASOURCE and KIND_DB_QUERY, because it has no case for
     * them.
     */
    public static final int KIND_VARIABLE = 1;

    public static final int KIND_FIELD = 2;

    public static final int KIND_FUNCTION = 3;

    public static final int KIND_PROGRAM = 4;

    public static final int KIND_METHOD = 5;

    public static final int KIND_BUFFER = 6;

    public static final int KIND_PROCEDURE = 7;

    public static final int KIND_FIELD_QUALIFIER = 8;

    public static final int KIND_UI_VARIABLE = 9;

    public static final int KIND_TRIGGER = 10;

    public static final int KIND_PROPERTY = 11;

    public static final int KIND_EVENT = 12;

    public static final int KIND_DB_TEMP_TABLE = 19;

    public static final int KIND_DB_TEMP_TABLE_FIELD = 20;

    public static final int KIND_DB_TEMP_TABLE_INDEX = 21;

    public static final int KIND_DB_PRODATA_SET = 25;

    public static final int KIND_DB_ALIASES = 26;

    public static final int KIND_DB_TABLE = 27;

    public static final int KIND_DB_DATASET = 28;

    public static final int KIND_DB_DATASET_RELATION = 29;

    public static final int KIND_DB_DATASOURCE = 30;

    public static final int KIND_DB_QUERY = 31;

    public static final int KIND_DB_PROCEDURE = 35;

    public static final int KIND_DB_COLUMN = 36;

    public static final int KIND_DB_INDEX = 37;

    public static final int KIND_WIDGET_HANDLE = 48;

    public static final int KIND_FILE_INCLUDE = 49;

    public static final int KIND_PARAMETER = 50;

    public static final int KIND_PRE_PROCESSOR_NAME = 51;

    public static final int KIND_CLASS = 70;

    public static final int KIND_INTERFACE = 71;

    public static final int KIND_ARGUMENT = 73;

    public static final int KIND_CONSTRUCTOR = 74;

    public static final int KIND_DESTRUCTOR = 75;

    public static final int KIND_PERSISTENT = 76;

    /** Shared types of a symbol */
    public static final int SHARED = 1;

    public static final int SHARED_NEW = 2;

    public static final int SHARED_GLOBAL = 3;

    /**
     * Display type names. getKindAsString reuses several of them as the labels for the matching
     * kinds.
     */
    public static final String TYPE_FUNCTION = "Function";

    public static final String TYPE_PROCEDURE = "Procedure";

    public static final String TYPE_TEMP_TABLE = "Temp Table";

    public static final String TYPE_VARIABLE = "Variable";

    public static final String TYPE_PROGRAM = "Program";

    public static final String TYPE_TRIGGER = "Trigger";

    public static final String TYPE_FIELD = "Field";

    public static final String TYPE_DATASET = "Dataset";

    public static final String TYPE_DATASOURCE = "Datasource";

    public static final String TYPE_QUERY = "Query";

    public static final String TYPE_BUFFER = "Buffer";

    public static final String TYPE_TABLE = "Table";

    public static final String TYPE_ALIAS = "Alias";

    public static final String TYPE_METHOD = "Method";

    public static final String TYPE_ARGUMENT = "Argument";

    public static final String TYPE_COLUMN = "Column";

    public static final String TYPE_INDEX = "Index";

    public static final String TYPE_PARAMETER = "Parameter";

    public static final String TYPE_DATASET_RELATION = "Relation";

    public static final String TYPE_WIDGET_HANDLE = "Widget-Handle";

    public static final String TYPE_PERSISTENT = "Persistent";

    public static final String TYPE_EVENT = "Event";

    protected String name;

    protected String type;

    protected int kind;

    protected String option = null;

    /**
     * Positions start at -1 for unset. While endPosition is -1, contains returns false for any
     * start of 0 or more, because any such start plus a non-negative length exceeds -1.
     */
    protected int startPosition = -1;

    protected int endPosition = -1;

    protected Symbol parent = null;

    /**
     * Becomes null after dispose, so a later addChildSymbols call throws NullPointerException.
     */
    protected Vector childSymbols = new Vector(2);

    /**
     * SymbolTable.getVisibleSymbolsAt limits visibility to this node's range. When it is null, the
     * owning table's containing node is used instead.
     */
    protected IASTNode containingBlock = null;

    protected IASTNode containingNode = null;

    /** only used by Variable */
    protected boolean isArray = false;

    /** only used by Variable */
    protected int arraySize = 0;

    /** Identifies a global(shared) or NEW GLOBAL() or NEW SHARED() variable */
    protected int sharedType = 0;

    /**
     * Set by SymbolTable.addSymbol to the table the symbol was stored in, so every symbol added to
     * one table refers to the same instance.
     */
    protected SymbolTable st = null;

    /**
     * Create a new Symbol with Symbol name, kind and Type
     * 
     * @param pName
     * @param pKind
     * @param pType
     */
    public Symbol(String pName, int pKind, String pType) {
        // Nothing here is checked for null. equals dereferences name and type and throws on null,
        // while getSignature and toString cope with null.
        this.name = pName;
        this.kind = pKind;
        this.type = pType;
    }

    public String getName() {
        return name;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getType() {
        return type;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(int pEndPosition) {
        this.endPosition = pEndPosition;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStartPosition(int pStartPosition) {
        this.startPosition = pStartPosition;
    }

    /**
     * Both ends are inclusive. With startPosition 10 and endPosition 20, contains(15, 5) gives
     * 15+5 = 20, which is not above 20, so the result is true. contains(15, 6) gives 21, so the
     * result is false.
     */
    public boolean contains(int startPos, int len) {
        if (startPos < startPosition || startPos + len > endPosition) {
            return false;
        } else {
            return true;
        }
    }

    public Symbol getParent() {
        return parent;
    }

    public void setParent(Symbol parent) {
        this.parent = parent;
    }

    public IASTNode getContainingBlock() {
        return containingBlock;
    }

    public void setContainingBlock(IASTNode scopedNode) {
        this.containingBlock = scopedNode;
    }

    public IASTNode getContainingNode() {
        return containingNode;
    }

    public void setContainingNode(IASTNode containingNode) {
        this.containingNode = containingNode;
    }

    public Vector getChildSymbols() {
        return childSymbols;
    }

    public void addChildSymbols(Symbol childSymbol) {
        childSymbols.add(childSymbol);
    }

    /**
     * Compares name, kind and type case-sensitively and ignores positions and parent. This
     * overloads rather than overrides Object.equals, so Vector.contains and hash lookups still
     * compare by identity.
     */
    public boolean equals(Symbol symbol) {
        if (!name.equals(symbol.getName()))
            return false;
        if (kind != symbol.getKind())
            return false;
        if (!type.equals(symbol.getType()))
            return false;
        return true;
    }

    /**
     * Only KIND_VARIABLE symbols get the type and option appended. Name "x", type "INTEGER" and
     * option "opt" give "Variable: x, INTEGER opt", while a procedure named "main" gives
     * "Procedure: main". An unmapped kind prints as "null: x".
     */
    public String toString() {
        String typeStr = "";
        if (isVariable()) {
            typeStr = ", " + getType();
            if (option != null)
                typeStr += " " + option;
        }
        return getKindAsString() + ": " + name + typeStr;
    }

    public String getKindAsString() {
        // KIND_FIELD_QUALIFIER and KIND_VARIABLE both map to "Variable". Codes without a case fall
        // to the default and yield null.
        switch (this.getKind()) {
        case KIND_CONSTRUCTOR:
            return "Constructor";
        case KIND_DESTRUCTOR:
            return "Destructor";
        case KIND_EVENT:
            return "Event";
        case KIND_UI_VARIABLE:
            return "UI Variable";
        case KIND_PROPERTY:
            return "Property";
        case KIND_BUFFER:
            return TYPE_BUFFER;
        case KIND_FIELD:
            return TYPE_FIELD;
        case KIND_FUNCTION:
            return TYPE_FUNCTION;
        case KIND_PRE_PROCESSOR_NAME:
            return "Pre processor";
        case KIND_PROCEDURE:
            return TYPE_PROCEDURE;
        case KIND_METHOD:
            return TYPE_METHOD;
        case KIND_PROGRAM:
            return TYPE_PROGRAM;
        case KIND_FIELD_QUALIFIER:
            return "Variable";
        case KIND_VARIABLE:
            return "Variable";
        case KIND_PARAMETER:
            return "Parameter";
        case KIND_ARGUMENT:
            return "Argument";
        case KIND_TRIGGER:
            return TYPE_TRIGGER;
        case KIND_WIDGET_HANDLE:
            return "Widget Handle";
        case KIND_FILE_INCLUDE:
            return "File Include";
        case KIND_DB_COLUMN:
            return "DB Column";
        case KIND_DB_DATASET:
            return "DB Data Set";
        case KIND_DB_INDEX:
            return "DB Index";
        case KIND_DB_PROCEDURE:
            return "DB Procedure";
        case KIND_DB_PRODATA_SET:
            return "Pro Data Set";
        case KIND_DB_TABLE:
            return "DB Table";
        case KIND_DB_TEMP_TABLE_FIELD:
            return "Temp Table Field";
        case KIND_DB_TEMP_TABLE_INDEX:
            return "Temp Table Index";
        case KIND_DB_TEMP_TABLE:
            return "Temp Table";
        case KIND_DB_ALIASES:
            return "DB Alias";
        case KIND_CLASS:
            return "Class";
        case KIND_PERSISTENT:
            return "Persistent Handle";
        default:
            return null;
        }
    }

    /**
     * Method isVariable tests a symbol for Variable-ness.
     * 
     * @return true for Variable symbols, false otherwise
     */
    public boolean isVariable() {
        // Checks the code alone, so KIND_FIELD_QUALIFIER and KIND_UI_VARIABLE are not variables
        // here, even though the first is labelled "Variable".
        if (kind == KIND_VARIABLE)
            return true;
        else
            return false;
    }

    public void setOptions(String option) {
        this.option = option;
    }

    public String getOptions() {
        return option;
    }

    public int getArraySize() {
        return arraySize;
    }

    public void setArraySize(int i) {
        arraySize = i;
    }

    public boolean isArray() {
        return isArray;
    }

    public void setArray(boolean b) {
        isArray = b;
    }

    /**
     * Returns the signature of a symbol: its name, the type for variables,
     * arguments and parameters, and an array suffix for arrays.
     *  
     * @return the signature
     */
    public String getSignature() {
        // Methods return their bare name, with no type and no array suffix even when the array
        // flag is set.
        if (getKind() == KIND_METHOD) {
            return getMethodSignature();
        }
        StringBuffer signature = new StringBuffer();
        if (name != null)
            signature.append(name);
        // Only variables, arguments and parameters show their type. A null type is skipped rather
        // than printed as "null".
        if ((kind == Symbol.KIND_VARIABLE || kind == Symbol.KIND_ARGUMENT || kind == Symbol.KIND_PARAMETER) && type != null) {
            signature.append(" ");
            signature.append(type);
        }
        // Depends only on the isArray flag, not on the kind, and a size set without setArray(true)
        // is never shown. A variable "cnt" of type "INTEGER" gives "cnt INTEGER[5]" for size 5, or
        // "cnt INTEGER[]" for size 0, with no space before the bracket.
        if (isArray()) {
            int size = getArraySize();
            if (size > 0)
                signature.append("[" + size + "]");
            else
                signature.append("[]");
        }
        return signature.toString();
    }

    /**
     * Returns the signature of a method, which is its name.
     *  
     * @return signature
     */
    private String getMethodSignature() {
        return name;
    }


    public SymbolTable getSymbolTable() {
        return st;
    }

    public void setSymbolTable(SymbolTable st) {
        this.st = st;
    }

    public int getSharedType() {
        return sharedType;
    }

    public void setSharedType(int sharedType) {
        this.sharedType = sharedType;
    }

    /**
     * Name, kind, type, positions and options stay readable afterwards. getChildSymbols then
     * returns null.
     */
    public void dispose() {
        // disengage from all references
        parent = null;
        childSymbols = null;
        containingBlock = null;
        containingNode = null;
        // SymbolTable.dispose clears the table's parent, map and containing node, and recursively
        // disposes its nested tables. The same table is linked from every other symbol added to
        // it, so those symbols see it emptied too.
        if (st != null)
            st.dispose();
        st = null;
    }

}
