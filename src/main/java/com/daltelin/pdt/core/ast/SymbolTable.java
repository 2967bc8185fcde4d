package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.visitor.SymbolCollector;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A tree of scopes, each spanning its containing node's source range. Symbols are keyed by their
 * exact name, but no two names in one table differ only by case.
 */
public class SymbolTable {

    /** Name of table */
    private String name = "Root";

    /** Start position of the containing node */
    private int startPosition = -1;

    /** End position of the containing node */
    private int endPosition = -1;

    /** Holds a reference of the parent entity */
    private SymbolTable parent = null;

    /** List of table children, which are contained within parent table */
    private Vector nestedTables = null; // contains SymbolTables

    /** holds symbol objects for this SymbolTable. */
    private Map symbols = new Hashtable(3);

    private IASTNode containingNode = null;

    private String containingType = null;

    /**
     * Creates a nested table and registers it with the parent, which must not be null. Symbols are
     * not collected here. End is start plus length: start 100, length 50 gives end 150.
     */
    public SymbolTable(SymbolTable parent, IASTNode node) {
        if (node != null) {
            this.startPosition = node.getStartPosition();
            this.endPosition = node.getStartPosition() + node.getLength();
            this.name = node.getText();
            this.containingNode = node;
            this.parent = parent;
            parent.addSymbolTable(this);
        } else {
            throw new InvalidParameterException();
        }
    }

    /**
     * Creates a root table and fills it by running a SymbolCollector over the node. The fields
     * must be set before collecting because the visitor is given this table.
     */
    public SymbolTable(IASTNode node) {
        if (node != null) {
            this.startPosition = node.getStartPosition();
            this.endPosition = node.getStartPosition() + node.getLength();
            this.name = node.getText();
            this.containingNode = node;
            collectSymbols(node);
        } else {
            throw new InvalidParameterException();
        }
    }

    /**
     * The argument is ignored; the stored containing node is visited, so it must be set first.
     */
    private void collectSymbols(IASTNode node) {
        getContainingNode().accept(new SymbolCollector(this));
    }

    /**
     * Sets the parent entity reference
     * 
     * @param parent The parent to set.
     */
    public void setParent(SymbolTable parent) {
        this.parent = parent;
    }

    /**
     * Returns the parent entity reference
     * 
     * @return Returns the parent.
     */
    public SymbolTable getParent() {
        return parent;
    }

    /**
     * Returns all nested symbol tables of the current table.
     * 
     * @return Returns a vector of the nested SymbolTables, or null if there
     *         are none
     */
    public Vector getNestedTables() {
        return this.nestedTables;
    }

    /**
     * Inserts a new symbol table, which is nested within this table
     * 
     * @param symbolTable The nested symbol table
     */
    public void addSymbolTable(SymbolTable symbolTable) {
        if (this.nestedTables == null) {
            this.nestedTables = new Vector(3);
        }
        this.nestedTables.add(symbolTable);
    }

    /**
     * Add symbol to the symbol table, prevent duplicate entries. The symbol
     * is stored under its name.
     * 
     * @param symbol The symbol to be added
     */
    public void addSymbol(Symbol symbol) {

        // Duplicates are detected ignoring case, so after adding "Foo" a later "FOO" is dropped
        // silently and the first stays. Only an inserted symbol gets its table reference set.
        if (symbol != null && symbol.getName() != null && !contains(symbol, false)) {
            symbols.put(symbol.getName(), symbol);
            symbol.setSymbolTable(this);
        }
    }

    /**
     * Searches this table only, not nested tables.
     */
    public List getSymbols(int pKind) {
        List list = new ArrayList(5);

        Iterator iter = symbols.values().iterator();
        while (iter.hasNext()) {
            Symbol tSymbol = (Symbol)iter.next();
            if(tSymbol.getKind() == pKind)
                list.add(tSymbol);
                
        }                        
        return list;
    }

