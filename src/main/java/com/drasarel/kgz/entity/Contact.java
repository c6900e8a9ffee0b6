/*
 * A phone contact in a selectable list: name, number, a sort letter for grouping and a selection
 * flag. isSelected is plain mutable state, changed through setSelected and read back when the list
 * is drawn.
 */
package com.drasarel.kgz.entity;

/**
 * 通讯录联系人
 */
public class Contact {

	/** 姓名 */
	private String ContactName;
	/** 电话 */
	private String PhoneNumber;
	/** 排序字母 */
	private String SortKey;
	/** 是否选中 */
	private boolean isSelected;

	public String getContactName() {

		return ContactName;
	}

	public void setContactName(String contactName) {

		ContactName = contactName;
	}

	public String getPhoneNumber() {

		return PhoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {

		PhoneNumber = phoneNumber;
	}

	public String getSortKey() {

		return SortKey;
	}

	public void setSortKey(String sortKey) {

		SortKey = sortKey;
	}

	public boolean isSelected() {

		return isSelected;
	}

	public void setSelected(boolean selected) {

		isSelected = selected;
	}
}
