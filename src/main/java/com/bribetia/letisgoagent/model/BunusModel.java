/*
 * Carries one order's user name, order fee, bonus fee, back fee and order type, all as strings.
 * The constructor sets them together, and plain getters read them back.
 */
package com.bribetia.letisgoagent.model;

public class BunusModel {
	private String username;
	private String orderfee;
	private String bonusfee;
	private String backfee;
	private String ordertype;
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getOrderfee() {
		return orderfee;
	}
	public void setOrderfee(String orderfee) {
		this.orderfee = orderfee;
	}
	public String getBonusfee() {
		return bonusfee;
	}
	public void setBonusfee(String bonusfee) {
		this.bonusfee = bonusfee;
	}
	public String getBackfee() {
		return backfee;
	}
	public void setBackfee(String backfee) {
		this.backfee = backfee;
	}
	public String getOrdertype() {
		return ordertype;
	}
	public void setOrdertype(String ordertype) {
		this.ordertype = ordertype;
	}
	/**
	 * Argument order is username, orderfee, bonusfee, backfee, ordertype. The three fee strings
	 * look alike to the compiler, so swapping two of them would compile without error.
	 */
	public BunusModel(String username, String orderfee, String bonusfee,
			String backfee, String ordertype) {
		super();
		this.username = username;
		this.orderfee = orderfee;
		this.bonusfee = bonusfee;
		this.backfee = backfee;
		this.ordertype = ordertype;
	}
	
	
	
}
