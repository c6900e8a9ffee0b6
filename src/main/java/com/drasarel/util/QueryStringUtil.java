/*
 * Turns the parameter part of a URL into a map: toMap takes the text after the first "?", or after
 * the first "#" if there is no "?", and transform splits it on "&" and then on the first "=". For
 * "a?x=1&x=2#y" the map is {x="2#y"}, because a later duplicate key overwrites an earlier one.
 */
package com.drasarel.util;

import java.util.HashMap;
import java.util.Map;

public class QueryStringUtil {
	public static Map<String, String> toMap(String urlString) {
		return urlString.indexOf("?") > -1 ? transform(urlString.substring(urlString
				.indexOf("?") + 1)) : (
			urlString.indexOf("#") > -1 ? transform(urlString.substring(urlString
					.indexOf("#") + 1)) : null
		);
	}

	private static Map<String, String> transform(String args) {
		Map<String, String> resultMap = new HashMap<String, String>();
		String []    keysAndValues = args.split("&");
		for (String s : keysAndValues) {
			String[] pair = s.split("=", 2);
			// a key without "=" gets an empty value; the value runs from the first "=" on
			resultMap.put(pair[0], pair.length > 1 ? pair[1] : "");
		}
		return resultMap;
	}
}
