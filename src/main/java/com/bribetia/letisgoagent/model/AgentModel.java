/*
 * Describes one child agent: its id, name, phone, province, city and region ids, creation time,
 * and two flags, all held as strings. Three constructors share the same leading seven arguments
 * and differ only in how many trailing flags they set. Any field a shorter constructor omits stays
 * null until its setter runs.
 */
package com.bribetia.letisgoagent.model;

/**
 * @category 我的代理
 *
 */
public class AgentModel {
	
	/**
	 * Every field is a String, including the ids and the creation time. Nothing in this class
	 * parses or checks them.
	 */
	private String ChildAgentID;
	private String AgentName;
	private String Phone;
	private String AgentProvinceID;
	private String AgentCityID;
	private String AgentRegionID;
	private String CreateTime;
	private String IsAgent;
	private String IsCheck;
	
	
	public String getIsCheck() {
		return IsCheck;
	}
	public void setIsCheck(String isCheck) {
		IsCheck = isCheck;
	}
	/**
	 * The full form sets all nine fields, ending with isAgent and then isCheck.
	 */
	public AgentModel(String childAgentID, String agentName, String phone,
			String agentProvinceID, String agentCityID, String agentRegionID,
			String createTime, String isAgent, String isCheck) {
		super();
		ChildAgentID = childAgentID;
		AgentName = agentName;
		Phone = phone;
		AgentProvinceID = agentProvinceID;
		AgentCityID = agentCityID;
		AgentRegionID = agentRegionID;
		CreateTime = createTime;
		IsAgent = isAgent;
		IsCheck = isCheck;
	}

	/**
	 * The eight-argument form matches the full one but leaves IsCheck null, so getIsCheck returns
	 * null for objects built this way.
	 */
	public AgentModel(String childAgentID, String agentName, String phone,
			String agentProvinceID, String agentCityID, String agentRegionID,
			String createTime, String isAgent) {
		super();
		ChildAgentID = childAgentID;
		AgentName = agentName;
		Phone = phone;
		AgentProvinceID = agentProvinceID;
		AgentCityID = agentCityID;
		AgentRegionID = agentRegionID;
		CreateTime = createTime;
		IsAgent = isAgent;
	}
	public String getIsAgent() {
		return IsAgent;
	}
	public void setIsAgent(String isAgent) {
		IsAgent = isAgent;
	}
	public String getChildAgentID() {
		return ChildAgentID;
	}
	public void setChildAgentID(String childAgentID) {
		ChildAgentID = childAgentID;
	}
	public String getAgentName() {
		return AgentName;
	}
	public void setAgentName(String agentName) {
		AgentName = agentName;
	}
	public String getPhone() {
		return Phone;
	}
	public void setPhone(String phone) {
		Phone = phone;
	}
	public String getAgentProvinceID() {
		return AgentProvinceID;
	}
	public void setAgentProvinceID(String agentProvinceID) {
		AgentProvinceID = agentProvinceID;
	}
	public String getAgentCityID() {
		return AgentCityID;
	}
	public void setAgentCityID(String agentCityID) {
		AgentCityID = agentCityID;
	}
	public String getAgentRegionID() {
		return AgentRegionID;
	}
	public void setAgentRegionID(String agentRegionID) {
		AgentRegionID = agentRegionID;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	/**
	 * The seven-argument form stops at createTime, so both IsAgent and IsCheck stay null. For
	 * example, getIsAgent() on such an object returns null until setIsAgent is called.
	 */
	public AgentModel(String childAgentID, String agentName, String phone,
			String agentProvinceID, String agentCityID, String agentRegionID,
			String createTime) {
		super();
		ChildAgentID = childAgentID;
		AgentName = agentName;
		Phone = phone;
		AgentProvinceID = agentProvinceID;
		AgentCityID = agentCityID;
		AgentRegionID = agentRegionID;
		CreateTime = createTime;
	}
}
