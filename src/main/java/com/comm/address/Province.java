/*
 * An immutable id and name pair for one province, read from the XML attributes; either is null
 * when its attribute is absent.
 */
package com.comm.address;

/**
 * A province of res/xml/province.xml.
 */
public class Province {
	private String provinceid;
	private String provincename;

	public Province(String provinceid, String provincename) {
		this.provinceid = provinceid;
		this.provincename = provincename;
	}

	public String getProvinceid() {
		return provinceid;
	}

	public String getProvincename() {
		return provincename;
	}
}
