/*
 * One work history entry with company, position and start and leave times. It also carries the
 * ResultObject envelope, so a server response can be parsed straight into it.
 */
package com.drasarel.kgz.entity;

/**
 * 工作经历
 */
public class Work<T> extends ResultObject<T> {

	/** ID */
	private int ID;
	/** 公司名称 */
	private String CompanyName;
	/** 职位 */
	private String Position;
	/** 开始时间 */
	private String StartTime;
	/** 离开时间 */
	private String LeaveTime;

	public int getID() {

		return ID;
	}

	public void setID(int ID) {

		this.ID = ID;
	}

	public String getCompanyName() {

		return CompanyName;
	}

	public void setCompanyName(String companyName) {

		CompanyName = companyName;
	}

	public String getPosition() {

		return Position;
	}

	public void setPosition(String position) {

		Position = position;
	}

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
}
