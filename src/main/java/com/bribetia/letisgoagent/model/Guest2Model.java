/*
 * Holds one date's volume, PV and bonus figures as strings. A four-argument constructor fills
 * them, and its third argument becomes Bonus.
 */
package com.bribetia.letisgoagent.model;

public class Guest2Model {

	private String volume;
	private String PV;
	private String Bonus;
	private String Date;
	public String getVolume() {
		return volume;
	}
	public void setVolume(String volume) {
		this.volume = volume;
	}
	public String getPV() {
		return PV;
	}
	public void setPV(String pV) {
		PV = pV;
	}
	public String getBonus() {
		return Bonus;
	}
	public void setBonus(String bonus) {
		Bonus = bonus;
	}
	public String getDate() {
		return Date;
	}
	public void setDate(String date) {
		Date = date;
	}
	/**
	 * The arguments map in order to volume, PV, Bonus and Date, and none of them is validated or
	 * parsed.
	 */
	public Guest2Model(String volume, String pV, String bouns, String date) {
		super();
		this.volume = volume;
		PV = pV;
		Bonus = bouns;
		Date = date;
	}
	
}
