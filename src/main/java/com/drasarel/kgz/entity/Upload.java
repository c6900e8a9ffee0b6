/*
 * Holds the reply to an image upload: a result flag, the image path and a message.
 */
package com.drasarel.kgz.entity;

import com.drasarel.extend.json.ResultCode;

public class Upload {
	/**
	 * Starts as FAIL, so the upload counts as failed until a flag is set.
	 */
	private ResultCode flag = ResultCode.FAIL;

	public ResultCode getFlag() {
		return flag;
	}

	public void setFlag(ResultCode flag) {
		this.flag = flag;
	}

	/** 图片路径 */
	private String ImageUrl;

	/** 返回信息 */
	private String Info;

	public String getImageUrl() {
		return ImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}

	public String getInfo() {
		return Info;
	}

	public void setInfo(String info) {
		Info = info;
	}

}
