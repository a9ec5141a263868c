/*
 * Stand-in for the application server that the scheduler was part of: the home of its
 * recovery service.
 */
package zenvizo.server.system.recovery;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RecoveryHome extends Remote {
	Recovery create() throws RemoteException;
}
