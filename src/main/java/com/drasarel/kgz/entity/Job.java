/*
 * Holds one job posting: display text fields, numeric IDs for salary, job type, education and work
 * experience, flags for favourite, interview, recommend and ID check, map coordinates, and share
 * data. The same class also carries a result status and message, so one object describes both a
 * posting and the outcome of the request that returned it. Gson fills it by field name, except
 * that the JSON keys "info" and "flag" go into msg and code. SwipeJobAdapter reads its name,
 * company, salary, area, work experience and interview flag.
 */
package com.drasarel.kgz.entity;

import com.drasarel.extend.json.ResultCode;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * 岗位
 */
public class Job {

	private String Area;// Area=城市
	private String JobType;// JobType=岗位大类
	private int SalaryID;
	private String InterviewSkills;// InterviewSkills=面试技巧
	private boolean isFavourite;// 是否收藏
	/**
	 * ID and JobID are Strings, unlike the int IDs in BindInfo, Feedback and Place.
	 */
	private String ID;// 指标编号
	private String Welfare;// Welfare=福利待遇
	private int JobTypeID;// JobTypeID=岗位大类ID
	private int EducationID;
	private String WorkExperience;// WorkExperience=工作经验
	/**
	 * Read by SwipeJobAdapter to draw the job name gray when true, unless that adapter was given
	 * two or more args.
	 */
	private boolean isInterview;
	private String Education;// Education=学历要求
	private int Number;// 招聘人数
	private String Contact;// Contact=联系人
	private int WorkExperienceID;// WorkExperienceID=工作经验ID
	private String Description;// Description=岗位描述
	private String Name;// Name=岗位名称
	private boolean isRecommend;// isRecommend=是否可以推荐好友
	private boolean isVerifyID;// isVerifyID=是否需要身份证
	private String Address;// Address=公司地址
	/**
	 * Kept as a Date, unlike the String InterviewTime, so formatting is left to whoever displays
	 * it.
	 */
	private Date RefreshTime;// RefreshTime=刷新时间
	private String InterviewTime;// InterviewTime=面试时间
	private String Salary;// Salary=工资
	private String AwardInfo;// AwardInfo=返介绍报酬
	private String JobID;// JobID=岗位ID
	private String CompanyName;// CompanyName=公司名称
	/**
	 * Gson fills msg from the JSON key "info" rather than from a key named msg.
	 */
	@SerializedName("info")
	private String msg;

	private String CompanyID;

	/**
	 * Filled from the JSON key "flag". It starts as FAIL, so a response without that key leaves
	 * the object marked as failed.
	 */
	@SerializedName("flag")
	private ResultCode code = ResultCode.FAIL;

	/** 分享链接 */
	private String ShareLink;
	/** 分享信息 */
	private String ShareInfo;

	/**
	 * Boxed Double, so a missing coordinate stays null. Callers must check for null before
	 * unboxing, because auto-unboxing null throws NullPointerException.
	 */
	private Double Lng;

	private Double Lat;

	public ResultCode getCode() {

		return code;
	}

	public void setCode(ResultCode code) {

		this.code = code;
	}

	public String getMsg() {

		return msg;
	}

	public void setMsg(String msg) {

		this.msg = msg;
	}

	public String getID() {

		return ID;
	}

	public void setID(String iD) {

		ID = iD;
	}

	public String getName() {

		return Name;
	}

	public void setName(String name) {

		Name = name;
	}

	public int getNumber() {

		return Number;
	}

	public void setNumber(int number) {

		Number = number;
	}

	public String getAddress() {

		return Address;
	}

	public void setAddress(String address) {

		Address = address;
	}

	public String getSalary() {

		return Salary;
	}

	public void setSalary(String salary) {

		Salary = salary;
	}

	public int getSalaryID() {

		return SalaryID;
	}

	public void setSalaryID(int salaryID) {

		SalaryID = salaryID;
	}

	public String getJobType() {

		return JobType;
	}

	public void setJobType(String jobType) {

		JobType = jobType;
	}

	public int getJobTypeID() {

		return JobTypeID;
	}

	public void setJobTypeID(int jobTypeID) {

		JobTypeID = jobTypeID;
	}

	public String getEducation() {

		return Education;
	}

	public void setEducation(String education) {

		Education = education;
	}

	public int getEducationID() {

		return EducationID;
	}

	public void setEducationID(int educationID) {

		EducationID = educationID;
	}

	public String getWorkExperience() {

		return WorkExperience;
	}

	public void setWorkExperience(String workExperience) {

		WorkExperience = workExperience;
	}

	public int getWorkExperienceID() {

		return WorkExperienceID;
	}

	public void setWorkExperienceID(int workExperienceID) {

		WorkExperienceID = workExperienceID;
	}

	public String getContact() {

		return Contact;
	}

	public void setContact(String contact) {

		Contact = contact;
	}

	public String getInterviewTime() {

		return InterviewTime;
	}

	public void setInterviewTime(String interviewTime) {

		InterviewTime = interviewTime;
	}

	public String getCompanyName() {

		return CompanyName;
	}

	public void setCompanyName(String companyName) {

		CompanyName = companyName;
	}

	/**
	 * Boolean accessors drop the field's "is" prefix in their setters, e.g. setInterview sets
	 * isInterview.
	 */
	public boolean isInterview() {

		return isInterview;
	}

	public void setInterview(boolean isInterview) {

		this.isInterview = isInterview;
	}

	public String getDescription() {

		return Description;
	}

	public void setDescription(String description) {

		Description = description;
	}

	public String getArea() {

		return Area;
	}

	public void setArea(String area) {

		Area = area;
	}

	public String getInterviewSkills() {

		return InterviewSkills;
	}

	public void setInterviewSkills(String interviewSkills) {

		InterviewSkills = interviewSkills;
	}

	public String getJobID() {

		return JobID;
	}

	public void setJobID(String jobID) {

		JobID = jobID;
	}

	public Date getRefreshTime() {

		return RefreshTime;
	}

	public void setRefreshTime(Date refreshTime) {

		RefreshTime = refreshTime;
	}

	public String getWelfare() {

		return Welfare;
	}

	public void setWelfare(String welfare) {

		Welfare = welfare;
	}

	public boolean isVerifyID() {

		return isVerifyID;
	}

	public void setVerifyID(boolean isVerifyID) {

		this.isVerifyID = isVerifyID;
	}

	public boolean isFavourite() {

		return isFavourite;
	}

	public void setFavourite(boolean isFavourite) {

		this.isFavourite = isFavourite;
	}

	public boolean isRecommend() {

		return isRecommend;
	}

	public void setRecommend(boolean isRecommend) {

		this.isRecommend = isRecommend;
	}

	public String getCompanyID() {

		return CompanyID;
	}

	public void setCompanyID(String companyID) {

		CompanyID = companyID;
	}

	public String getShareLink() {

		return ShareLink;
	}

	public void setShareLink(String shareLink) {

		ShareLink = shareLink;
	}

	public String getShareInfo() {

		return ShareInfo;
	}

	public void setShareInfo(String shareInfo) {

		ShareInfo = shareInfo;
	}

	public Double getLng() {

		return Lng;
	}

	public void setLng(Double lng) {

		Lng = lng;
	}

	public Double getLat() {

		return Lat;
	}

	public void setLat(Double lat) {

		Lat = lat;
	}

	public String getAwardInfo() {

		return AwardInfo;
	}

	public void setAwardInfo(String awardInfo) {
		AwardInfo = awardInfo;
	}

}