    /**
     * Return all symbols for a symbol table
     * 
     * @return all symbols
     */
    public List getSymbols() {
        return new ArrayList(symbols.values());
    }

    /**
     * Return all symbols of the symbol hierarchy from current symbol table
     * 
     * @return all symbols
     */
    public List getAllSymbols() {

        ArrayList tempsymbols = new ArrayList();

        // -1 is the sentinel for all kinds; no kind constant uses it.
        collectAllSymbolsOfKind(tempsymbols, -1);

        return tempsymbols;

    }

    /**
     * Return the symbols of the given kind in the symbol hierarchy from
     * current symbol table
     * 
     * @param symbolKind The kind of symbol to collect
     * @return All symbols of the given kind
     */
    public Collection getAllSymbols(int symbolKind) {

        ArrayList tempsymbols = new ArrayList();

        collectAllSymbolsOfKind(tempsymbols, symbolKind);

        return tempsymbols;

    }

    /**
     * Find a symbol in current table
     * 
     * @param name
     * @return the symbol if found
     */
    public Symbol findSymbol(String name) {

        return findSymbol(name, false);

    }

    /**
     * Find a symbol in current table
     * 
     * @param name the name of the symbol to find
     * @param caseSensitive flag
     * @return the symbol if found
     */
    public Symbol findSymbol(String name, boolean caseSensitive) {

        Symbol retSymbol = null;

        // Because addSymbol keeps names unique ignoring case, the exact key test and the
        // case-insensitive fetch find the same symbol. Otherwise nested tables are searched depth
        // first and the first hit wins.
        if (contains(name, caseSensitive)) {
            retSymbol = getSymbol(name);
            return retSymbol;
        }

        if (nestedTables == null)
            return null;

        Iterator iter = nestedTables.iterator();
        while (iter.hasNext()) {
            SymbolTable child = (SymbolTable)iter.next();
            retSymbol = child.findSymbol(name, caseSensitive);
            if (retSymbol != null) {
                return retSymbol;
            }
        }
        return null;

    }

    /**
     * Find the symbol, including the SymbolTable hierarchy.
     * 
     * @param node the node to search after
     * @return the symbol if found otherwise null
     */
    public Symbol findSymbol(IASTNode node) {

        return findSymbol(node, false);

    }

    /**
     * Find the symbol, including the SymbolTable hierarchy.
     * 
     * @param node The node to search after
     * @param caseSensitive If true go for an exact find
     * @return The Symbol or null
     */
    public Symbol findSymbol(IASTNode node, boolean caseSensitive) {

        if (node == null) {
            return null;
        }
        // Only the innermost table covering the node's range is searched; enclosing tables are
        // not. A node outside this table or in an include file yields null.
        SymbolTable st = findSymbolTable(this, node.getStartPosition(), node
                .getLength());

        if (st != null) {
            Iterator iter = st.getSymbols().iterator();

            while (iter.hasNext()) {
                Symbol tsymbol = (Symbol)iter.next();

                if (!caseSensitive) {
                    if (tsymbol.getName().equalsIgnoreCase(node.getText())) {
                        return tsymbol;
                    }

                } else {
                    if (tsymbol.getName().equals(node.getText())) {
                        return tsymbol;
                    }
                }
            }

            return null;

        }
        return null;
    }

    /**
     * Find the symbol table that holds the reference within a symbol table
     * hierarchy.
     * 
     * @param st the symbol table to start from
     * @param startPos the position to find
     * @param length the length of the selection
     * @return the SymbolTable if found
     */
    public SymbolTable findSymbolTable(SymbolTable st, int startPos, int length) {

        // Works from the given table, not necessarily this one. Child ranges are assumed not to
        // overlap; the first child covering the range is followed and the deepest match is
        // returned.
        if (!st.contains(startPos, length)) {
            return null;
        }

        List childTables = st.getNestedTables();

        if (childTables == null) {
            return st;
        }

        boolean foundTable = false;

        Iterator iter = childTables.iterator();
        while ((iter.hasNext()) && (!foundTable)) {
            SymbolTable childTable = (SymbolTable)iter.next();

            if (childTable.contains(startPos, length)) {
                st = findSymbolTable(childTable, startPos, length);
                foundTable = true;
            }
        }
        return st;

    }

