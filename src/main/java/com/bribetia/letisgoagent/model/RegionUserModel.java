/*
 * Holds the daily registration and active-user counts for one date as strings, which the
 * constructor sets in that order. No parsing or range check occurs, so a value such as "12" stays
 * text.
 */
package com.bribetia.letisgoagent.model;

public class RegionUserModel {
	
	private String DayReg;
	private String DayActive;
	private String Date;
	
	public String getDayReg() {
		return DayReg;
	}

	public void setDayReg(String dayReg) {
		DayReg = dayReg;
	}

	public String getDayActive() {
		return DayActive;
	}

	public void setDayActive(String dayActive) {
		DayActive = dayActive;
	}

	public String getDate() {
		return Date;
	}

	public void setDate(String date) {
		Date = date;
	}

	public RegionUserModel(String dayReg, String dayActive, String date) {
		super();
		DayReg = dayReg;
		DayActive = dayActive;
		Date = date;
	}

	
}
