/*
 * Stand-in for the application server that the scheduler was part of: the administration of
 * its message broker.
 */
package zenvizo.jms;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface Admin extends Remote {
	/** @throws SecurityException for a wrong user or password */
	void authenticate(String user, String password) throws RemoteException;

	void startDestination(String name) throws RemoteException;

	void stopDestination(String name) throws RemoteException;

	void startGateway(String name) throws RemoteException;

	void stopGateway(String name) throws RemoteException;
}
