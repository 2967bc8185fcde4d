/*
 * Static helpers that run SQL over connections obtained from ConnectionManager: running a script
 * file line by line, reading query results as lists or keyed maps of String rows, fetching a
 * sequence's next value, and building a connection URL from a template. Every call opens its own
 * connection and closes it, along with its statement and result set, in a finally block, so no
 * connection is held between calls. Rows are String arrays in column order, with SQL nulls turned
 * into empty strings. setDriverAndURL must run before toConnectionURL, because the URL template is
 * kept in shared static state.
 */
package com.daltelin.core.sql;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings({"rawtypes"})
public class SQLClient {

	// Driver class names and URL templates; the templates hold <host>, <port> and <dbname>
	// placeholders, and the TYPE4 template also holds <serviceName-reference>, all of which
	// toConnectionURL fills in.
	public static final String TYPE2_PROGRESS_JDBC_DRIVER = "com.galletro.sql.jdbc.JdbcProgressDriver";
	public static final String TYPE2_PROGRESS_JDBC_URL = "jdbc:jdbcprogress:T:<host>:<port>:<dbname>";
	public static final String TYPE4_PROGRESS_JDBC_DRIVER = "com.ddtek.jdbc.openedge.OpenEdgeDriver";
	public static final String TYPE4_PROGRESS_JDBC_URL = "jdbc:datadirect:openedge://<host>:<port>;databaseName=<dbname><serviceName-reference>";

	// Shared by all callers and set only by setDriverAndURL; progressJdbcUrl is the template that
	// toConnectionURL reads.
	private static String progressJdbcDriver;
	private static String progressJdbcUrl;



	// Failures, including a missing file, are logged here rather than thrown to the caller.
	public static void execScript(String url, String usr, String pswd, String fileName) {
		try {
			File file = new File(fileName);
			execScript(url, usr, pswd, file);
		} catch (Exception ex) {
			OECommonServicesPlugin.log(ex, "com.daltelin.pdt.core");
		}
	}

	
	public static void execScript(String url, String usr, String pswd, File file)
			throws Exception {
		Connection con = null;
		BufferedReader reader = null;
		Statement stmt = null;

		try {
			con = ConnectionManager.getConnection(url, usr,
					pswd);
			con.setAutoCommit(true);
			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(file)));
			