    /**
     * Remove a symbol within the symbol table hierarchy.
     * 
     * @param symbol
     */
    public boolean removeSymbol(Symbol symbol) {

        // values().contains matches by identity, so a different symbol with the same name is not
        // removed. Removal happens only in the first table found holding it.
        if ((symbols != null) && (symbols.values().contains(symbol))) {
            symbols.remove(symbol.getName());
            return true;
        } else if (nestedTables != null) {
            Iterator iter = nestedTables.iterator();
            while (iter.hasNext()) {
                SymbolTable item = (SymbolTable)iter.next();
                if (item.removeSymbol(symbol)) {
                    return true;
                }
            }
        } else
            return false;
        return false;

    }

    /**
     * Remove all symbols for the current symbol table.
     */
    public void removeAllSymbols() {

        // Nested tables are kept; only their symbols are cleared.
        if (symbols != null) {
            symbols.clear();
        }
        if (nestedTables != null) {
            Iterator iter = nestedTables.iterator();
            while (iter.hasNext()) {
                SymbolTable item = (SymbolTable)iter.next();
                item.removeAllSymbols();
            }
        } else
            return;

    }

    /**
     * 
     * @param symbol
     * @param caseSensitive
     * @return
     */
    public boolean contains(Symbol symbol, boolean caseSensitive) {

        if (symbol != null) {
            if (caseSensitive) {
                return contains(symbol);
            } else {

                return contains(symbol.getName(), caseSensitive);
            }
        }
        return false;

    }

    public boolean contains(String symbolName, boolean caseSensitive) {

        if (caseSensitive) {

            return contains(symbolName);
        } else {

            if (getSymbol(symbolName) != null) {
                return true;
            } else
                return false;

        }

    }

    /**
     * A linear scan ignoring case despite the exact-name keys; a null name matches nothing and
     * returns null.
     */
    public Symbol getSymbol(String symbolName) {

        Iterator iter = symbols.values().iterator();

        while (iter.hasNext()) {
            Symbol tsymbol = (Symbol)iter.next();
            if (tsymbol.getName().equalsIgnoreCase(symbolName)) {
                return tsymbol;
            }
        }
        return null;

    }

    /**
     * Does this symbol table contain the specified symbol?
     * 
     * @param symbol The symbol to search for.
     * @return true if the symbol table contains the symbol otherwise false.
     */
    public boolean contains(Symbol symbol) {

        if (symbol != null) {
            String name = symbol.getName();

            if (name != null) {
                return contains(name);
            }
        }
        return false;

    }

    /**
     * Does this symbol table contain the specified symbol?
     * 
     * @param symbolName The name of the symbol to search for.
     * @return true if the symbol table contains the symbol otherwise false.
     */
    public boolean contains(String symbolName) {

        // Exact, case-sensitive key test; a null name makes Hashtable throw a
        // NullPointerException.
        return symbols.containsKey(symbolName);

    }

    /**
     * Check if the given range lies within the containing node
     */
    public boolean contains(int start, int pLength) {

        // symbol table from include file - report false
        if (containingNode != null && containingNode.getIncludeToken() != null) {
            return false;
        }

        // Both ends are inclusive: start 100 and end 150 accept contains(150, 0) but reject
        // contains(150, 1).
        if (start < startPosition || start + pLength > endPosition) {
            return false;
        }

        return true;

    }

