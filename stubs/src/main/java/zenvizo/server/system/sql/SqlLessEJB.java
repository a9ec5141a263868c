/*
 * Stand-in for the application server that the scheduler was part of: its SQL service, done
 * with JDBC on the HSQLDB database named base.
 */
package zenvizo.server.system.sql;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import zenvizo.server.Manager;

public class SqlLessEJB implements SqlLessHome, SqlLess {

	public SqlLess create() {
		return this;
	}

	public Properties getInfo(String base) throws SQLException {
		Connection conn = Manager.getConnection(base);
		try {
			Properties p = new Properties();
			p.setProperty("DriverName", conn.getMetaData().getDriverName());
			return p;
		} finally {
			conn.close();
		}
	}

	public ArrayList showTables(String base) throws SQLException {
		Connection conn = Manager.getConnection(base);
		try {
			ArrayList<String> l = new ArrayList<String>();
			ResultSet rs = conn.getMetaData().getTables(null, "PUBLIC", "%", new String[] { "TABLE" });
			while (rs.next()) {
				l.add(rs.getString("TABLE_NAME"));
			}
			return l;
		} finally {
			conn.close();
		}
	}

	public ArrayList describeTable(String base, String table) throws SQLException {
		Connection conn = Manager.getConnection(base);
		try {
			DatabaseMetaData md = conn.getMetaData();
			Set<String> pk = new HashSet<String>();
			ResultSet rs = md.getPrimaryKeys(null, "PUBLIC", table);
			while (rs.next()) {
				pk.add(rs.getString("COLUMN_NAME"));
			}
			ArrayList<String[]> l = new ArrayList<String[]>();
			rs = md.getColumns(null, "PUBLIC", table, "%");
			while (rs.next()) {
				int type = rs.getInt("DATA_TYPE");
				// only the types that take a length or a precision get a size
				boolean sized = type == Types.CHAR || type == Types.VARCHAR || type == Types.NUMERIC
						|| type == Types.DECIMAL || type == Types.BINARY || type == Types.VARBINARY;
				String name = rs.getString("COLUMN_NAME");
				l.add(new String[] { name, rs.getString("TYPE_NAME"),
						sized ? rs.getString("COLUMN_SIZE") : null,
						sized ? rs.getString("DECIMAL_DIGITS") : null,
						rs.getString("IS_NULLABLE"), pk.contains(name) ? "YES" : "NO" });
			}
			return l;
		} finally {
			conn.close();
		}
	}

	public ArrayList viewData(String base, String table, String filter) throws SQLException {
		Connection conn = Manager.getConnection(base);
		try {
			ArrayList<String[]> l = new ArrayList<String[]>();
			ResultSet rs = conn.createStatement().executeQuery("select * from \"" + table + "\"");
			String[] row = new String[rs.getMetaData().getColumnCount()];
			for (int i = 0; i < row.length; i++) {
				row[i] = rs.getMetaData().getColumnName(i + 1);
			}
			l.add(row);
			while (rs.next()) {
				row = new String[row.length];
				for (int i = 0; i < row.length; i++) {
					row[i] = rs.getString(i + 1);
				}
				l.add(row);
			}
			return l;
		} finally {
			conn.close();
		}
	}

	public void remove() {
	}
}
