/*
 * Immutable holder of one promotion entry, built in one constructor call and read through one
 * getter per field. It carries each place both as a name (Province, City, Region) and as an ID
 * (ProvinceID, CityID, RegionID); these are independent strings that nothing here checks against
 * each other.
 */
package com.bribetia.letisgoagent.model;

/**
 * One spread (promotion) entry of GetSpreadList / GetAgentSpreadList, in the reply's key order.
 */
public class TuiGuangModel {
	private String SpreadID;
	private String Content;
	private String Logo;
	private String Name;
	private String Phone;
	private String Address;
	private String Province;
	private String City;
	private String Region;
	private String Title;
	private String ProvinceID;
	private String CityID;
	private String RegionID;
	private String IsHide;
	private String IsDefault;

	/**
	 * Fifteen positional strings: swapping two still compiles, so callers must keep the written
	 * order. IsHide and IsDefault stay as the server's flag strings; nothing here turns them into
	 * booleans, so a caller compares the text itself.
	 */
	public TuiGuangModel(String spreadID, String content, String logo, String name, String phone, String address, String province, String city, String region, String title, String provinceID, String cityID, String regionID, String isHide, String isDefault) {
		this.SpreadID = spreadID;
		this.Content = content;
		this.Logo = logo;
		this.Name = name;
		this.Phone = phone;
		this.Address = address;
		this.Province = province;
		this.City = city;
		this.Region = region;
		this.Title = title;
		this.ProvinceID = provinceID;
		this.CityID = cityID;
		this.RegionID = regionID;
		this.IsHide = isHide;
		this.IsDefault = isDefault;
	}

	public String getSpreadID() {
		return SpreadID;
	}

	public String getContent() {
		return Content;
	}

	public String getLogo() {
		return Logo;
	}

	public String getName() {
		return Name;
	}

	public String getPhone() {
		return Phone;
	}

	public String getAddress() {
		return Address;
	}

	public String getProvince() {
		return Province;
	}

	public String getCity() {
		return City;
	}

	public String getRegion() {
		return Region;
	}

	public String getTitle() {
		return Title;
	}

	public String getProvinceID() {
		return ProvinceID;
	}

	public String getCityID() {
		return CityID;
	}

	public String getRegionID() {
		return RegionID;
	}

	public String getIsHide() {
		return IsHide;
	}

	public String getIsDefault() {
		return IsDefault;
	}
}
