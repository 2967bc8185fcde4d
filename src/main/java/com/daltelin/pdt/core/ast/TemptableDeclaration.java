/*
 * Models a temp-table declaration in the syntax tree and reads its name, columns, indexes, LIKE
 * source and namespace values by scanning its direct children by node type. Columns and indexes
 * are built lazily on first access. createColumns and createIndexes fill the declared lists and a
 * separate "resolved" copy of each, and publish them under a shared lock. resolve, driven by
 * TemptableResolver, then copies types from LIKE fields. It also swaps in resolved lists that add
 * the columns and indexes of a LIKE table, which is either an earlier temp-table or a database
 * table found through the resolver. Before resolve runs, the resolved lists match the declared
 * ones.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.core.runtime.IDatabaseField;
import com.daltelin.core.runtime.IDatabaseIndex;
import com.daltelin.core.runtime.IDatabaseTable;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IField;
import com.daltelin.pdt.core.ast.model.IIndex;
import com.daltelin.pdt.core.ast.model.ITable;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemptableDeclaration extends AbstractDeclarationStatement implements ITable
{
    private static final long serialVersionUID = 1l;

    public static final String EMPTY_STRING = ""; //$NON-NLS-1$
    /**
     * Guards publication of the lazily built column and index collections, so that when two
     * threads build them at once only the first result is stored.
     */
    private Object lock = new Object();

    /**
     * Keys are lower-cased names, so getColumn is case-insensitive; two columns named "Qty" and
     * "qty" both stay in columnList, but only the later one stays in this map.
     */
    private Map<String, IField> columns = null;
    private List<IField> columnList = null;
    private List<IIndex> indexList = null;
    /**
     * Starts as a copy of columnList; resolveTable replaces it with the declared columns followed
     * by those of the LIKE table.
     */
    private List<IField> resolvedColumns = null;
    private List<IIndex> resolvedIndexes = null;
    private volatile List<String> useIndexes = null;
    /**
     * Cached after the first successful lookup; if no identifier child exists it stays null and
     * the scan is repeated on every call.
     */
    private String tableName = null;

    @Override
    public void accept(ASTVisitor visitor)
    {
        // Skips the node entirely once the visitor is done; a false preVisit also skips visit,
        // children and postVisit, while postVisit still runs when a child visit sets done.
        if (!visitor.done)
        {
            if (!visitor.preVisit(this))
            {
                return;
            }

            boolean visitChildren = visitor.visit(this);

            if (!visitor.done && visitChildren)
            {
                acceptChildren(visitor, this);
            }

            visitor.postVisit(this);
        }
    }

    @Override
    public String getTableName()
    {
        if (tableName == null)
        {
            // find the first child holding the table identifier
            IASTNode table;
            // The loop has an empty body and only advances table to the first matching child, or
            // to null when none matches.
            for (table = this.getFirstChild1(); table != null
                    && table.getType() != 140; table = table.getNextSibling1());

            if (table == null)
            {
                tableName = null;
            }
            else
            {
                // The name is the text of the identifier node's first child, not of the identifier
                // node itself.
                table = table.getFirstChild1();
                tableName = table.getText();
            }
        }
        return tableName;
    }

    /* (non-Javadoc)
     * @see com.daltelin.pdt.core.ast.model.ITable#getColumn(java.lang.String)
     */
    @Override
    public IField getColumn(String colName)
    {
        if (colName == null)
        {
            return null;
        }
        if (columns == null)
        {
            createColumns();
        }
        // The key is lower-cased to match the keys stored by createColumns, so "CustNum" and
        // "custnum" return the same field.
        return columns.get(colName.toLowerCase());
    }

    @Override
    public boolean isReferenceOnly()
    {
        // The table counts as reference-only as soon as getChild finds a node of this type; no
        // other condition is checked.
        IASTNode reflike = getChild(543);

        if (reflike != null)
        {
            return true;
        }

        return false;
    }

    /* (non-Javadoc)
     * @see com.daltelin.pdt.core.ast.model.ITable#getColumns()
     */
    @Override
    public List<IField> getColumns()
    {
        if (columnList == null)
        {
            createColumns();
        }

        // Callers get a read-only view, so they cannot change the cached list that getColumn and
        // resolve rely on.
        return Collections.unmodifiableList(columnList);
    }

    public List<IField> getResolvedColumns()
    {
        // Before resolve has run this returns the declared columns; afterwards it also holds the
        // LIKE table's columns, appended after the declared ones.
        if (resolvedColumns == null)
        {
            createColumns();
        }

        return Collections.unmodifiableList(resolvedColumns);
    }

    /* (non-Javadoc)
     * @see com.daltelin.pdt.core.ast.model.ITable#getIndexes()
     */
    @Override
    public List<IIndex> getIndexes()
    {
        if (indexList == null)
        {
            createIndexes();
        }

        return Collections.unmodifiableList(indexList);
    }

    public List<IIndex> getResolvedIndexes()
    {
        if (resolvedIndexes == null)
        {
            createIndexes();
        }

        return Collections.unmodifiableList(resolvedIndexes);
    }

    public List<String> getUseIndexes()
    {
        // Built once from the direct children of the use-index node type and stored in a volatile
        // field only after it is complete; a thread that sees null builds its own list.
        if (useIndexes == null)
        {
            List<String> newIndexList = new ArrayList<String>();
            IASTNode child = getFirstChild1();
            while (child != null)
            {
                if (child.getType() == 554)
                {
                    newIndexList.add(child.getName());
                }
                child = child.getNextSibling1();
            }
            this.useIndexes = newIndexList;
        }
        return Collections.unmodifiableList(useIndexes);
    }
    
    @Override
    public String toString()
    {
        // Returns null when the declaration has no table identifier child.
        return getTableName();
    }


    @Override
    public int getDeclarationType()
    {
        return 333;
    }
    
	@Override
	public String getBeforeTable() {
		String beforeTabname = null;
		IASTNode before_table  = getChild(1154);
		if(before_table != null) {
			before_table.getNumberOfChildren();
			// The before-table name is held by the sibling that follows the marker child, in the
			// text of that sibling's first child; null when either node is missing.
			IASTNode beforeTabnameAST = before_table.getNextSibling1();
			if(beforeTabnameAST != null) {
				IASTNode beforeTabNameIdfr = beforeTabnameAST.getFirstChild1();
				beforeTabname = beforeTabNameIdfr.getText();
			}
		}
		return beforeTabname;		
	}

    public String getLikeTable()
    {
        String likeTable = null;
        
        IASTNode likeTableNode = getChild(179);
        // A LIKE table name is returned only when the child is a TableName node; for anything else
        // the result is null, and resolveTable then adds nothing.
        if (likeTableNode instanceof TableName)
            likeTable = ((SchemaReference)likeTableNode).getName();

        return likeTable;
    }
    
    @Override
    public String getDescription()
    {
        return null;
    }

    @Override
    public boolean isHidden()
    {
        return false;
    }

    @Override
    public String getNameSpaceURI()
    {
        IASTNode uri = getChildFirstLevel(335);
        if (uri != null)
        {
            // The URI is the text of the node that follows the marker child; null when the marker
            // or its following node is absent. getNameSpacePrefix reads its value the same way.
            IASTNode value = uri.getNextSibling1();
            if (value != null)
            {
                return value.getText();
            }
        }
        return null;
    }

    @Override
    public String getNameSpacePrefix()
    {
        IASTNode prefix = getChildFirstLevel(336);
        if (prefix != null)
        {
            IASTNode value = prefix.getNextSibling1();
            if (value != null)
            {
                return value.getText();
            }
        }
        return null;
    }
 
    /**
     * Scans the direct children, collects those of the column node type as IField, and builds the
     * map and list in local variables. It stores them only if columns is still null, so the map,
     * the list and the resolved copy are always set together.
     */
    private void createColumns()
    {
        Map<String, IField> newColumns = new HashMap<String, IField>();
        List<IField> newColumnList = new ArrayList<IField>();
        IASTNode child = getFirstChild1();
        while (child != null)
        {
            if (child.getType() == 128)
            {
                newColumns.put(child.getName().toLowerCase(), (IField)child);
                newColumnList.add((IField)child);
            }
            
            child = child.getNextSibling1();
        }
        
        synchronized (this.lock)
        {
            if (columns == null)
            {
                columns = newColumns;
                columnList = newColumnList;
                // A separate list, so later changes to the resolved columns never touch the
                // declared columnList.
                resolvedColumns = new ArrayList<IField>(columnList);
            }
        }
    }

    /**
     * Works like createColumns for children of the index node type; each one must be an
     * IndexDeclaration for the cast to succeed.
     */
    private void createIndexes()
    {
        List<IIndex> newIndexList = new ArrayList<IIndex>();
        IASTNode child = getFirstChild1();
        while (child != null)
        {
            if (child.getType() == 144)
            {
                IndexDeclaration idx = (IndexDeclaration)child;
                newIndexList.add(idx);
            }
            
            child = child.getNextSibling1();
        }

        synchronized (this.lock)
        {
            if (indexList == null)
            {
                indexList = newIndexList;
                resolvedIndexes = new ArrayList<IIndex>(indexList);
            }
        }
    }
    
    /**
     * Fields are resolved before the table, so LIKE fields get their types from the declared
     * columns; the resolver only finds temp-tables it registered before this call.
     */
    public void resolve(TemptableResolver resolver)
    {
        resolveFields(resolver);
        resolveTable(resolver);
    }

    private void resolveFields(TemptableResolver resolver)
    {
    	// Only FieldDeclaration columns with a LIKE name are resolved; other columns are skipped
    	// and are not added to fieldMap.
    	List<IField> declaredFields = getColumns();
    	Map<String, FieldDeclaration> fieldMap = new HashMap<String, FieldDeclaration>();
        for (IField field : declaredFields)
        {
        	if (field instanceof FieldDeclaration)
        	{
        		FieldDeclaration fieldDeclaration = (FieldDeclaration)field;
        		
    	        String likeFieldName = fieldDeclaration.getLike();
    	        if (likeFieldName != null)
    	        {
    		        if (likeFieldName.contains("."))
    		        {
    			        // The split happens at the last dot: "db1.customer.name" gives table
    			        // "db1.customer" and field "name".
    			        int lastDot = likeFieldName.lastIndexOf('.');
    			        String tableName = likeFieldName.substring(0, lastDot);
    			        String fieldName = likeFieldName.substring(lastDot+1);
    			        // A resolved temp-table takes priority, and the database is searched only
    			        // when no temp-table of that name is registered.
    			        TemptableDeclaration likeTable = resolver.getResolvedTable(tableName);
    			        if (likeTable != null)
    			        {
    			        	IField matchingField = null;
    				        // Searches the LIKE table's resolved columns, so fields it inherited
    				        // through its own LIKE clause are found too; the first
    				        // case-insensitive name match wins.
    				        for (IField likeTableField : likeTable.getResolvedColumns())
    				        {
    				        	if (fieldName.equalsIgnoreCase(likeTableField.getName()))
    				        	{
    				        		matchingField = likeTableField;
    				        		break;
    				        	}
    				        }
    	        			if (matchingField != null)
				        	{
                                // Type and extent are copied only from a FieldDeclaration or a
                                // DatabaseColumn; any other kind of IField leaves this field
                                // unresolved.
                                if (matchingField instanceof FieldDeclaration)
                                {
    	        			        FieldDeclaration matchingFieldDeclaration = (FieldDeclaration)matchingField;
    	        			        
    	        			        fieldDeclaration.setResolvedTypeName(matchingFieldDeclaration.getResolvedTypeName());
    	        			        fieldDeclaration.setResolvedExtent(matchingFieldDeclaration.getResolvedExtent());
                                }
                                else if (matchingField instanceof DatabaseColumn)
                                {
                                    DatabaseColumn matchingDbColum = (DatabaseColumn)matchingField;
                                    
                                    fieldDeclaration.setResolvedTypeName(matchingDbColum.getDataTypeName());
                                    fieldDeclaration.setResolvedExtent(matchingField.getExtent());
                                }
				        	}
    			        }
    			        else
    			        {
    			        	IDatabaseTable dbTable = resolver.getMatchingDBTable(tableName);
    			        	if (dbTable != null)
    			        	{
                                IDatabaseField matchingDBField = null;
                                for (IDatabaseField dbField : dbTable.getFields())
                                {
                                    if (fieldName.equalsIgnoreCase(dbField.getField()))
                                    {
                                        matchingDBField = dbField;
                                        break;
                                    }
                                }
                                if (matchingDBField != null)
                                {
                                    // For a database field, the type name comes from its data
                                    // type's getABLName(true) and the extent from the field
                                    // itself.
                                    fieldDeclaration.setResolvedTypeName(matchingDBField.getDataType().getABLName(true));
                                    fieldDeclaration.setResolvedExtent(matchingDBField.getExtent());
                                }
    			        	}
    			        }
    		        }
    		        else
    		        {
    			        // An undotted name refers to a field of this same table that was processed
    			        // earlier. fieldMap holds only earlier fields and is keyed by exact name,
    			        // so "custNum" does not find a field declared as "CustNum".
    			        FieldDeclaration likeField = fieldMap.get(likeFieldName);
    			        if (likeField != null)
			        	{
			        		fieldDeclaration.setResolvedTypeName(likeField.getResolvedTypeName());
                            fieldDeclaration.setResolvedExtent(likeField.getResolvedExtent());
			        	}
    		        }
    	        }
    	        

    	        // The field is registered after its own LIKE name is handled, so later fields in
    	        // the declaration can refer to it.
    	        fieldMap.put(field.getName(), fieldDeclaration);
        	}
        }
    }
    
    private void resolveTable(TemptableResolver resolver)
    {
        // Both resolved lists must exist before they are copied below.
        if (resolvedColumns == null)
        {
            createColumns();
        }
        
        if (resolvedIndexes == null)
        {
            createIndexes();
        }
        
        String likeTableName = getLikeTable();
        if (likeTableName == null)
        {
            // With no LIKE table the resolved lists stay equal to the declared columns and
            // indexes.
            return;
        }

        // New lists are built from the current resolved lists and swapped in at the end, rather
        // than the existing lists being changed in place.
        List<IField> newResolvedColumns = new ArrayList<IField>(resolvedColumns);
        List<IIndex> newResolvedIndexes = new ArrayList<IIndex>(resolvedIndexes);

        TemptableDeclaration likeTable = resolver.getResolvedTable(likeTableName);
        if (likeTable != null)
        {
            for (IField field : likeTable.getResolvedColumns())
            {
                newResolvedColumns.add(field);
            }
            for (IIndex index : likeTable.getResolvedIndexes())
            {
                newResolvedIndexes.add(index);
            }
        }
        else
        {
            IDatabaseTable dbTable = resolver.getMatchingDBTable(likeTableName);
            if (dbTable != null)
            {
                List<IDatabaseField> fields = dbTable.getFields();
                List<IDatabaseIndex> indexes = dbTable.getIndexes();
                for (IDatabaseField field : fields)
                {
                    // Each database field and index is wrapped with this declaration as its owner,
                    // so the wrappers belong to this temp-table.
                    newResolvedColumns.add(new DatabaseColumn(field, this));
                }
                for (IDatabaseIndex index : indexes)
                {
                    newResolvedIndexes.add(new DatabaseIndex(index, this));
                }
            }
        }
        
        resolvedColumns = newResolvedColumns;
        resolvedIndexes = newResolvedIndexes;
    }
}
