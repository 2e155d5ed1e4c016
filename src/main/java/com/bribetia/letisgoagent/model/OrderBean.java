/*
 * Immutable holder of one order row; only the total fee, user name, creation time and supply total
 * fee are readable.
 */
package com.bribetia.letisgoagent.model;

/**
 * One face-to-face order of GetOrder_Facetoface, in the reply's key order.
 */
public class OrderBean {
	private String orderid;
	private String orderno;
	private String totalfee;
	private String orderstatus;
	private String username;
	private String createtime;
	private String isordercomment;
	private String supplytotalfee;

	/**
	 * Amounts and times stay strings exactly as received, so any formatting or arithmetic is left
	 * to the screen showing them. Because all eight arguments are strings, they must follow the
	 * written order.
	 */
	public OrderBean(String orderid, String orderno, String totalfee, String orderstatus, String username, String createtime, String isordercomment, String supplytotalfee) {
		this.orderid = orderid;
		this.orderno = orderno;
		this.totalfee = totalfee;
		this.orderstatus = orderstatus;
		this.username = username;
		this.createtime = createtime;
		this.isordercomment = isordercomment;
		this.supplytotalfee = supplytotalfee;
	}

	public String getTotalfee() {
		return totalfee;
	}

	public String getUsername() {
		return username;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getSupplytotalfee() {
		return supplytotalfee;
	}
}
