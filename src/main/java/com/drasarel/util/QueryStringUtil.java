package com.drasarel.util;

import java.util.HashMap;
import java.util.Map;

public class QueryStringUtil {
	public static Map<String, String> toMap(String urlString) {
		// Text after the first "?" is parsed; "#" is used only when there is no "?". Returns null
		// when neither appears.
		return urlString.indexOf("?") > -1 ? transform(urlString.substring(urlString
				.indexOf("?") + 1)) : (
			urlString.indexOf("#") > -1 ? transform(urlString.substring(urlString
					.indexOf("#") + 1)) : null
		);
	}

	private static Map<String, String> transform(String args) {
		Map<String, String> reusltMap = new HashMap<String, String>();
		String []    keysAndValues = args.split("&");
		for (String s : keysAndValues) {
			String[] temp = s.split("=", 2);
			// a key without "=" gets an empty value; the value runs from the first "=" on
			reusltMap.put(temp[0], temp.length > 1 ? temp[1] : "");
		}
		return reusltMap;
	}
}
