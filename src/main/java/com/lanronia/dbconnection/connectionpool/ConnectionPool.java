package com.lanronia.dbconnection.connectionpool;

import com.lanronia.dbconnection.ConnectionWrapper;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps the connection that each owner (an editor) has reserved, and closes
 * a connection when it is removed.
 */
public class ConnectionPool {

	private final Map<Object, ConnectionWrapper> reserved = new HashMap<Object, ConnectionWrapper>();

	public synchronized void reserveConnection(Object owner, ConnectionWrapper connection) {
		reserved.put(owner, connection);
	}

	/** Removes and closes the connection that the owner reserved, if any. */
	public synchronized void releaseConnection(Object owner) {
		ConnectionWrapper connection = reserved.get(owner);
		if (connection != null)
			removeConnection(connection);
	}

	public synchronized void removeConnection(ConnectionWrapper connection) {
		for (Iterator<ConnectionWrapper> i = reserved.values().iterator(); i.hasNext();)
			if (i.next() == connection)
				i.remove();
		try {
			connection.close();
		}
		catch (SQLException e) {
			// the connection is gone already
		}
	}
}
