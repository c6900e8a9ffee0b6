/*
 * Event asking the interview page to switch to the page at index. It cannot be changed after it is
 * built.
 */
package com.drasarel.kgz.event;

/**
 * 切换到面试页的第 index 页
 */
public class RegisterEvent {

	private int index;

	public RegisterEvent(int index) {

		this.index = index;
	}

	public int getIndex() {

		return index;
	}
}
