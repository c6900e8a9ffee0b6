/*
 * A dictionary row that holds a code in key and its display text in value. The empty subclasses
 * reuse it so each table gets its own type.
 */
package com.drasarel.kgz.entity;

/**
 * 字典表的一行: key/value (表名为子类的类名)
 */
public class KeyValue {

	/** 编码 */
	private String key;
	/** 名称 */
	private String value;

	public String getKey() {

		return key;
	}

	public void setKey(String key) {

		this.key = key;
	}

	public String getValue() {

		return value;
	}

	public void setValue(String value) {

		this.value = value;
	}

	/**
	 * Pickers and filters show the item by its toString, which is the display value.
	 */
	@Override
	public String toString() {

		return value;
	}
}
