/*
 * Parses a schema-map XML stream into a DOM document in the constructor, then walks every
 * schema-map element to build SchemaMap objects holding RowMaps for table elements and ColumnMaps
 * for column elements. The SchemaMaps are stored under upper-cased schema names. Lookups then
 * resolve either by data source (schema, table, column) or by entity (map-to name). Overloads
 * without a schema argument fall back to the PUB schema.
 */
package com.daltelin.core.dataaccess;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SchemaMapContainer {
	//constants
		//xml tags
		public static final String SCHEMA_MAP_TAG = "schema-map";
		/**
		 * Only the schema, table and column element names steer the tree walk, and SCHEMA_NAME is
		 * read as an attribute of schema elements.
		 */
		public static final String NEW_SCHEMA_TAG = "schema";
		public static final String SCHEMA_NAME = "name";	
		public static final String NEW_TABLE_TAG = "table";
		public static final String TABLE_NAME = "name";
		public static final String TABLE_NAME_MAPTO = "map-to";
		public static final String NEW_COLUMN_TAG = "column";
		public static final String COLUMN_NAME = "name";
		public static final String COLUMN_NAME_MAPTO = "map-to";
		public static final String JDBC_TYPE = "jdbc-type";
		public static final String JAVA_TYPE = "type";
		public static final String MANDATORY = "mandatory";
		public static final String TABLE_ID = "table-id";
		public static final String COLUMN_LABEL = "label";
	//data		 
	private final String fileName;
	private final Document doc; 
	/**
	 * Keys are upper-cased schema names and values are SchemaMap objects; a second schema element
	 * with the same name replaces the first.
	 */
	private Map schemaMap = new HashMap();
	

	/**
	 * fileName is assigned before parsing so that parseXMLFile can put it into its error messages;
	 * both arguments must be non-null.
	 */
	public SchemaMapContainer(String fileName, InputStream file) throws DataException {
		if (fileName != null) {
			if (file != null) {			
				this.fileName = fileName;
				doc = parseXMLFile(file, false);
				buildSchemaMap();
			} else {
				throw new DataException("Specified file " + fileName + " does not exists");
			}			
		} else {
			throw new DataException("File name is not specified");	
		}						
	}
	
	private void buildSchemaMap() {
		// getElementsByTagName matches the tag exactly, although recurseNodes compares it ignoring
		// case.
		NodeList list = doc.getElementsByTagName(SCHEMA_MAP_TAG);		
		for (int i=0;i<list.getLength();i++) {
			Node node = list.item(i);			
			recurseNodes(node, null);									 					
		}
	}

	/**
	 * parentObject is null at the schema-map root, a SchemaMap below a schema element and a RowMap
	 * below a table element. Tables must therefore sit directly inside a schema, and columns
	 * directly inside a table, for the casts to hold. A schema element also needs a name
	 * attribute, because a missing one makes getNamedItem return null.
	 */
	private void recurseNodes(Node node, Object parentObject) {
   		String nodeName = node.getNodeName();
   		Object currentObject = null;
   		if (nodeName.equalsIgnoreCase(SCHEMA_MAP_TAG)) {
   			currentObject = null;
   		} else if (nodeName.equals(NEW_SCHEMA_TAG)) {
			NamedNodeMap attrList = node.getAttributes();
			Node schemaNameNode = attrList.getNamedItem(SCHEMA_NAME);
			SchemaMap mapObject = new SchemaMap(schemaNameNode.getNodeValue());
			schemaMap.put(mapObject.getSchemaName().toUpperCase(), mapObject);
			currentObject = mapObject;
		} else if (nodeName.equals(NEW_TABLE_TAG)) {
			NamedNodeMap attrList = node.getAttributes();
			RowMap rowMap = new RowMap(attrList);
			((SchemaMap)parentObject).addRowMap(rowMap);
			currentObject = rowMap;
		} else if (nodeName.equals(NEW_COLUMN_TAG)) {
			NamedNodeMap attrList = node.getAttributes();
			ColumnMap colMap = new ColumnMap(attrList);
			((RowMap)parentObject).addColumnMap(colMap);
		} else {
			// Text nodes (such as whitespace between elements), comments and unknown elements end
			// the descent, so anything wrapped in an unknown element is never mapped.
			return;
		}
		// call your child nodes
		NodeList list = node.getChildNodes();
		for (int i=0;i<list.getLength();i++) {
			Node childNode = list.item(i);
			recurseNodes(childNode, currentObject);
		}
	}
	
	/**
	 * Turns off external general and parameter entities and external DTD loading. The DTD feature
	 * is parser-specific, and if the factory rejects it setFeature throws
	 * ParserConfigurationException, which is reported as a parse failure.
	 */
	private Document parseXMLFile(InputStream file, boolean validating) throws DataException
	{
		try
		{
			// Create a builder factory
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(validating);
			// do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		 
			// Create the builder and parse the file
			Document doc = factory.newDocumentBuilder().parse(file);
			return doc;
		}
		catch (SAXException e)
		{	// A parsing error occurred; the xml input is not valid
			// The ? placeholder is replaced by the file name, for example "Unable to parse the
			// schema map file map.xml".
			throw new DataException("Unable to parse the schema map file ?".replace("?",fileName),e);	
		}
		catch (ParserConfigurationException e)
		{
			throw new DataException("Unable to parse the schema map file ?".replace("?",fileName),e);	
		}
		catch (IOException e)
		{
			throw new DataException("Unable to find or read the schema map file ?".replace("?",fileName),e);	
		}
	}
	
	public String getFileName() {
		return fileName;
	}


	public ColumnMap getColumnMapByDataSource(String tableName, String columnName) throws SchemaMapNotFoundDataException, RowMapNotFoundDataException, ColumnMapNotFoundDataException  {
		return getColumnMapByDataSource("PUB",tableName, columnName);
	}
	
	
	/**
	 * An empty schema, table or column yields SchemaMapNotFoundDataException even when only the
	 * column is missing; otherwise the row lookup may throw on its own before the column is
	 * searched.
	 */
	public ColumnMap getColumnMapByDataSource(String schema, String tableName, String columnName) throws SchemaMapNotFoundDataException, RowMapNotFoundDataException, ColumnMapNotFoundDataException  {
		//check for null strings
		if (checkNotNullAndEmpty(schema) && checkNotNullAndEmpty(tableName) && checkNotNullAndEmpty(columnName)) {
			return getRowMapByDataSource(schema,tableName).getColumnMapByName(columnName);			
		} 
		throw new SchemaMapNotFoundDataException("Table/Column name is not specified");				
	}

	private boolean checkNotNullAndEmpty(String entity)
	{
		// Whitespace-only strings count as present.
		if ((entity == null) || ("".equals(entity)))
			return false;
		else
			return true;
	}
	

	/**
	 * Resolves the table through its map-to entity name and then the column through its map-to
	 * attribute name, so it only sees the PUB schema.
	 */
	public ColumnMap getColumnMapByEntity(String entity, String attributeName) throws DataException {
		if (checkNotNullAndEmpty(entity) && checkNotNullAndEmpty(attributeName)) {
			return getRowMapByEntity(entity).getColumnMapByMapTo(attributeName);
		} else {
			throw new DataException("Attribute is empty or entity not found");
		}
	}

	
	public RowMap getRowMapByDataSource(String tableName) throws SchemaMapNotFoundDataException, RowMapNotFoundDataException  {
		if (checkNotNullAndEmpty(tableName)) {
			return getRowMapByDataSource("PUB", tableName);
		} 
		throw new SchemaMapNotFoundDataException("Table name is not specified");					
	}
	
	public RowMap getRowMapByDataSource(String schema, String tableName) throws SchemaMapNotFoundDataException, RowMapNotFoundDataException  {
		// The schema is matched case-insensitively because both the stored keys and the argument
		// are upper-cased, so "pub" finds "PUB"; the table name is passed on unchanged.
		if (checkNotNullAndEmpty(schema)  && checkNotNullAndEmpty(tableName) && schemaMap.containsKey(schema.toUpperCase())) {
			return ((SchemaMap)schemaMap.get(schema.toUpperCase())).getRowMapByName(tableName);			
		}
		throw new SchemaMapNotFoundDataException("Schema map not found for schema "+schema);				
	}
	
	/**
	 * A null or empty entity and a missing PUB schema both end in NotImplementedDataException
	 * rather than a not-found exception.
	 */
	public RowMap getRowMapByEntity(String entity) throws RowMapNotFoundDataException, NotImplementedDataException {
		if (checkNotNullAndEmpty(entity)) {
			if (schemaMap.containsKey("PUB")) {
				return ((SchemaMap)schemaMap.get("PUB")).getRowMapByMapTo(entity); 				
			}
		} 
		throw new NotImplementedDataException("Support for entities in schemas other than PUB is not supported");				
	}
	
}
