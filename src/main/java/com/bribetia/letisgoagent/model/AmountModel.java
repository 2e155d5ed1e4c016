/*
 * Holds one cash record's id, amount, creation time and check flag as strings. The single
 * constructor sets all four fields, and each setter replaces one of them.
 */
package com.bribetia.letisgoagent.model;

/**
 * @category 提现查看
 *
 */
public class AmountModel {
	
	private String CashID;
	private String Amount;
	private String CreateTime;
	private String IsCheck;
	
	public String getCashID() {
		return CashID;
	}
	public void setCashID(String cashID) {
		CashID = cashID;
	}
	public String getAmount() {
		return Amount;
	}
	public void setAmount(String amount) {
		Amount = amount;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public String getIsCheck() {
		return IsCheck;
	}
	public void setIsCheck(String isCheck) {
		IsCheck = isCheck;
	}
	/**
	 * Amount is stored as the given text, and no numeric conversion happens here.
	 */
	public AmountModel(String cashID, String amount, String createTime,
			String isCheck) {
		super();
		CashID = cashID;
		Amount = amount;
		CreateTime = createTime;
		IsCheck = isCheck;
	}

}
