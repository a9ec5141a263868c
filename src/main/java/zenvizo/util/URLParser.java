package zenvizo.util;

import java.net.URI;

/**
 * Parses a server URL such as rmi://localhost:1099/mgmt.
 */
public class URLParser {
	URI uri;

	public URLParser(String url) {
		uri = URI.create(url);
	}

	/**
	 * The port of the URL, or -1 when it names none.
	 */
	public int getPort() {
		return uri.getPort();
	}
}
