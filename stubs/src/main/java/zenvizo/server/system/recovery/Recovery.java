/*
 * Stand-in for the application server that the scheduler was part of: its recovery service,
 * which replays a failed call that a data logger holds.
 */
package zenvizo.server.system.recovery;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface Recovery extends Remote {
	/** recover the call (time, sequence) of the data logger log after delay ms */
	void setTimer(String log, long delay, Long time, Long sequence) throws RemoteException;

	void remove() throws RemoteException;
}
