/*
 * A node in the city, area and business-district hierarchy. It can be read as a flat row, using
 * level and the parent path, or as nested JSON with its children in List. toString returns Name so
 * FilterAdapter can show it directly.
 */
package com.drasarel.kgz.entity;

import java.util.List;

/**
 * 商圈(字典表 Hotspot, 三级: level 0 = 城市, 1 = 区域, 2 = 商圈; parent = "0", "0|城市编码", "0|城市编码|区域编码")
 */
public class Hotspot {

	/** 行号 */
	private int id;
	/** 编码 */
	private String Code;
	/** 名称 */
	private String Name;
	/** 城市拼音 */
	private String PY;
	/** 层级 */
	private int level;
	/** 上级路径 */
	private String parent;
	/** 下级 (JSON only) */
	private List<Hotspot> List;

	public int getId() {

		return id;
	}

	public void setId(int id) {

		this.id = id;
	}

	public String getCode() {

		return Code;
	}

	public void setCode(String code) {

		Code = code;
	}

	public String getName() {

		return Name;
	}

	public void setName(String name) {

		Name = name;
	}

	public String getPY() {

		return PY;
	}

	public void setPY(String PY) {

		this.PY = PY;
	}

	public int getLevel() {

		return level;
	}

	public void setLevel(int level) {

		this.level = level;
	}

	public String getParent() {

		return parent;
	}

	public void setParent(String parent) {

		this.parent = parent;
	}

	/**
	 * The field is named List, yet List<Hotspot> here still means java.util.List, because field
	 * names and type names are kept apart in Java.
	 */
	public List<Hotspot> getList() {

		return List;
	}

	public void setList(List<Hotspot> list) {

		List = list;
	}

	/**
	 * Pickers and adapters show the item by its toString, which is the name.
	 */
	@Override
	public String toString() {

		return Name;
	}
}
