// Part of the stand-in for the app's REST server: its reference lists, read from the same src/main/sql/kgz.sql that kgz.db is built from.
package com.drasarel.kgz.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rows of kgz.sql's INSERT lines, table name to rows (column name to value), and the look-ups the server needs.
 */
class RefData {

	private static final Pattern INSERT = Pattern.compile("^INSERT INTO (\\w+) \\(([^)]*)\\) VALUES \\((.*)\\);\\s*$");

	final Map<String, List<Map<String, String>>> tables = new HashMap<>();

	/** Reads kgz.sql from -Dkgz.sql, else src/main/sql/kgz.sql under the working directory, else the classpath. */
	static RefData load() throws IOException {
		String path = System.getProperty("kgz.sql", "src/main/sql/kgz.sql");
		InputStream in;
		if (new File(path).isFile())
			in = new FileInputStream(path);
		else
			in = RefData.class.getResourceAsStream("/kgz.sql");
		if (in == null)
			throw new IOException("kgz.sql not found (run from the project directory or set -Dkgz.sql=...)");
		RefData data = new RefData();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				Matcher m = INSERT.matcher(line.trim());
				if (!m.matches())
					continue;
				String[] cols = m.group(2).split(",");
				List<String> vals = values(m.group(3));
				Map<String, String> row = new LinkedHashMap<>();
				for (int i = 0; i < cols.length; i++)
					row.put(cols[i].trim(), vals.get(i));
				data.tables.computeIfAbsent(m.group(1), k -> new ArrayList<>()).add(row);
			}
		}
		return data;
	}

	/** Splits "'a', 1, 'it''s'" into its values. */
	private static List<String> values(String s) {
		List<String> out = new ArrayList<>();
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			if (c == ' ' || c == ',') {
				i++;
			} else if (c == '\'') {
				StringBuilder sb = new StringBuilder();
				i++;
				while (i < s.length()) {
					if (s.charAt(i) == '\'') {
						if (i + 1 < s.length() && s.charAt(i + 1) == '\'') {
							sb.append('\'');
							i += 2;
							continue;
						}
						i++;
						break;
					}
					sb.append(s.charAt(i++));
				}
				out.add(sb.toString());
			} else {
				int j = s.indexOf(',', i);
				if (j < 0)
					j = s.length();
				out.add(s.substring(i, j).trim());
				i = j;
			}
		}
		return out;
	}

	List<Map<String, String>> rows(String table) {
		List<Map<String, String>> rows = tables.get(table);
		return rows == null ? new ArrayList<Map<String, String>>() : rows;
	}

	/** The first row of table whose column equals value (and whose level equals level unless level is null). */
	Map<String, String> find(String table, String column, String value, String level) {
		if (value == null)
			return null;
		for (Map<String, String> row : rows(table))
			if (value.equals(row.get(column)) && (level == null || level.equals(row.get("level"))))
				return row;
		return null;
	}

	/** The display value of a key/value table's key, or null. */
	String value(String table, String key) {
		Map<String, String> row = find(table, "key", key, null);
		return row == null ? null : row.get("value");
	}

	/** Whether a search parameter means "any": blank, -1, or a key whose value is 不限. */
	boolean any(String table, String key) {
		return key == null || key.trim().isEmpty() || "-1".equals(key) || "不限".equals(key)
				|| (table != null && "不限".equals(value(table, key)));
	}

	/** Name of a city (by pinyin) / region / hotspot (by code). */
	String city(String py) {
		Map<String, String> row = find("Hotspot", "PY", py, "0");
		return row == null ? null : row.get("Name");
	}

	String hotspot(String code, String level) {
		Map<String, String> row = find("Hotspot", "Code", code, level);
		return row == null ? null : row.get("Name");
	}

	/** "北京 朝阳区 [国贸]" for a place; parts that are unknown are left out. */
	String placeName(String cityPY, String regionCode, String hotspotCode) {
		StringBuilder sb = new StringBuilder();
		for (String s : new String[] { city(cityPY), hotspot(regionCode, "1"), hotspot(hotspotCode, "2") })
			if (s != null)
				sb.append(sb.length() > 0 ? " " : "").append(s);
		return sb.toString();
	}

	/** The level-1 Position row of an id (a "whole category" row when the id is a category). */
	Map<String, String> position(String id) {
		return find("Position", "ID", id, "1");
	}

	/** Category id of a position id (the id itself when it is a category). */
	String category(String id) {
		Map<String, String> row = position(id);
		return row == null ? null : row.get("ParentID");
	}

	/** Display name of a desired position: the category's name for a "whole category" id, else the child's name. */
	String positionName(String id) {
		Map<String, String> row = position(id);
		if (row == null)
			return null;
		if (row.get("ID").equals(row.get("ParentID"))) {
			Map<String, String> cat = find("Position", "ID", id, "0");
			return cat == null ? row.get("Name") : cat.get("Name");
		}
		return row.get("Name");
	}
}
