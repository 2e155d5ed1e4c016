/*
 * Records one visit as strings: the device, address, IP text and visit time. It also has VisitID
 * and SpreadID fields, which only their setters fill.
 */
package com.bribetia.letisgoagent.model;

public class VisitModel {
	private String VisitID;
	private String SpreadID;
	private String Device;
	private String Address;
	private String IPAdress;
	private String VisitTime;
	public String getVisitID() {
		return VisitID;
	}
	public void setVisitID(String visitID) {
		VisitID = visitID;
	}
	public String getSpreadID() {
		return SpreadID;
	}
	public void setSpreadID(String spreadID) {
		SpreadID = spreadID;
	}
	public String getDevice() {
		return Device;
	}
	public void setDevice(String device) {
		Device = device;
	}
	public String getAddress() {
		return Address;
	}
	public void setAddress(String address) {
		Address = address;
	}
	public String getIPAdress() {
		return IPAdress;
	}
	public void setIPAdress(String iPAdress) {
		IPAdress = iPAdress;
	}
	public String getVisitTime() {
		return VisitTime;
	}
	public void setVisitTime(String visitTime) {
		VisitTime = visitTime;
	}
	/**
	 * The constructor sets only four of the six fields, so VisitID and SpreadID start null. For
	 * example, getVisitID() returns null until setVisitID is called.
	 */
	public VisitModel(String device, String address, String iPAdress,
			String visitTime) {
		super();
		Device = device;
		Address = address;
		IPAdress = iPAdress;
		VisitTime = visitTime;
	}
}
