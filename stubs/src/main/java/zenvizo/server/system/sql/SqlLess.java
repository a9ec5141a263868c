/*
 * Stand-in for the application server that the scheduler was part of: its SQL service, which
 * describes and reads the tables of a database.
 */
package zenvizo.server.system.sql;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;

public interface SqlLess extends Remote {
	/** DriverName: the JDBC driver's name */
	Properties getInfo(String base) throws RemoteException, SQLException;

	/** the table names */
	ArrayList showTables(String base) throws RemoteException, SQLException;

	/** a String[6] a column: name, type, size, scale, nullable YES/NO, primary key YES/NO */
	ArrayList describeTable(String base, String table) throws RemoteException, SQLException;

	/** a String[] a row, row 0 the column names; "__all__" reads every row */
	ArrayList viewData(String base, String table, String filter) throws RemoteException, SQLException;

	void remove() throws RemoteException;
}
