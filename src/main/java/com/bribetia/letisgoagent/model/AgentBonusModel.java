/*
 * Carries one agent's name, bonus fee, back fee and agent type as strings. The four-argument
 * constructor fills every field, and the setters overwrite fields one at a time without checks.
 */
package com.bribetia.letisgoagent.model;

public class AgentBonusModel {
	private String agentname;
	private String bonusfee;
	private String backfee;
	private String agenttype;
	public String getAgentname() {
		return agentname;
	}
	public void setAgentname(String agentname) {
		this.agentname = agentname;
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
	public String getAgenttype() {
		return agenttype;
	}
	public void setAgenttype(String agenttype) {
		this.agenttype = agenttype;
	}
	/**
	 * Argument order is name, bonus fee, back fee, type. Because every argument is a String, the
	 * compiler would not catch two fees passed in swapped order.
	 */
	public AgentBonusModel(String agentname, String bonusfee, String backfee,
			String agenttype) {
		super();
		this.agentname = agentname;
		this.bonusfee = bonusfee;
		this.backfee = backfee;
		this.agenttype = agenttype;
	}

	
}
