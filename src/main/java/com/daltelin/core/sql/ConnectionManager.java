/*
 * Pools JDBC connections per url, user and password, keyed by the three joined with colons, and
 * hands each one out wrapped in PooledConnection. A static map holds one list of idle raw
 * connections per key. getConnection takes an idle connection from the head of that list or opens
 * a new one through DriverManager. Closing the wrapper puts the raw connection back through
 * putConnection. The trim, close and remove methods act only on idle connections, so ones
 * currently checked out are untouched.
 */
package com.daltelin.core.sql;

import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
* <p>
* Connection类的连接池管理器。
* </p>
*/

public class ConnectionManager {

	/**
	 * Maps each key string to a LinkedList of idle raw connections. Its lock guards only looking
	 * up and creating lists; each list then has its own lock, so work on one key does not hold up
	 * another key.
	 */
	private static Map contents = new HashMap();

	/**
	 * Stored and returned by the accessors below; nothing in this class reads either value.
	 */
	private static String userAliasFileName = null;
	private static String userDriverFileName = null;

	/** 获取连接
	 * @param url (String) 数据库URL
	 * @param user (String) 用户名
	 * @param password (String) 密码
	 * @return (Connection) Connection连接对象
	 * @exception SQLException Connection连接错误信息
	 */
	public static Connection getConnection(String url, String user, String password) throws SQLException {
		// For url "jdbc:x", user "u" and password "p" the key is "jdbc:x:u:p". Every method here
		// builds the key the same way, so all three parts must match exactly to reach the same
		// pool.
		StringBuffer buffer = new StringBuffer();
		buffer.append(url);
		buffer.append(":");
		buffer.append(user);
		buffer.append(":");
		buffer.append(password);

		Object connectionKey = buffer.toString();
		List connectionList;
		Connection connection = null;

		synchronized (contents) {
			connectionList = (List) contents.get(connectionKey);
			// The list is created on first use of a key so that putConnection finds it when the
			// wrapper is closed.
			if (connectionList == null) {
				connectionList = new LinkedList();
				contents.put(connectionKey, connectionList);
			}
		}

		synchronized (connectionList) {
			// Takes the connection that was returned longest ago. A new connection is opened while
			// the list lock is held, so callers of the same key wait for each other's connect.
			if (connectionList.size() > 0) {
				connection = (Connection) connectionList.remove(0);
			} else {
				connection = DriverManager.getConnection(url, user, password);
			}
		}

		if (connection != null) {
			// Each checkout gets a fresh wrapper, so its closed flag starts out false even for a
			// reused raw connection.
			connection = new PooledConnection(connectionKey, connection);
		}
		return connection;
	}

