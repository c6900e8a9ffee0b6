/*
 * A logged-in user as the server returns it, carrying the ResultObject envelope plus ID, token,
 * real name, mobile, email, avatar and a VIP flag. The token is read from either "Token" or
 * "token". Every other field maps only to a key spelled exactly like the field, because Gson uses
 * field names by default.
 */
package com.drasarel.kgz.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 用户
 */
public class User<T> extends ResultObject<T> {

	/** ID */
	private int ID;
	/** 令牌 */
	@SerializedName(value = "Token", alternate = {"token"})
	private String Token;
	/** 真实姓名 */
	private String RealName;
	/** 手机号 */
	private String Mobile;
	/** 邮箱 */
	private String Email;
	/** 头像 */
	private String Image;
	/** 是否VIP */
	private boolean isVIP;

	public int getID() {

		return ID;
	}

	public void setID(int ID) {

		this.ID = ID;
	}

	public String getToken() {

		return Token;
	}

	public void setToken(String token) {

		Token = token;
	}

	public String getRealName() {

		return RealName;
	}

	public void setRealName(String realName) {

		RealName = realName;
	}

	public String getMobile() {

		return Mobile;
	}

	public void setMobile(String mobile) {

		Mobile = mobile;
	}

	public String getEmail() {

		return Email;
	}

	public void setEmail(String email) {

		Email = email;
	}

	public String getImage() {

		return Image;
	}

	public void setImage(String image) {

		Image = image;
	}

	public boolean isVIP() {

		return isVIP;
	}

	/**
	 * The field isVIP has the accessors isVIP() and setVIP(), so bean-style tools see a property
	 * named VIP.
	 */
	public void setVIP(boolean vIP) {

		isVIP = vIP;
	}
}
