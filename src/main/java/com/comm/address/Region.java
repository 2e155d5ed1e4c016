/*
 * An immutable id and name pair for one district, read from the XML attributes; either is null
 * when its attribute is absent.
 */
package com.comm.address;

/**
 * A district of res/xml/region.xml.
 */
public class Region {
	private String regionid;
	private String regionname;

	public Region(String regionid, String regionname) {
		this.regionid = regionid;
		this.regionname = regionname;
	}

	public String getRegionid() {
		return regionid;
	}

	public String getRegionname() {
		return regionname;
	}
}