	/** 加载数据库驱动
	 * @param driver (String) 数据库驱动类名
	 * @param jars (String) 逗号分隔的驱动jar文件路径
	 * @return (Driver) 数据库驱动类，加载失败时为null
	 */
	public static Driver loadDriver(String driver, String jars) {
		try {
			// "C:\lib\a.jar,b.jar" gives the URLs "file:C:/lib/a.jar" and "file:b.jar". Parts are
			// not trimmed, so a space after a comma stays in the path.
			String[] jarFiles = jars.split(",");

			URL urls[] = new URL[jarFiles.length];
			for (int i = 0; i < jarFiles.length; ++i)
				urls[i] = new URL("file:" + jarFiles[i].replace('\\', '/'));

			URLClassLoader cl = new URLClassLoader(urls);

			Class driverClass = Class.forName(driver, true, cl);

			JDBCDriver driverObject = new JDBCDriver((Driver) driverClass.newInstance());
			DriverManager.registerDriver(driverObject);
			return driverObject;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static boolean hasDriverForURL(String url) {
		Driver driver = null;

		try {
			// DriverManager throws when no registered driver accepts the URL, and that is reported
			// as false.
			driver = DriverManager.getDriver(url);
		} catch (SQLException e) {
			return false;
		}

		if (driver != null)
			return true;

		return false;
	}

	/** 释放连接
	 * @param connection (Connection) Connection连接对象
	 */
	public static void putConnection(Object connectionKey, Connection connection) {
		// PooledConnection.close calls this with its key. The raw connection is added at the tail,
		// so connections are reused in the order they came back.
		List connectionList;

		synchronized (contents) {
			connectionList = (List) contents.get(connectionKey);
		}
		
		synchronized (connectionList) {
			connectionList.add(connection);
		}
	}

	public static void removeConnections(String url, String user, String password) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(url);
		buffer.append(":");
		buffer.append(user);
		buffer.append(":");
		buffer.append(password);

		Object connectionKey = buffer.toString();
		List connectionList;

		synchronized (contents) {
			connectionList = (List) contents.get(connectionKey);
			if (connectionList == null) return;
		}
		
		Connection element;

		synchronized (connectionList) {
			Iterator iterator = connectionList.iterator();
			if (iterator != null) {
				while (iterator.hasNext()) {
					element = (Connection) iterator.next();
					try {
						// A failed close is ignored and the loop goes on to the next connection.
						element.close();
					} catch (SQLException ex) {
						element = null;
					}
				}
			}

			connectionList.clear();
		}

		synchronized (contents) {
			// Dropping the key makes the next getConnection build a new, empty list for it.
			contents.remove(connectionKey);
		}
	}

	// 关闭一部分连接
	public static void trimConnections(String url, String user, String password, int trimSize) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(url);
		buffer.append(":");
		buffer.append(user);
		buffer.append(":");
		buffer.append(password);

		Object connectionKey = buffer.toString();
		List connectionList;

		synchronized (contents) {
			connectionList = (List) contents.get(connectionKey);
			if (connectionList == null) return;
		}

		synchronized (connectionList) {
			Connection connection;
			// With 5 idle connections and trimSize 2, two are closed and three stay. A trimSize of
			// zero or less closes none. The count drops before close, so a failed close still
			// counts.
			while (connectionList.size() > 0 && trimSize > 0) {
				connection = (Connection) connectionList.remove(0);
				try {
					--trimSize;
					connection.close();
				} catch (SQLException ex) {
					// do nothing
				}
			}
		}
	}

	public static void closeConnections(String url, String user, String password) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(url);
		buffer.append(":");
		buffer.append(user);
		buffer.append(":");
		buffer.append(password);

		Object connectionKey = buffer.toString();
		List connectionList;

		synchronized (contents) {
			connectionList = (List) contents.get(connectionKey);
			if (connectionList == null) return;
		}

		synchronized (connectionList) {
			Connection connection;
			// The emptied list stays in the map, so connections returned later under this key are
			// kept.
			while (connectionList.size() > 0) {
				connection = (Connection) connectionList.remove(0);
				try {
					connection.close();
				} catch (SQLException ex) {
					// do nothing
				}
			}
		}
	}

	//////////////////////////////////////////////////////////////////////
	// User Alias Access
	//////////////////////////////////////////////////////////////////////
	public static String getUserAliasFileName() {
		return userAliasFileName;
	}

	public static void setUserAliasFileName(String value) {
		userAliasFileName = value;
	}

	//////////////////////////////////////////////////////////////////////
	// User Driver Access
	//////////////////////////////////////////////////////////////////////
	public static String getUserDriverFileName() {
		return userDriverFileName;
	}

	public static void setUserDriverFileName(String value) {
		userDriverFileName = value;
	}
	
	/**
	 * 直接新建数据库连接，不复用池中的空闲连接
	 * 
	 * @throws SQLException Connection连接错误信息
	 */
	public static Connection getNewConnection(String url, String user, String password) throws SQLException {
		StringBuffer buffer = new StringBuffer();
		buffer.append(url);
		buffer.append(":");
		buffer.append(user);
		buffer.append(":");
		buffer.append(password);

		Object connectionKey = buffer.toString();
		List connectionList;
		Connection connection = null;

		// The list is still created so that this newly opened connection joins the pool when its
		// wrapper is closed.
		synchronized (contents) {
			connectionList = (List) contents.get(connectionKey);
			if (connectionList == null) {
				connectionList = new LinkedList();
				contents.put(connectionKey, connectionList);
			}
		}

		connection = DriverManager.getConnection(url, user, password);

		if (connection != null) {
			connection = new PooledConnection(connectionKey, connection);
		}
		
		return connection;
	}
}
