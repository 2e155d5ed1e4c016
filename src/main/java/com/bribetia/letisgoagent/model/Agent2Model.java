/*
 * Holds one row of child-income and bonus figures for a date. All three values are kept as strings
 * exactly as given, and neither the constructor nor the setters parse or validate them.
 */
package com.bribetia.letisgoagent.model;

public class Agent2Model {

	private String ChildIncome;
	private String Bonus;
	private String Date;
	public String getChildIncome() {
		return ChildIncome;
	}
	public void setChildIncome(String childIncome) {
		ChildIncome = childIncome;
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
	public Agent2Model(String childIncome, String bonus, String date) {
		super();
		ChildIncome = childIncome;
		Bonus = bonus;
		Date = date;
	}

}
