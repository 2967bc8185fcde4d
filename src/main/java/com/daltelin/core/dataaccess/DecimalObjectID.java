package com.daltelin.core.dataaccess;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Object ID holding a decimal value. A new value is built from the database sequences seq_Part_1 to seq_Part_5,
 * each part padded to ten digits, with seq_Part_5 as the most significant part.
 */
public class DecimalObjectID implements IObjectID {

	private BigDecimal idValue = null;
	private final IDatabaseConnector connector;
	

	
	/**
	 * @param connector	the connector used to read the sequences		
	 */
	public DecimalObjectID(IDatabaseConnector connector) {
		this.connector = connector;
		
	}
	
	/**
	 * @param idValue
	 */
	public DecimalObjectID(BigDecimal idValue) {
		this.connector = null;
		this.idValue = idValue;
	}

	/**
	 * @return idValue
	 */
	protected BigDecimal getBigDecimalValue() {
		return this.idValue;
	}

	/**
	 * @param value
	 */
	protected void setBigDecimalValue(BigDecimal value) {
		this.idValue = value;
	}

	public Object getValue() {
		return this.idValue;
	}

	public boolean isSet() {

		// A null or zero value counts as unset, so equals() and toString() treat an ID of zero the
		// same as no ID.
		if ((idValue == null) || (idValue.signum() == 0)) {
			return false;
		} else {
			return true;
		}
		
	}

	/**
	 * Two unset IDs are never equal, not even two nulls. BigDecimal.equals also compares scale, so
	 * 7.0 and 7.00 are not equal.
	 */
	public boolean equals(IObjectID objectID) {

		if (!this.isSet()) {
			return false;
		}

		if (!objectID.isSet()) {
			return false;
		}

		if (objectID.getValue() instanceof BigDecimal) {
			return idValue.equals((BigDecimal)objectID.getValue());
		} else {
			return false;
		}
	}

	/**
	 * Forces the object ID to be initialised from the database sequences when a
	 * connector is available and no value is set yet.
	 * 
	 * @return false if the ID could not be retrieved, true otherwise
	 */
	public boolean retrieveValue() {

		// Without a connector (the value constructor), nothing is fetched and true is returned
		// even when the value is null. A value already held is never replaced.
		if (this.connector != null) { 
			if (idValue == null) {
				try {
					idValue = getNextID();
					if (idValue != null) {
						if (idValue.intValue() == 0) {
							getNextID();
						}
					} else {
						return false;
					}
				} catch (Exception e) {
					return false;
				}
			}
		}
		return true;
	}

	/*
	 * Send back a value that can be written back into the database, or null
	 * when the ID is not set.
	 */
	public String toString() {
		if (!isSet()) {
			return null;
		}
		return idValue.toString();
	}

	private SequenceRetriever[] getSequenceValues(SequenceRetriever[] seqRetriever) throws DataException {
		
		StringBuffer query = new StringBuffer();
		query.append("SELECT ");
		PreparedStatement ps = null;
		ResultSet seqResult = null;
		SequenceRetriever[] result = new SequenceRetriever[seqRetriever.length];
		
		// With seq_Part_1 incrementing, this builds "SELECT PUB.seq_Part_1.NEXTVAL,
		// PUB.seq_Part_2.CURRVAL, ... FROM SYSPROGRESS.SYSCALCTABLE", reading all parts in one
		// row.
		for (int i=0; i < seqRetriever.length; i++) {
			query.append("PUB.").append(seqRetriever[i].getSequenceName());
			if (seqRetriever[i].isAutoIncrement()) {
				query.append(".NEXTVAL");
			} else {
				query.append(".CURRVAL");
			}
			if (i < seqRetriever.length-1) {
				query.append(", ");
			} else {
				query.append(" ");
			}
		}
		query.append(" FROM SYSPROGRESS.SYSCALCTABLE");
		boolean wasConnected = false;
		try {		
			// Records whether a connection was already open, so the finally block closes only a
			// connection opened here.
			wasConnected = connector.isConnected();
			connector.createConnection();
			ps = connector.prepareStatement(query.toString());
			seqResult = ps.executeQuery();

			if (seqResult.next()) {
				for (int i=0; i < seqRetriever.length; i++) {
					result[i] = new SequenceRetriever(seqRetriever[i].getSequenceName(), seqRetriever[i].isAutoIncrement());
					// JDBC columns are 1-based, and the select list has the same order as
					// seqRetriever.
					result[i].setSequenceValue(seqResult.getInt(i+1));
				}
				ps.close();
				return result;
			} else {
				throw new DataException("Improper Sequence Number", null);
			}
		} catch (SQLException e) {
			throw new DataException(e.getMessage(), null);
		} finally {
			try {
				if (ps != null) {
					ps.close();
				}
				if (seqResult != null) {
					seqResult.close();
				}
			} catch (SQLException e1) {
				OECommonServicesPlugin.log(e1, "com.daltelin.pdt.core");
			}
			if (!wasConnected) {
				connector.closeConnection();
			}
		}
		
	}
	
	private BigDecimal getNextID() throws DataException {
		// Only seq_Part_1 starts as NEXTVAL. The other parts are read as CURRVAL.
		SequenceRetriever[] sequence = new SequenceRetriever[5];
		for (int i=0; i < sequence.length; i++) {
			sequence[i] = new SequenceRetriever("seq_Part_" + String.valueOf(i+1), (i==0));
		}
	    boolean sequencesSet = false;
	    try {
	    	while (!sequencesSet) {
	    		sequence = getSequenceValues(sequence);
	    		for (int i=0; i<sequence.length; i++) {
	    			if (!sequence[i].isSequenceValueSet()) {
	    				throw new DataException("Sequence value for " + sequence[i].getSequenceName() + " could not be retrieved"); 
	    			}
	    			// The first part with a positive value ends the loop. When the incrementing
	    			// part reads 0, NEXTVAL moves to the next part and the select runs again.
	    			if (sequence[i].getSequenceValue() > 0) {
	    				// This means the current sequence is set properly. No further processing required
	    				sequencesSet = true;
	    				break;
	    			} else if (i < sequence.length-1 && sequence[i].isAutoIncrement()){
	    				// The current sequence value is 0, so the next sequence becomes the autoincrement.
	    				sequence[i].setAutoIncrement(false);
	    				sequence[i+1].setAutoIncrement(true);
	    				break;
	    			}
	    		}
	    	}
	    } catch (DataException e) {
	    	throw e;
	    } catch (Exception e) {
	    	throw new DataException("Unable to retrieve objectID", e);
	    }
		
		StringBuffer strValue = new StringBuffer();
		// Parts are appended from seq_Part_5 down to seq_Part_1. With only part 1 at 7, this gives
		// forty zeros followed by "0000000007".
		for (int i=sequence.length-1; i>=0; i--) {
			strValue.append(padZeros(sequence[i].getSequenceValue()));
		}

		// The ".0" gives the BigDecimal scale 1, so that example becomes 7.0. Scale matters to
		// equals().
		strValue.append(".0");		
		BigDecimal theID = new BigDecimal(strValue.toString());
		if (theID.signum() <= 0) {
			throw new DataException("ID value is invalid");
		}
		
		return theID;
	} 

	/**
	 * An int has at most ten digits, so a non-negative value always becomes exactly ten
	 * characters: 42 gives "0000000042".
	 */
	private String padZeros(int intValue) {
		
		StringBuffer padded = new StringBuffer();
		padded.append(intValue);
		while (padded.length() < 10) {
			padded.insert(0, "0");
		}
		
		return padded.toString();
	}
}
