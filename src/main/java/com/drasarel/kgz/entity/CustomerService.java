/*
 * One customer service entry as OnlineAdapter shows it: numeric ID, name, avatar image URL, intro
 * text and a ready-to-show creation time. These are plain fields with getters and setters and no
 * checks.
 */
package com.drasarel.kgz.entity;

/**
 * 在线客服
 */
public class CustomerService {

	/** ID */
	private int ID;
	/** 客服名称 */
	private String Name;
	/** 头像 */
	private String Image;
	/** 简介 */
	private String Content;
	/** 时间 */
	private String ShowCreatedTime;

	public int getID() {

		return ID;
	}

	public void setID(int ID) {

		this.ID = ID;
	}

	public String getName() {

		return Name;
	}

	public void setName(String name) {

		Name = name;
	}

	public String getImage() {

		return Image;
	}

	public void setImage(String image) {

		Image = image;
	}

	public String getContent() {

		return Content;
	}

	public void setContent(String content) {

		Content = content;
	}

	public String getShowCreatedTime() {

		return ShowCreatedTime;
	}

	public void setShowCreatedTime(String showCreatedTime) {

		ShowCreatedTime = showCreatedTime;
	}
}
