/*
 * An immutable id and name pair for one city; either is null when its attribute is absent.
 */
package com.comm.address;

/**
 * A city of res/xml/city.xml.
 */
public class City {
	private String cityid;
	private String cityname;

	public City(String cityid, String cityname) {
		this.cityid = cityid;
		this.cityname = cityname;
	}

	public String getCityid() {
		return cityid;
	}

	public String getCityname() {
		return cityname;
	}
}
