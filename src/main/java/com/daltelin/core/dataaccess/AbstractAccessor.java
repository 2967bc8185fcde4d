package com.daltelin.core.dataaccess;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.util.Iterator;
import java.util.Map;

/**
 * AbstractAccessor provides a default implementation of code meant to be
 * common to all Accessor classes: it holds the database connection, the
 * schema, the schema map and the data type converter, and offers helpers
 * to build the field list and the FROM, WHERE and ORDER BY clauses of
 * SQL statements.
 */ 
public class AbstractAccessor {
	/**
	 * Stores the schema used by the database that contains the data
	 * accessed through this class.  
	 */
	private final String schema;
	/**
	 * Contains the mapping between all data sources and the application
	 * components that represent them.  
	 */
	private final SchemaMapContainer schemaMap;
	/**
	 * The IDatabaseConnector connected to the database that data
	 * is being read from or written to.  
	 */
	private final IDatabaseConnector connection;
	/**
	 * A converter that turns database internal data types (DECIMAL, INTEGER, 
	 * etc) and data read from the database into Java objects of the appropriate
	 * type.  
	 */
	private IDataTypeConverter converter = null;
	
	/**
	 * Constructor that builds the accessor with the supplied 
	 * connection.  
	 * @param connection The connection to use with this 
	 * accessor.
	 */
	protected AbstractAccessor(IDatabaseConnector connection) {
		// Constructors without a schema argument use "PUB".
		this.connection = connection;
		this.schemaMap = null;
		this.schema = "PUB";
	}
	
	/**
	 * Constructor that builds the accessor with the supplied 
	 * connection and schema map.  
	 * @param connection The connection to use with this 
	 * accessor.
	 * @param schemaMap The mapping between database table and
	 * field names and the fields that appear when viewing these
	 * rows as objects.
	 */
	protected AbstractAccessor(IDatabaseConnector connection, SchemaMapContainer schemaMap) {
		this.connection = connection;
		this.schemaMap = schemaMap;
		this.schema = "PUB";
	}
	
	/**
	 * Constructor that builds the accessor with the supplied 
	 * connection and schema.  
	 * @param connection The connection to use with this 
	 * accessor.
	 * @param schema Specifies the database schema used to access
	 * the data tables.
	 */
	protected AbstractAccessor(IDatabaseConnector connection, String schema) {
		this.connection = connection;
		this.schemaMap = null;
		this.schema = schema;
	}
	
	/**
	 * Constructor that builds the accessor with the supplied 
	 * connection, schema map, and schema.  
	 * @param connection The connection to use with this 
	 * accessor.
	 * @param schemaMap The mapping between database table and
	 * field names and the fields that appear when viewing these
	 * rows as objects.
	 * @param schema Specifies the database schema used to access
	 * the data tables.
	 */
	protected AbstractAccessor(IDatabaseConnector connection, SchemaMapContainer schemaMap, String schema) {
		this.connection = connection;
		this.schemaMap = schemaMap;
		this.schema = schema;
	}
	
	/**
	 * Constructor that builds the accessor with the supplied 
	 * connection and data type converter. 
	 * @param connection The connection to use with this 
	 * accessor.
	 * @param converter Specifies the converter used to transform
	 * data types between Java and the database.
	 */
	protected AbstractAccessor(IDatabaseConnector connection, IDataTypeConverter converter) {
		this.connection = connection;
		this.schemaMap = null;
		this.schema = "PUB";
		// converter is set only by constructors that take one. Otherwise it stays null until
		// setConverter is called.
		this.converter = converter;
	}
	
	/**
	 * Constructor that builds the accessor with the supplied 
	 * connection, schema map, and data type converter.  
	 * @param connection The connection to use with this 
	 * accessor.
	 * @param schemaMap The mapping between database table and
	 * field names and the fields that appear when viewing these
	 * rows as objects.
	 * @param converter Specifies the converter used to transform
	 * data types between Java and the database.
	 */
	protected AbstractAccessor(IDatabaseConnector connection, SchemaMapContainer schemaMap, IDataTypeConverter converter) {
		this.connection = connection;
		this.schemaMap = schemaMap;
		this.schema = "PUB";
		this.converter = converter;
	}
	
