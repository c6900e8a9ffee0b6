/*
 * A recommendation record that links a friend's name and phone to a job, together with the job's
 * name, area, salary and required experience for display. ID is an int that identifies the record
 * itself, while JobID is a String that refers to the job.
 */
package com.drasarel.kgz.entity;

/**
 * 推荐 (ID = 推荐记录, JobID = 岗位)
 */
public class Recommend {

	/** ID */
	private int ID;
	/** 岗位ID */
	private String JobID;
	/** 好友姓名 */
	private String RealName;
	/** 好友电话 */
	private String Phone;
	/** 岗位名称 */
	private String Name;
	/** 城市 */
	private String Area;
	/** 工资 */
	private String Salary;
	/** 工作经验 */
	private String WorkExperience;

	/**
	 * An int, so it reads as 0 when the response leaves it out.
	 */
	public int getID() {

		return ID;
	}

	public void setID(int ID) {

		this.ID = ID;
	}

	public String getJobID() {

		return JobID;
	}

	public void setJobID(String jobID) {

		JobID = jobID;
	}

	public String getRealName() {

		return RealName;
	}

	public void setRealName(String realName) {

		RealName = realName;
	}

	public String getPhone() {

		return Phone;
	}

	public void setPhone(String phone) {

		Phone = phone;
	}

	public String getName() {

		return Name;
	}

	public void setName(String name) {

		Name = name;
	}

	public String getArea() {

		return Area;
	}

	public void setArea(String area) {

		Area = area;
	}

	public String getSalary() {

		return Salary;
	}

	public void setSalary(String salary) {

		Salary = salary;
	}

	public String getWorkExperience() {

		return WorkExperience;
	}

	public void setWorkExperience(String workExperience) {

		WorkExperience = workExperience;
	}
}
