/*
 * Stand-in for the application server that the scheduler was part of: the transaction context
 * that carries the caller's identity. The stand-in services do not read it.
 */
package zenvizo.transaction;

public class TxContext {
	String user;
	String password;

	public void setUser(String s) {
		user = s;
	}

	public void setPassword(String s) {
		password = s;
	}
}
