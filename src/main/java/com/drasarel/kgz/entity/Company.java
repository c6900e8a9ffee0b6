/*
 * A company record from the server. Because it extends ResultObject, one object carries the flag,
 * message and paging fields beside the company's name, size, type, address and introduction. The
 * type parameter only types the inherited Datas field.
 */
package com.drasarel.kgz.entity;

/**
 * 公司
 */
public class Company<T> extends ResultObject<T> {

	/** 公司名称 */
	private String Name;
	/** 公司规模 */
	private String CompanySize;
	/** 公司性质 */
	private String CompanyType;
	/** 公司地址 */
	private String Address;
	/** 公司介绍 (HTML) */
	private String Introduction;

	public String getName() {

		return Name;
	}

	public void setName(String name) {

		Name = name;
	}

	public String getCompanySize() {

		return CompanySize;
	}

	public void setCompanySize(String companySize) {

		CompanySize = companySize;
	}

	public String getCompanyType() {

		return CompanyType;
	}

	public void setCompanyType(String companyType) {

		CompanyType = companyType;
	}

	public String getAddress() {

		return Address;
	}

	public void setAddress(String address) {

		Address = address;
	}

	public String getIntroduction() {

		return Introduction;
	}

	public void setIntroduction(String introduction) {

		Introduction = introduction;
	}
}
