/*
 * Holds a message count together with a result flag for the request that produced it.
 */
package com.drasarel.kgz.entity;

import com.drasarel.extend.json.ResultCode;

/**
 * 消息数量
 */
public class Count {
	/**
	 * Defaults to FAIL, so an object whose flag was never set reads as a failure.
	 */
	private ResultCode flag = ResultCode.FAIL;

	public ResultCode getFlag() {
		return flag;
	}

	public void setFlag(ResultCode flag) {
		this.flag = flag;
	}

	/** 数量 */
	private int Count;

	public int getCount() {

		return Count;
	}

	public void setCount(int count) {

		Count = count;
	}
}