	/**
	 * Constructor that builds the accessor with the supplied 
	 * connection, data type converter, and schema.  
	 * @param connection The connection to use with this 
	 * accessor.
	 * @param converter Specifies the converter used to transform
	 * data types between Java and the database.
	 * @param schema Specifies the database schema used to access
	 * the data tables.
	 */
	protected AbstractAccessor(IDatabaseConnector connection, IDataTypeConverter converter, String schema) {
		this.connection = connection;
		this.schemaMap = null;
		this.schema = schema;
		this.converter = converter;
	}
	
	/**
	 * Constructor that builds the accessor with the supplied 
	 * connection, schema map, data type converter, and schema.  
	 * @param connection The connection to use with this 
	 * accessor.
	 * @param schemaMap The mapping between database table and
	 * field names and the fields that appear when viewing these
	 * rows as objects.
	 * @param converter Specifies the converter used to transform
	 * data types between Java and the database.
	 * @param schema Specifies the database schema used to access
	 * the data tables.
	 */
	protected AbstractAccessor(IDatabaseConnector connection, SchemaMapContainer schemaMap, IDataTypeConverter converter, String schema) {
		this.connection = connection;
		this.schemaMap = schemaMap;
		this.schema = schema;
		this.converter = converter;
	}

	/**
	 * Accessor for the connection used to access the 
	 * data tables of the accessed database.
	 * @return The member variable "connection".
	 * @see IDatabaseConnector
	 */
	public IDatabaseConnector getConnection() {
		return connection;
	}
	
	/**
	 * Accessor for the schema used to access
	 * the data tables of the accessed database.
	 * @return The member variable "schema".
	 */
	protected String getSchema() {
		return schema;
	}
	
	/**
	 * Accessor for the map of database table/field
	 * names to Columns.
	 * @return The member variable "schemaMap".
	 * @see SchemaMapContainer
	 */
	protected SchemaMapContainer getSchemaMap() {
		return schemaMap;
	}
	
	/**
	 * Accessor for the objects used to transform
	 * data types between Java and the database.
	 * @return The member variable "converter".
	 * @see IDataTypeConverter
	 */
	public IDataTypeConverter getConverter() {
		return converter;
	}
	
	/**
	 * Sets the object used to transform
	 * data types between Java and the database.
	 */
	public void setConverter(IDataTypeConverter converter) {
		this.converter = converter;
	}

	/**
	 * Generates a field list (table.field, table.field, ...) from the columns
	 * in the given array.
	 * 
	 * @param columns
	 *            the columns present in the container.
	 * @return the list of fields, or "*" if no columns were given.
	 */
	protected String generateFieldList(Column[] columns) {
		StringBuffer stmt = new StringBuffer();
		// A null or empty array selects all fields ("*").
		if (columns != null && columns.length > 0) {
			for (int i = 0; i < columns.length; i++) {
				if (i > 0)
					stmt.append(", ");
				stmt.append(columns[i].getQualifiedColumnName());
			}
		} else
			stmt.append("*");
		return stmt.toString();
	}

	/**
	 * Generates an ORDER BY clause (ORDER BY table.field ASC, table.field DESC) 
	 * from the columns present in the given array.
	 * 
	 * @param sortColumns The columns given to sort the dataset by.
	 * @return The complete ORDER BY clause or an empty string if no columns
	 * were given to sort the dataset by.
	 */
	protected String generateOrderByClause(Column[] sortColumns) {
		StringBuffer ordr = null;
		if (sortColumns != null && sortColumns.length > 0) {
			ordr = new StringBuffer("ORDER BY ");
			for (int i = 0; i < sortColumns.length; i++) {
				if (i > 0)
					ordr.append(", ");
				// Each entry is the qualified name, a space, then the column's sort modifier.
				ordr.append(sortColumns[i].getQualifiedColumnName() + " ");
				ordr.append(sortColumns[i].getSortOrderModifier());
			}
		} else {
			return "";
		}
		
		return ordr.toString();
	}
	
