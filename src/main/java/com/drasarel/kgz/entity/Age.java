package com.drasarel.kgz.entity;

/**
 * 年龄(字典表 Age: key/value)
 */
public class Age {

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
