/*
 * Immutable holder built once from a reply row. Only the nickname, user name, registration date
 * and agent region are readable; the ID fields are kept but have no getters.
 */
package com.bribetia.letisgoagent.model;

/**
 * One user of the agent (a "Child" row of GetMyUser), in the reply's key order.
 */
public class GuestModel {
	private String ChildUserID;
	private String NickName;
	private String UserName;
	private String RegDate;
	private String ProvinceID;
	private String CityID;
	private String RegionID;
	private String AgentRegion;

	/**
	 * All eight values are strings taken in the written order, so same-typed arguments passed in
	 * the wrong order still compile.
	 */
	public GuestModel(String childUserID, String nickName, String userName, String regDate, String provinceID, String cityID, String regionID, String agentRegion) {
		this.ChildUserID = childUserID;
		this.NickName = nickName;
		this.UserName = userName;
		this.RegDate = regDate;
		this.ProvinceID = provinceID;
		this.CityID = cityID;
		this.RegionID = regionID;
		this.AgentRegion = agentRegion;
	}

	public String getNickName() {
		return NickName;
	}

	public String getUserName() {
		return UserName;
	}

	public String getRegDate() {
		return RegDate;
	}

	public String getAgentRegion() {
		return AgentRegion;
	}
}
