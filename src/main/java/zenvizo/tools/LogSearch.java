package zenvizo.tools;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A data logger of the server seen as a table: its calls in the table, their data in
 * table_DATA.
 */
public class LogSearch {
	Connection connection;
	String table;

	public LogSearch(Connection connection, String table) {
		this.connection = connection;
		this.table = table;
	}

	public String getTable() {
		return table;
	}

	public Connection getConnection() {
		return connection;
	}

	public ResultSet executeQuery(String sql) throws SQLException {
		return connection.createStatement().executeQuery(sql);
	}
}
