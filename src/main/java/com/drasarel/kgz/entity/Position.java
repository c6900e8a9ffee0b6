/*
 * A job category node: either a top-level group or a sub-item that points to its group through
 * ParentID. In nested responses the children sit in PositionList. Desired entries carry a Position
 * ID.
 */
package com.drasarel.kgz.entity;

import java.util.List;

/**
 * 职位(字典表 Position, 两级: level 0 = 大类, level 1 = 小类; 小类 ID 等于 ParentID 表示整个大类)
 */
public class Position {

	/** ID */
	private String ID;
	/** 上级ID */
	private String ParentID;
	/** 名称 */
	private String Name;
	/** 层级 */
	private int level;
	/** 下级职位 (JSON only) */
	private List<Position> PositionList;

	public String getID() {

		return ID;
	}

	public void setID(String ID) {

		this.ID = ID;
	}

	public String getParentID() {

		return ParentID;
	}

	public void setParentID(String parentID) {

		ParentID = parentID;
	}

	public String getName() {

		return Name;
	}

	public void setName(String name) {

		Name = name;
	}

	/**
	 * 0 marks a top-level group and 1 a sub-item. Because an int defaults to 0, an unset level
	 * reads as top level.
	 */
	public int getLevel() {

		return level;
	}

	public void setLevel(int level) {

		this.level = level;
	}

	public List<Position> getPositionList() {

		return PositionList;
	}

	public void setPositionList(List<Position> positionList) {

		PositionList = positionList;
	}

	/**
	 * Pickers and adapters show the item by its toString, which is the name.
	 */
	@Override
	public String toString() {

		return Name;
	}
}
