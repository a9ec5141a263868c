/*
 * Stand-in for the application server that the scheduler was part of: a user of principals.xml, whose password is
 * kept plain or encrypted (zenvizo.util.Cipher, key WL).
 */
package zenvizo.server.deploy.runtime;

import zenvizo.util.Cipher;

public class User {
	String name;
	String password;
	String encryptedPassword;

	public String getName() {
		return name;
	}

	public void setName(String s) {
		name = s;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String s) {
		password = s;
	}

	public String getEncryptedPassword() {
		return encryptedPassword;
	}

	public void setEncryptedPassword(String s) {
		encryptedPassword = s;
	}

	public String decrypt(String s) throws Exception {
		return Cipher.decrypt("WL", s);
	}

	/**
	 * Whether password is this user's password.
	 */
	public boolean checkPassword(String s) throws Exception {
		return s != null && s.equals(encryptedPassword != null ? decrypt(encryptedPassword) : password);
	}
}
