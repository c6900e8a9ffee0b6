/*
 * One node of the province, city and district tree, holding a name, a code and the next level down
 * in list. getList returns the stored list itself, so changes made through it change this node's
 * children.
 */
package com.drasarel.kgz.entity;

import java.util.List;

/**
 * 城市 (assets city.xml: 省 > 市 > 区)
 */
public class City {

	/** 名称 */
	private String Name;
	/** 编码 */
	private String Code;
	/** 下级 */
	private List<City> list;

	public String getName() {

		return Name;
	}

	public void setName(String name) {

		Name = name;
	}

	public String getCode() {

		return Code;
	}

	public void setCode(String code) {

		Code = code;
	}

	public List<City> getList() {

		return list;
	}

	public void setList(List<City> list) {

		this.list = list;
	}

	/**
	 * Pickers and adapters show the item by its toString, which is the name.
	 */
	@Override
	public String toString() {

		return Name;
	}
}
