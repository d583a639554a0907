package com.lanronia.dbconnection.connectionpool;

/**
 * Gives the connection pool: one for all editors, so that the editor's
 * connection can be released by its owner id when the editor closes.
 */
public final class FactoryConnectionPool {

	private static final ConnectionPool POOL = new ConnectionPool();

	private FactoryConnectionPool() {
	}

	public static ConnectionPool create() {
		return POOL;
	}
}