	/**
	 * Generates that table name section of the FROM clause for the data
	 * retrieval, qualifying each table with the schema.
	 * 
	 * @param tableList
	 *            List of tables to create FROM clause with.
	 * @return complete from clause, or an empty string if there are no tables.
	 */
	protected String generateFromClause(Map tableList) {
		// tableList must not be null. Only its keys, which are String table names, are used, in
		// the map's iteration order.
		Iterator iter = tableList.keySet().iterator();
		StringBuffer from = null;
		int count = 0;
		while (iter.hasNext()) {
			if (from == null)
				from = new StringBuffer("FROM ");
			if (count > 0)
				from.append(", ");
			// Each key gets the schema prefix, e.g. keys "Customer" and "Item" with schema PUB
			// give "FROM PUB.Customer, PUB.Item". Keys must therefore be unqualified.
			from.append(getSchema() + ".");
			from.append((String) iter.next());
			count++;
		}
		if (from == null)
			return "";
		return from.toString();
	}

	/**
	 * Generates the WHERE clause used to retrieve the specific object from the
	 * DB.
	 * 
	 * @param keyObject
	 *            The row that represents all the source database columns that make
	 *            up the key to a single object.
	 * @return the statement with the where clause appended and the column
	 *         values added as tokens.
	 */
	protected TokenizedStatement generateWhereClause(TokenizedStatement ts, Row keyObject) {
		// Sections and tokens are appended to ts itself, and the same object is returned.
		TokenizedStatement stmt = ts;
		try {
			if (keyObject != null) {
				Iterator iter = keyObject.columns();
				Column col;
				int count = 0;
				while (iter.hasNext()) {
					col = keyObject.getColumn((String) iter.next());
					// Skip object IDs that have not been set.
					if (col.getColumnValue() instanceof IObjectID) {
						IObjectID id = (IObjectID)col.getColumnValue();
						if (id == null || id.isSet() == false) {
							continue;
						}
					}
					if (count == 0)
						stmt.addStatementSection("WHERE ");
					if (count > 0)
						stmt.addStatementSection(" AND ");
					// Use the qualified name in the event that both the key
					// object and the object being retrieved have the same
					// column names.
					stmt.addStatementSection(col.getQualifiedColumnName() + " ");
					// NULL is matched with IS NULL and adds no token, so tokens stay aligned with
					// the "?" placeholders.
					if (col.getColumnValue() == null) {
						// a null value matches the row's NULL column
						stmt.addStatementSection("IS NULL");
						count++;
						continue;
					}
					// A String value containing "*" yields "LIKE ?", anything else "= ?". The
					// column value itself is bound as the token.
					stmt.addStatementSection(generateSQLOperator(col) + " ?");
					stmt.addToken(col.getColumnValue());
					count++;
				}
			}
		} catch (ColumnNotFoundDataException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
		}
		return stmt;
	}

	/**
	 * Generates the WHERE clause used to retrieve the specific object from the
	 * DB.
	 * 
	 * @param criteria
	 *            List of Criteria objects defining the where clause.
	 * @return the statement with the where clause appended; literal right
	 *         operands are inlined, other values are added as tokens.
	 */
	protected TokenizedStatement generateWhereClause(TokenizedStatement ts, Criteria[] criteria) {
		TokenizedStatement stmt = ts;
		if (criteria != null && criteria.length > 0) {
			Column lh;
			for (int i = 0; i < criteria.length; i++) {
				// 0 = no conjunction, 1 = AND, 2 = OR
				switch (criteria[i].getOuterConjunction()) {
				case 0:
					stmt.addStatementSection(" ");
					break;
				case 1:
					stmt.addStatementSection(" AND ");
					break;
				case 2:
					stmt.addStatementSection(" OR ");
					break;
				default:
				}
				// The outer conjunction is written before WHERE, so the first criterion is
				// expected to use 0. Values other than 0, 1 and 2 write nothing.
				if (i == 0)
					stmt.addStatementSection("WHERE ");
				stmt.addStatementSection(criteria[i].getOpenOuterParen());
				lh = criteria[i].getLeftOperand();
				// Order per criterion: outer conjunction, outer paren, inner conjunction, inner
				// paren, then the comparison. E.g. first criterion, conjunctions 0, outer "(",
				// left T.A, operator "=" gives " WHERE ( T.A = ?".
				switch (criteria[i].getConjunction()) {
				case 0:
					stmt.addStatementSection(" ");
					break;
				case 1:
					stmt.addStatementSection(" AND ");
					break;
				case 2:
					stmt.addStatementSection(" OR ");
					break;
				default:
				}
				stmt.addStatementSection(criteria[i].getOpenInnerParen());
				stmt.addStatementSection(lh.getQualifiedColumnName() + " "
						+ criteria[i].getOperator() + " ");
				// Right operand type 1 is inlined as a literal.
				if (criteria[i].getRightOperandType() == 1) {
					if (criteria[i].getRightOperand() instanceof Column) {
						stmt.addStatementSection(((Column) criteria[i]
								.getRightOperand()).getQualifiedColumnName());
					} else {
						stmt.addStatementSection(criteria[i]
								.getRightOperand().toString());
					}
				} else {
					// Every other operand becomes a placeholder; for a Column, its current value
					// is bound.
					if (criteria[i].getRightOperand() instanceof Column) {
						stmt.addStatementSection("?");
						stmt.addToken(((Column) criteria[i]
								.getRightOperand()).getColumnValue());
					} else {
						stmt.addStatementSection("?");
						stmt.addToken(criteria[i].getRightOperand());
					}
				}
				stmt.addStatementSection(criteria[i].getCloseInnerParen());
				stmt.addStatementSection(criteria[i].getCloseOuterParen());
			}
		}
		return stmt;
	}

