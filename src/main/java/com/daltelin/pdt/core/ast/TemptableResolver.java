/*
 * Resolves a list of temp-table declarations one by one, in list order. Each table is registered
 * under its lower-cased name only after it is resolved, so a LIKE reference can reach only tables
 * earlier in the list. Names that match no registered temp-table are looked up in the database
 * context of the AST context.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.core.runtime.IDatabaseTable;
import com.daltelin.pdt.core.ast.model.IASTContext;
import com.daltelin.pdt.core.ast.model.IDatabaseContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class TemptableResolver {
    private final IDatabaseContext dbcontext;
    private final List<TemptableDeclaration> ttables;
    private final Map<String, TemptableDeclaration> tableMap = new HashMap<String, TemptableDeclaration>();

    public TemptableResolver(IASTContext astContext, List<TemptableDeclaration> ttables)
    {
        // With no AST context there is no database context, and getMatchingDBTable then returns
        // null for every name.
        dbcontext = (astContext == null) ? null : astContext.getDatabaseContext();
        this.ttables = ttables;
    }

    public void resolve() {
        for(final TemptableDeclaration ttable : ttables)
        {
            // Resolving before registering means a table naming itself in LIKE finds no temp-table
            // and falls back to the database.
            ttable.resolve(this);
            String tableName = ttable.getName();
            if (tableName != null) {
                // When two tables share a name ignoring case, the later one replaces the earlier
                // in the map.
                tableMap.put(tableName.toLowerCase(), ttable);
            }            
        }
    }

    public IDatabaseTable getMatchingDBTable(String name) {
        if ((name == null) || (dbcontext == null)) { 
            return null;
        }  
        // The search results are filtered below by an exact case-insensitive match. For example,
        // "db1.customer" matches table customer in database db1, and "customer" matches the table
        // by its plain name.
        Iterator iterator = dbcontext.searchDatawordTables(null, name).iterator();
        IDatabaseTable dbTable;
        do {
            if (!iterator.hasNext()) {
                break;
            }
            dbTable = (IDatabaseTable) iterator.next();
            // match either the plain table name or the database-qualified name
            if (name.equalsIgnoreCase(dbTable.getTable()) || name
                    .equalsIgnoreCase((new StringBuilder(String.valueOf(dbTable.getDatabase()))).append(".").append(dbTable.getTable()).toString()))
            {
                return dbTable;
            }            
        } 
        while (true);
        // Returns null when no table returned by the search matches the name.
        return null;
    }

    public TemptableDeclaration getResolvedTable(String name) {
        if (name == null) {
            return null;
        }  
        return tableMap.get(name.toLowerCase());
    }
    
}
