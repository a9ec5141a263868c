package zenvizo.util;

import java.util.StringTokenizer;

/**
 * Splits a string into tokens separated by any of the delimiter characters.
 */
public class StringParser {
	StringTokenizer st;

	public StringParser(String s, String delimiters) {
		st = new StringTokenizer(s, delimiters);
	}

	public boolean hasMoreTokens() {
		return st.hasMoreTokens();
	}

	public String nextToken() {
		return st.nextToken().trim();
	}
}
