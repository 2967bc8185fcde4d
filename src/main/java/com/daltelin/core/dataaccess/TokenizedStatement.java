package com.daltelin.core.dataaccess;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Create a SQL string containing tokens to handle data type conversions.
 */
public class TokenizedStatement {

	/**
	 * Statement being created.
	 */
	private StringBuffer statement = new StringBuffer();

	/**
	 * Token values.
	 */
	private List tokens = new ArrayList();

	/**
	 * data converter
	 */
	private final IDataTypeConverter converter;

	/**
	 * Create an empty Tokenized statement without type converter.
	 */
	public TokenizedStatement() {
		// SQL text and parameter values are built side by side; the i-th token binds to the i-th
		// "?" in the text.
		super();
		converter = null;
	}
	
	/**
	 * Create an empty Tokenized statement with type converter.
	 * @param converter
	 */
	public TokenizedStatement(IDataTypeConverter converter) {
		super();
		this.converter = converter;
	}

	/**
	 * Add a well-formed section of SQL to the statement.
	 * 
	 * @param section 
	 */
	public void addStatementSection(String section) {
		// Sections are appended verbatim with no added spacing, so callers supply their own
		// spaces.
		statement.append(section);
	}

	/**
	 * @param token add column value to token list
	 */
	public void addToken(Object token) {
		tokens.add(token);
	}

	/**
	 * Returns tokenized statement
	 * 
	 * @return statement
	 */
	public String getStatement() {
		return statement.toString();
	}

	/**
	 * Add placeholds to the PreparedStatement
	 * 
	 * @param prep
	 * @return java.sql.PreparedStatement
	 */
	public PreparedStatement tokenizeStatement(PreparedStatement prep) throws DataException {
		PreparedStatement ps = prep;

		try {
			for (int i=0; i<tokens.size();i++) {
				Object o = tokens.get(i);

				// create representation of value for data source if converter is present
				if (converter != null) {
					// The converter sees every token before binding, including values for inserts
					// and updates.
					o = converter.convertJavaToDataSource(o);
				}
				
				// if in the above we got back a null value, use an empty string
				// as the value
				if (o == null) { 
					// After this, a value is never bound as SQL NULL.
					o = ""; 
				}

				// Depending on the data type, call the appropriate function.
				// Prepared statements have a collection of set methods, one 
				// that is appropriate to each data type.				
				if (o instanceof DecimalObjectID) { 	// check sub classed classes first
					ps.setBigDecimal(i+1, (BigDecimal)((IObjectID)o).getValue());	
				} else if (o instanceof BigDecimal) {
					ps.setBigDecimal(i+1, (BigDecimal)o);
				} else if (o instanceof String) {
					String s = (String)o;
					
					// translate * wildcards to SQL LIKE wildcards
					ps.setString(i + 1, s.replace('*', '%'));
				} else if (o instanceof Integer) {
					ps.setInt(i+1, ((Integer)o).intValue());
				} else if (o instanceof Boolean) {
					ps.setBoolean(i+1, ((Boolean)o).booleanValue());
				} else if (o instanceof Timestamp) {
					ps.setTimestamp(i+1, (Timestamp)o);
				} else {
					// Any other type is bound as the text of its toString().
					ps.setString(i+1, o.toString());
				}
			}
		} catch (Exception e) {
			// there is an issue tokenizing the statement - report it and throw 
			System.out.println("Tokenization failure: " + e.getMessage()); 
			// Any failure, including an SQLException from a setter, is reported as a
			// DataException.
			throw new DataException("Unable to substitute tokens.",e);
		}

		return ps;
	}
}
