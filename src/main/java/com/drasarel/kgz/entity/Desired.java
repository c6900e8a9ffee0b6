/*
 * A desired job: its ID and name, which DesiredAdapter lists. The ID is a String, the same type as
 * Position.ID.
 */
package com.drasarel.kgz.entity;

/**
 * 期望岗位 (ID = 职位 Position.ID)
 */
public class Desired {

	/** 职位ID */
	private String ID;
	/** 职位名称 */
	private String Name;

	public String getID() {

		return ID;
	}

	public void setID(String ID) {

		this.ID = ID;
	}

	public String getName() {

		return Name;
	}

	public void setName(String name) {

		Name = name;
	}
}
