/*
 * Holds one place: a numeric id, its name, the city pinyin, a region code and a city code. Resume
 * keeps a list of these as its desired work places.
 */
package com.drasarel.kgz.entity;

/**
 * 地点
 */
public class Place {

	/** ID */
	private int ID;
	/** 城市拼音 */
	private String CityPy;
	/** 国家编码 */
	private String RegionCode;
	/** 城市编码 */
	private String HotspotCode;
	/** 城市名称 */
	private String Name;

	public int getID() {
		return ID;
	}

	/**
	 * The parameter shares the field's name, so this. is needed to assign the field rather than
	 * the parameter.
	 */
	public void setID(int ID) {
		this.ID = ID;
	}

	public String getCityPy() {

		return CityPy;
	}

	public void setCityPy(String cityPy) {

		CityPy = cityPy;
	}

	public String getRegionCode() {

		return RegionCode;
	}

	public void setRegionCode(String regionCode) {

		RegionCode = regionCode;
	}

	public String getHotspotCode() {

		return HotspotCode;
	}

	public void setHotspotCode(String hotspotCode) {

		HotspotCode = hotspotCode;
	}

	public String getName() {

		return Name;
	}

	public void setName(String name) {

		Name = name;
	}
}
