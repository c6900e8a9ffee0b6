/*
 * Holds one message or interview-feedback record: its id, a type code and its display label,
 * creation time as raw and display text, content, the related job id, an interview status code
 * with its display text, and a web address. Each value is a plain field with a getter and setter.
 * No setter derives one field from another, so the raw and Show values must be filled separately.
 */
package com.drasarel.kgz.entity;

/**
 * 消息/面试反馈 entity
 */
public class Feedback {

	/** 消息/面试反馈 ID */
	private int ID;
	/** 消息类型 */
	private int MessageType;
	/** 消息类型 */
	private String ShowMessageType;
	/** 创建时间 */
	private String CreatedTime;
	/** 创建时间 */
	private String ShowCreatedTime;
	/** 消息内容 */
	private String Content;
	/** 岗位ID */
	private int JobID;
	/** 面试状态 */
	private int InterviewStatus;
	/** 面试反馈 */
	private String StatusOfInterviewShow;
	/** 网页 */
	private String Url;

	public int getID() {

		return ID;
	}

	public void setID(int iD) {

		ID = iD;
	}

	public int getMessageType() {

		return MessageType;
	}

	public void setMessageType(int messageType) {

		MessageType = messageType;
	}

	/**
	 * ShowMessageType is the text form of MessageType and is stored on its own; changing
	 * MessageType does not update it.
	 */
	public String getShowMessageType() {

		return ShowMessageType;
	}

	public void setShowMessageType(String showMessageType) {

		ShowMessageType = showMessageType;
	}

	public String getCreatedTime() {

		return CreatedTime;
	}

	public void setCreatedTime(String createdTime) {

		CreatedTime = createdTime;
	}

	public String getShowCreatedTime() {
		return ShowCreatedTime;
	}

	public void setShowCreatedTime(String showCreatedTime) {
		ShowCreatedTime = showCreatedTime;
	}

	public String getContent() {

		return Content;
	}

	public void setContent(String content) {

		Content = content;
	}

	/**
	 * JobID is an int here while Job keeps its JobID as a String, so linking the two needs a
	 * conversion.
	 */
	public int getJobID() {

		return JobID;
	}

	public void setJobID(int jobID) {

		JobID = jobID;
	}

	public int getInterviewStatus() {

		return InterviewStatus;
	}

	public void setInterviewStatus(int interviewStatus) {

		InterviewStatus = interviewStatus;
	}

	/**
	 * StatusOfInterviewShow is the display text for InterviewStatus and is likewise stored on its
	 * own.
	 */
	public String getStatusOfInterviewShow() {

		return StatusOfInterviewShow;
	}

	public void setStatusOfInterviewShow(String statusOfInterviewShow) {

		StatusOfInterviewShow = statusOfInterviewShow;
	}

	public String getUrl() {

		return Url;
	}

	public void setUrl(String url) {

		Url = url;
	}
}
