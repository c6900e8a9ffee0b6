/*
 * A welfare dictionary row that can also be built in code from a key and a value.
 */
package com.drasarel.kgz.entity;

/**
 * 福利(字典表 Welfare: key/value)
 */
public class Welfare extends KeyValue {

	/**
	 * Written out because declaring the two-argument constructor removes Java's implicit
	 * no-argument one.
	 */
	public Welfare() {
	}

	public Welfare(String key, String value) {

		setKey(key);
		setValue(value);
	}
}