	/**
	 * Generates the operator to use to compare the values in the given column
	 * 
	 * @param col
	 *            the column to compare.
	 * @return the SQL equivalent operator.
	 */
	protected String generateSQLOperator(Column col) {
		// Only String values are checked. Null and all other types always compare with "=".
		if (col.getColumnValue() instanceof String 
				&& ((String) col.getColumnValue()).indexOf("*") != -1) {
			return "LIKE";
		} else {
			return "=";
		}
	}

	/**
	 * Determines whether a particular column represents the unique identifier 
	 * for the source table.  
	 * @param row The data structure that the given column appears in.
	 * @param col The column to check.
	 * @return Whether the given column is unique to the table the
	 * row is based on.
	 * @see SchemaMapContainer
	 */
	public boolean isIDColumn(Row row, Column col) {
		String tableName = col.getTableName();

		// The column's own table name takes precedence over the row's.
		if (tableName == null)
			tableName = row.getTableName();
		// "Row.RESULTSET" marks rows built from a result set, which have no source table.
		if (tableName.equals("Row.RESULTSET"))
			tableName = null;

		// In the event we're coming from a ResultSet, we cannot
		// say anything about what is the ID field, so say nothing.
		if (tableName == null)
			return false;
		
		// The schema map is tried first. A SchemaMapDataException falls through to the naming
		// convention below.
		if (getSchemaMap() != null) {
			try {
				ColumnMap cm = getSchemaMap().getColumnMapByDataSource(
						getSchema(), tableName, col.getColumnName());
				return cm.isTableID();
			} catch (SchemaMapDataException e) {
				// Fall back to the naming convention: table name + _ID
			}
		}

		// Convention: drop the part before the first "_" and append "_ID". E.g. "XX_ORDER_LINE"
		// expects "ORDER_LINE_ID", compared case-insensitively. Names without "_", or ending in
		// one like "ABC_", give false.
		String[] nameParts = tableName.split("_");
		if (nameParts.length < 2)
			return false;

		String idPrefix = tableName
				.substring(nameParts[0].length() + 1)
				+ "_ID";
		return col.getColumnName().equalsIgnoreCase(idPrefix);
	}

	/**
	 * Keeps the text after the last dot, e.g. "PUB.Customer" gives "Customer". Null and the
	 * result-set marker are returned as is.
	 */
	protected String stripSchema(String tableName) {
		if (tableName == null || tableName.equalsIgnoreCase("Row.RESULTSET"))
			return tableName;

		String[] tableComponents = tableName.split("\\.");
		// A name made only of dots splits to an empty array and is returned unchanged.
		if (tableComponents.length > 0)
			return tableComponents[tableComponents.length - 1];

		return tableName;
	}
}
