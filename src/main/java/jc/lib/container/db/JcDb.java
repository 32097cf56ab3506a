/*
 * Opens one JDBC connection through DriverManager when constructed and hands that same Connection
 * to every caller; nothing here closes it.
 */
package jc.lib.container.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The JDBC connection to a database, opened once and kept, so that an in-memory database lives as
 * long as this object.
 */
public class JcDb {
	private final Connection mConnection;

	public JcDb(final String pUrl, final String pUser, final String pPassword) throws SQLException {
		mConnection = DriverManager.getConnection(pUrl, pUser, pPassword);
	}

	public Connection getConnection() {
		return mConnection;
	}
}
