/*
 * Stand-in for the application server that the scheduler was part of: the home of its SQL
 * service.
 */
package zenvizo.server.system.sql;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface SqlLessHome extends Remote {
	SqlLess create() throws RemoteException;
}
