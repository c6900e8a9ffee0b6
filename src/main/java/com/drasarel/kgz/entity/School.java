/*
 * Holds one school record (id, school name, specialty, and start and leave times as text) on top
 * of the result data inherited from ResultObject, and is marked Serializable.
 */
package com.drasarel.kgz.entity;

import java.io.Serializable;

/**
 * 学校
 */
public class School<T> extends ResultObject<T> implements Serializable {

	/** ID */
	private int ID;

	/** 学校名称 */
	private String SchoolName;

	/** 开始时间 */
	private String StartTime;

	/** 离开时间 */
	private String LeaveTime;

	/** 专业名称 */
	private String Specialty;

	public int getID() {
		return ID;
	}

	/**
	 * this. tells the field apart from the parameter of the same name.
	 */
	public void setID(int ID) {
		this.ID = ID;
	}

	public String getSchoolName() {

		return SchoolName;
	}

	public void setSchoolName(String schoolName) {

		SchoolName = schoolName;
	}

	/**
	 * Start and leave times are kept as unparsed strings, so no date format is checked here.
	 */
	public String getStartTime() {

		return StartTime;
	}

	public void setStartTime(String startTime) {

		StartTime = startTime;
	}

	public String getLeaveTime() {

		return LeaveTime;
	}

	public void setLeaveTime(String leaveTime) {

		LeaveTime = leaveTime;
	}

	public String getSpecialty() {

		return Specialty;
	}

	public void setSpecialty(String specialty) {

		Specialty = specialty;
	}
}
