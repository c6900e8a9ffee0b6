/*
 * Holds a resume along with the result data inherited from ResultObject: personal details,
 * education, marriage and work-experience text with their numeric IDs, expected salary, location
 * codes, status, identity fields and school details. Three lists carry desired positions, desired
 * work places and work history. The constructor creates them empty, so their getters return
 * non-null lists until a setter stores null. getBirthday turns the stored Date into a yyyy-MM-dd
 * string and substitutes a fixed default for the unset date, while setBirthday takes a Date, so
 * reading and writing the birthday use different types.
 */
package com.drasarel.kgz.entity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 简历
 */
public class Resume<T> extends ResultObject<T> {

	/** ID */
	private int ID;

	/** 性别 */
	private String Gender;
	/** 性别ID */
	private boolean GenderID;
	/** 生日 */
	private Date Birthday;
	/** 真实年龄 */
	private String BirthdayYear;
	/** 家乡 */
	private String Hometown;
	/** 家乡ID */
	private String HometownID;
	/** 学历 */
	private String Education;
	/** 学历ID */
	private int EducationID;
	/** 婚姻状况 */
	private String Marriage;
	/** 婚姻状态ID */
	private int MarriageID;
	/** 工作经验 */
	private String WorkExperience;
	/** 工作经验ID */
	private int WorkExperienceID;
	/** 期望薪金 */
	private int Salary;
	/** 地点名称 */
	private String Area;
	/** 城市拼音 */
	private String CityPY;
	/** 国家编码 */
	private String RegionCode;
	/** 城市编码 */
	private String HotspotCode;
	/** 自我评价 */
	private String Description;
	/** 期望岗位 */
	private String PositionID;
	/** 简历状态描述 */
	private String StatusDescription;
	/** 简历状态 */
	private int Status;
	/** 创建时间 */
	private Date CreatedTime;
	/** 真实姓名 */
	private String RealName;
	/** 身份证 */
	private String IDNumber;
	/** 现居住 */
	private String CurrentResidence;
	/** 户籍地 */
	private String Residence;
	/** 专业名称 */
	private String Specialty;
	/** 学校名称 */
	private String School;
	/** 开始时间 */
	private String StartTime;
	/** 离开时间 */
	private String LeaveTime;

	/** 期望岗位 */
	private List<Desired> PositionList;
	/** 期望地点 */
	private List<Place> WorkPlaceList;
	/** 工作经历 */
	private List<Work> WorkExperienceList;

	public Resume() {

		// The lists start empty so callers can add to or iterate them without a null check.
		this.WorkExperienceList = new ArrayList<>();
		this.WorkPlaceList = new ArrayList<>();
		this.PositionList = new ArrayList<>();
	}

	public String getBirthday() {

		// Returns an empty string when no birthday is set, so callers get text rather than null.
		String result = "";
		if (Birthday != null) {
			// Formatted in the device's default locale and time zone with a new SimpleDateFormat
			// on each call, so no formatter is shared between threads.
			result = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Birthday);
			// 未设置的日期显示默认生日
			if ("0001-01-01".equals(result)) {
				// Example: a Birthday that formats as 0001-01-01 returns 1986-06-15, while one
				// that formats as 1990-03-02 is returned unchanged.
				result = "1986-06-15";
			}
		}

		return result;
	}

	public int getID() {

		return ID;
	}

	public void setID(int iD) {

		ID = iD;
	}

	public String getGender() {

		return Gender;
	}

	public void setGender(String gender) {
		Gender = gender;
	}

	/**
	 * GenderID holds a boolean, unlike the int IDs for education and marriage.
	 */
	public boolean isGenderID() {

		return GenderID;
	}

	public void setGenderID(boolean genderID) {

		GenderID = genderID;
	}

	/**
	 * Takes a Date while getBirthday returns a String, so the value read back is the formatted
	 * text, not the object passed in.
	 */
	public void setBirthday(Date birthday) {
		Birthday = birthday;
	}

	public String getBirthdayYear() {

		return BirthdayYear;
	}

	public void setBirthdayYear(String birthdayYear) {

		BirthdayYear = birthdayYear;
	}

	public String getHometown() {

		return Hometown;
	}

	public void setHometown(String hometown) {

		Hometown = hometown;
	}

	public String getHometownID() {

		return HometownID;
	}

	public void setHometownID(String hometownID) {

		HometownID = hometownID;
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

	public String getMarriage() {

		return Marriage;
	}

	public void setMarriage(String marriage) {

		Marriage = marriage;
	}

	public int getMarriageID() {

		return MarriageID;
	}

	public void setMarriageID(int marriageID) {

		MarriageID = marriageID;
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

	/**
	 * Salary is an int here, while Job keeps its salary as text.
	 */
	public int getSalary() {

		return Salary;
	}

	public void setSalary(int salary) {

		Salary = salary;
	}

	public String getArea() {

		return Area;
	}

	public void setArea(String area) {

		Area = area;
	}

	public String getCityPY() {

		return CityPY;
	}

	public void setCityPY(String cityPY) {

		CityPY = cityPY;
	}

	public String getRegionCode() {

		return RegionCode;
	}

	public void setRegionCode(String regionCode) {

		RegionCode = regionCode;
	}

	public String getHotspotCode() {

		return HotspotCode;
	}

	public void setHotspotCode(String hotspotCode) {

		HotspotCode = hotspotCode;
	}

	public String getDescription() {

		return Description;
	}

	public void setDescription(String description) {

		Description = description;
	}

	/**
	 * PositionID is a single String kept alongside the PositionList of Desired entries; the two
	 * are stored independently.
	 */
	public String getPositionID() {

		return PositionID;
	}

	public void setPositionID(String positionID) {

		PositionID = positionID;
	}

	public String getStatusDescription() {

		return StatusDescription;
	}

	public void setStatusDescription(String statusDescription) {

		StatusDescription = statusDescription;
	}

	public int getStatus() {

		return Status;
	}

	public void setStatus(int status) {

		Status = status;
	}

	public Date getCreatedTime() {

		return CreatedTime;
	}

	public void setCreatedTime(Date createdTime) {

		CreatedTime = createdTime;
	}

	public String getRealName() {

		return RealName;
	}

	public void setRealName(String realName) {

		RealName = realName;
	}

	public String getIDNumber() {

		return IDNumber;
	}

	public void setIDNumber(String iDNumber) {

		IDNumber = iDNumber;
	}

	public String getCurrentResidence() {

		return CurrentResidence;
	}

	public void setCurrentResidence(String currentResidence) {

		CurrentResidence = currentResidence;
	}

	public String getResidence() {

		return Residence;
	}

	public void setResidence(String residence) {

		Residence = residence;
	}

	public String getSpecialty() {

		return Specialty;
	}

	public void setSpecialty(String specialty) {

		Specialty = specialty;
	}

	public String getSchool() {

		return School;
	}

	public void setSchool(String school) {

		School = school;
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

	public List<Work> getWorkExperienceList() {

		return WorkExperienceList;
	}

	/**
	 * The list setters store the given list itself, so passing null here replaces the empty list
	 * made by the constructor.
	 */
	public void setWorkExperienceList(List<Work> workExperienceList) {

		WorkExperienceList = workExperienceList;
	}

	public List<Place> getWorkPlaceList() {

		return WorkPlaceList;
	}

	public void setWorkPlaceList(List<Place> workPlaceList) {

		WorkPlaceList = workPlaceList;
	}

	public List<Desired> getPositionList() {

		return PositionList;
	}

	public void setPositionList(List<Desired> positionList) {

		PositionList = positionList;
	}
}
