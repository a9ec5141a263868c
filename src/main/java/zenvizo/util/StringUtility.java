package zenvizo.util;

import java.util.ArrayList;

/**
 * String helpers.
 */
public class StringUtility {

	/**
	 * Replace each ${name} by the system property of that name; an unset property gives an
	 * empty string.
	 */
	public static String parseSystemProperty(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		int pos = 0, start;
		while ((start = s.indexOf("${", pos)) >= 0) {
			int end = s.indexOf('}', start);
			if (end < 0) {
				break;
			}
			sb.append(s, pos, start);
			String value = System.getProperty(s.substring(start + 2, end));
			if (value != null) {
				sb.append(value);
			}
			pos = end + 1;
		}
		return sb.append(s.substring(pos)).toString();
	}

	/**
	 * The tokens of s separated by any of the delimiters.
	 */
	public static String[] toArray(String s, String delimiters) {
		ArrayList<String> l = new ArrayList<String>();
		StringParser sp = new StringParser(s, delimiters);
		while (sp.hasMoreTokens()) {
			l.add(sp.nextToken());
		}
		return l.toArray(new String[l.size()]);
	}
}