			String line;
			// Each line is sent as one complete statement through its own Statement, so a
			// statement cannot span lines; with auto-commit on, lines that already ran stay
			// committed if a later one fails.
			while ((line = reader.readLine()) != null) {
				stmt = con.createStatement();
				stmt.executeUpdate(line);
				stmt.close();
			}

		} catch (Exception ex) {
			throw (ex);
		} finally {
			try {
				if (con != null && !con.isClosed()) {
					con.close();
				}
				
				if (reader != null) {
					reader.close();
				}

				if (stmt != null) {
					stmt.close();
				}
			}
			
			catch (Exception ex) {
				con = null;
				throw (ex);
			} 
		}
	}

	// Returns one String[] per row, and an empty result gives an empty list; SQL errors are logged
	// and then rethrown.
	public static ArrayList getQueryArrayList(String url, String usr,
			String pswd, String sql) throws SQLException {
		ArrayList list = new ArrayList();
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;

		try {
			con = ConnectionManager.getConnection(url, usr,
					pswd);
			stmt = con.createStatement();
			rs = stmt.executeQuery(sql);
			ResultSetMetaData rsmd = rs.getMetaData();
			int numCols = rsmd.getColumnCount();
			
			while (rs.next()) {
				String[] data = new String[numCols];
				for (int i = 0; i < data.length; i++) {
					// JDBC columns are 1-based, so array index i reads column i+1; a 3-column row
					// fills data[0..2] from columns 1..3.
					data[i] = nullsToBlank(rs.getString(i + 1));
				}

				list.add(data);
			}

		} catch (SQLException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
			throw (e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}

				if (stmt != null) {
					stmt.close();
				}

				if (con != null && !con.isClosed()) {
					con.close();
				}
			} catch (SQLException e) {
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
				throw (e);
			}
		}

		
		return list;
	}
	
	// Same row format as getQueryArrayList, but a query failure is rethrown without logging; only
	// failures while closing are logged.
	public static ArrayList getQueryList(String url, String usr, String pswd,
			String sql) throws SQLException {
		ArrayList list = new ArrayList();
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		ResultSetMetaData rsmd = null;

		try {
			con = ConnectionManager.getConnection(url, usr,
					pswd);
			stmt = con.createStatement();
			rs = stmt.executeQuery(sql);
			rsmd = rs.getMetaData();
			int numCols = rsmd.getColumnCount();

			while (rs.next()) {
				String[] data = new String[numCols];
				for (int i = 0; i < data.length; i++) {
					data[i] = nullsToBlank(rs.getString(i + 1));
				}

				list.add(data);
			}

		} catch (SQLException ex) {
			throw (ex);
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}

				if (stmt != null) {
					stmt.close();
				}

				if (con != null && !con.isClosed()) {
					con.close();
				}
			} catch (SQLException e) {
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
				throw (e);
			}
		}
		
		return list;
	}

	// Keys each row by the text of the column named key. Errors are logged, not thrown: a failure
	// before the map is created returns null, and a later failure returns the rows read so far.
	public static HashMap getQueryHashMap(String url, String usr, String pswd,
			String key, String sql) {
		HashMap map = null;
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;

		try {
			con = ConnectionManager.getConnection(url, usr,
					pswd);
			stmt = con.createStatement();
			rs = stmt.executeQuery(sql);
			ResultSetMetaData rsmd = rs.getMetaData();
			int numCols = rsmd.getColumnCount();
			map = new HashMap();

			while (rs.next()) {
				String[] data = new String[numCols];
				for (int i = 0; i < data.length; i++) {
					data[i] = nullsToBlank(rs.getString(i + 1));
				}

				// The key is read without nullsToBlank, so a SQL null key is stored under the null
				// key; for duplicate key values, the later row replaces the earlier one.
				map.put(rs.getString(key), data);
			}

		} catch (Exception ex) {
			OECommonServicesPlugin.log(ex, "com.daltelin.pdt.core");
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}

				if (stmt != null) {
					stmt.close();
				}

				if (con != null && !con.isClosed()) {
					con.close();
				}
			} catch (SQLException ex) {
				OECommonServicesPlugin.log(ex, "com.daltelin.pdt.core");
			}
		}
		
		return map;
	}
	
	// Returns 0 when the query yields no row or when any error occurs, after logging the error.
	public static int getNextValue(String url, String usr, String pswd,
			String seqName) {
		ResultSet seqResult = null;
		Connection con = null;
		Statement stmt = null;
		int result = 0;
		try {
			con = ConnectionManager.getConnection(url, usr, pswd);
			stmt = con.createStatement();
			// seqName is inserted into the SQL text under the PUB schema, so ORDERSEQ becomes
			// SELECT PUB.ORDERSEQ.NEXTVAL FROM the system table.
			seqResult = stmt
					.executeQuery("SELECT PUB." + seqName
							+ ".NEXTVAL FROM SYSPROGRESS.SYSCALCTABLE");
			if (seqResult.next()) {
				result = seqResult.getInt(1);
			}
		} catch (Exception ex) {
			OECommonServicesPlugin.log(ex, "com.daltelin.pdt.core");
		} finally {
			try {
				if (seqResult != null) {
					seqResult.close();
				}
				if (stmt != null) {
					stmt.close();
				}
				if (con != null && !con.isClosed()) {
					con.close();
				}
			} catch (SQLException ex) {
				OECommonServicesPlugin.log(ex, "com.daltelin.pdt.core");
			}
		}
		return result;
	}

	

	static String nullsToBlank(String s) {
		if (s == null) {
			return "";
		} else {
			return s;
		}
	}

	public static String toConnectionURL(String host, String portName, String dbName) {
		String url = progressJdbcUrl;

		// replaceAll treats each placeholder as a regular expression; the angle-bracket names
		// contain no special characters, so they match literally.
		url = url.replaceAll("<host>", host);
		url = url.replaceAll("<dbname>", dbName);

		// a non-numeric port is treated as a service name
		boolean isnum;
		try {
			Integer.parseInt(portName);
			isnum = true;
		} catch (NumberFormatException e) {
			isnum = false;
		}
		
		if (isnum) {
			url = url.replaceAll("<port>", portName);
			url = url.replaceAll("<serviceName-reference>", "");
		} else {
			url = url.replaceAll("<port>", "-1");
			url = url.replaceAll("<serviceName-reference>", ";serviceName=" + portName);
		}

		return url;
	}

	// Stores both values in shared static fields used by all later calls; this must run before
	// toConnectionURL.
	public static void setDriverAndURL(String jdbcDriver, String jdbcUrl) {
		progressJdbcDriver = jdbcDriver;
		progressJdbcUrl = jdbcUrl;
	}

}
