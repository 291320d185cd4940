/*
 * Replaces a library of the maker (com.jalveria.util) that cannot be had: a small working
 * replacement written from what its callers need.
 */
package com.jalveria.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits and builds dotted bean property paths such as "a.situation(INITIAL).value" or
 * "rows[2].amount".
 */
public final class PropertyNameUtil {

	private PropertyNameUtil() {
	}

	/**
	 * Splits a path at the dots that are not inside () or []; an index or key stays with its
	 * segment: "a.b(x.y)[2].c" gives [a, b(x.y)[2], c].
	 */
	public static List<String> splitIncludeIndexes(String path) {
		List<String> result = new ArrayList<String>();
		int depth = 0;
		int start = 0;
		for (int i = 0; i < path.length(); i++) {
			char c = path.charAt(i);
			if (c == '(' || c == '[') {
				depth++;
			} else if (c == ')' || c == ']') {
				depth--;
			} else if (c == '.' && depth == 0) {
				result.add(path.substring(start, i));
				start = i + 1;
			}
		}
		result.add(path.substring(start));
		return result;
	}

	/**
	 * Appends a segment to a path: "." + segment, or only the segment when the path is empty.
	 */
	public static void add(StringBuffer path, String segment) {
		if (path.length() > 0) {
			path.append('.');
		}
		path.append(segment);
	}
}