    /**
     * Returns the symbols with the given name visible at the location,
     * falling back to the parent table if none are found.
     */
    public List getVisibleSymbols(String name, int location) {

        // Null when the location lies outside this table's range.
        List syms = getVisibleSymbolsAt(location);
        
        Iterator iter = null;

        if (syms != null) {
            iter = syms.iterator();
            while (iter.hasNext()) {
                Symbol symbol = (Symbol)iter.next();
                // The name filter ignores case.
                if (!symbol.getName().equalsIgnoreCase(name)) {
                    iter.remove();
                }
            }
        }

        // Falls back to the parent unless it is the "COMPILATION__UNIT" table. The result may be
        // null when nothing is found and there is no parent.
        if ((syms == null || syms.size() == 0) && parent != null && !parent.name.equals("COMPILATION__UNIT")) {
            syms = parent.getVisibleSymbols(name, location);
        }

        return syms;
    }

    /**
     * Returns all symbols visible at the location, or null if the location
     * is outside this table.
     */
    public List getVisibleSymbolsAt(int location) {

        // Both bounds are inclusive, so the position right after the node still counts.
        if (location < this.startPosition)
            return null;
        if (location > this.endPosition)
            return null;

        return getVisibleSymbolsAt(location, new ArrayList());
    }

    /**
     * @return the containingNode
     */
    public IASTNode getContainingNode() {
        return containingNode;
    }

    private List getVisibleSymbolsAt(int location, List symbs) {

        if (symbols != null) {
            Iterator iter = symbols.values().iterator();
            while (iter.hasNext()) {
                Symbol symbol = (Symbol)iter.next();
                // A symbol's scope is its containing block if set, otherwise the whole node of
                // this table.
                IASTNode node = symbol.getContainingBlock();
                if (node == null) {
                    node = containingNode;
                }
                int startPos = node.getStartPosition();
                int endPos = startPos + node.getLength();
                // Inclusive end: a block at 40 with length 10 makes the symbol visible from 40 to
                // 50.
                if (startPos <= location && endPos >= location) {
                    symbs.add(symbol);
                }
            }
        }

        if (nestedTables != null) {
            Iterator iter = nestedTables.iterator();
            while (iter.hasNext()) {
                SymbolTable childTable = (SymbolTable)iter.next();
                // Only children covering the location are entered; include-file tables never are.
                if (childTable.contains(location, 0)) {
                    childTable.getVisibleSymbolsAt(location, symbs);
                }
            }
            return symbs;
        } else
            return symbs;

    }

    private void collectAllSymbolsOfKind(ArrayList tempsymbols, int kind) {

        if (symbols != null) {
            Iterator iter = symbols.values().iterator();
            while (iter.hasNext()) {
                Symbol symbol = (Symbol)iter.next();
                if (kind != -1) {
                    if (kind == symbol.getKind()) {
                        tempsymbols.add(symbol);
                    }
                } else {
                    tempsymbols.add(symbol);
                }
            }
        }

        if (nestedTables != null) {
            Iterator iter = nestedTables.iterator();
            while (iter.hasNext()) {
                SymbolTable childTable = (SymbolTable)iter.next();
                childTable.collectAllSymbolsOfKind(tempsymbols, kind);
            }
        } else
            return;

    }

    /**
     * @param containingType
     */
    public void setContainingType(String containingType) {
        this.containingType = containingType;

    }

    /**
     * @return the containingType
     */
    public String getContainingType() {
        return containingType;
    }

    /**
     * Recursive over nested tables but does not dispose their symbols, so there is no loop back
     * through Symbol.dispose. Afterwards addSymbol, getSymbols and getSymbol throw a
     * NullPointerException.
     */
    public void dispose() {
        parent = null;
        if (nestedTables != null) {
            for (int i=0; i<nestedTables.size(); i++) {
                if (nestedTables.get(i) instanceof SymbolTable)
                    ((SymbolTable)nestedTables.get(i)).dispose();
            }
        }
        nestedTables = null;
        symbols = null;
        containingNode = null;
        containingType = null;
    }

}
