/*
 * Common envelope for server responses, filled by Gson: a result flag, a message, the payload in
 * Datas and paging numbers. User, Company and Work extend it, so one object carries both the
 * envelope and its own fields.
 */
package com.drasarel.kgz.entity;

import com.drasarel.extend.json.ResultCode;
import com.google.gson.annotations.SerializedName;

/**
 * 接口返回结果: flag, info, Datas, Page, Count
 */
public class ResultObject<T> {

	/**
	 * Gson fills this from the "flag" key. It starts as FAIL, so a response without that key reads
	 * as failure.
	 */
	@SerializedName("flag")
	private ResultCode code = ResultCode.FAIL;

	/** 提示信息 */
	@SerializedName(value = "info", alternate = {"Info"})
	private String msg;

	/** 数据 */
	private T Datas;

	/** 当前页 */
	private int Page;

	/** 总页数 */
	private int Count;

	public ResultCode getCode() {

		return code;
	}

	public void setCode(ResultCode code) {

		this.code = code;
	}

	/**
	 * Filled from either the "info" or the "Info" key; if both appear, Gson keeps the one it reads
	 * last.
	 */
	public String getMsg() {

		return msg;
	}

	public void setMsg(String msg) {

		this.msg = msg;
	}

	public T getDatas() {

		return Datas;
	}

	public void setDatas(T datas) {

		Datas = datas;
	}

	/**
	 * Page and Count read as 0 when the response leaves them out.
	 */
	public int getPage() {

		return Page;
	}

	public void setPage(int page) {

		Page = page;
	}

	public int getCount() {

		return Count;
	}

	public void setCount(int count) {

		Count = count;
	}
}
