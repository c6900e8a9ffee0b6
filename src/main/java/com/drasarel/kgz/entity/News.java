/*
 * Holds one message item: its id, text content, a type code plus display label, a web address, and
 * its creation time as both a Date and a display string. It implements Serializable, so whole
 * instances can be written and read back with Java serialization.
 */
package com.drasarel.kgz.entity;

import java.io.Serializable;
import java.util.Date;

public class News implements Serializable {

	/**
	 * A fixed serialVersionUID lets serialized instances be read back after compatible class
	 * changes; changing it makes older streams fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 2904923910123192625L;
	/** ID */
	private String ID;
	/** 内容 */
	private String Content;
	/** 消息项目 */
	private String ShowMessageType;
	/** 网页 */
	private String Url;
	/** 消息类型 */
	private int MessageType;
	/** 创建时间 */
	private Date CreatedTime;
	/** 创建时间 */
	private String ShowCreatedTime;

	public String getID() {

		return ID;
	}

	public void setID(String iD) {

		ID = iD;
	}

	public String getContent() {

		return Content;
	}

	public void setContent(String content) {

		Content = content;
	}

	public String getShowMessageType() {

		return ShowMessageType;
	}

	public void setShowMessageType(String showMessageType) {

		ShowMessageType = showMessageType;
	}

	public int getMessageType() {

		return MessageType;
	}

	public void setMessageType(int messageType) {

		MessageType = messageType;
	}

	/**
	 * CreatedTime is a Date here while Feedback stores it as a String; ShowCreatedTime holds the
	 * text to show and is set independently.
	 */
	public Date getCreatedTime() {

		return CreatedTime;
	}

	public void setCreatedTime(Date createdTime) {

		CreatedTime = createdTime;
	}

	public String getUrl() {

		return Url;
	}

	public void setUrl(String url) {

		Url = url;
	}

	public String getShowCreatedTime() {
		return ShowCreatedTime;
	}

	public void setShowCreatedTime(String showCreatedTime) {
		ShowCreatedTime = showCreatedTime;
	}

}
