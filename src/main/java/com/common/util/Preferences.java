/*
 * Keeps user and account values as strings in the app's default shared preferences, with one fixed
 * key per getter and setter pair. A single instance is created on the first getInstance call; its
 * Context is stored statically and used for every later read and write. Getters return an empty
 * string when the key has never been written. Setters commit synchronously and return whether the
 * write reached storage.
 */
package com.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Preferences {
	/**
	 * Static because getSharedPreferences is static; only the constructor sets it, so reads need
	 * getInstance to have run once.
	 */
	private static Context context;
	private static Preferences instance;

	private Preferences(Context context) {
		Preferences.context = context;
	}

	/**
	 * Later calls ignore their argument, so the Context passed first stays in use for the life of
	 * the process; synchronized so two threads cannot both create an instance.
	 */
	public static synchronized Preferences getInstance(Context context) {
		if (instance == null) {
			instance = new Preferences(context);
		}
		return instance;
	}
	
	/**
	 * A fresh editor per setter, so each setter writes and commits exactly one key.
	 */
	private SharedPreferences.Editor getEditor() {
		return getSharedPreferences().edit();
	}

	private static SharedPreferences getSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * An empty result cannot tell an unset key from one that was stored as an empty string.
	 */
	public String getUuid() {
		return getSharedPreferences().getString("uuid", "");
	}
	
	/**
	 * commit blocks the calling thread until the write finishes; false means the value was not
	 * saved.
	 */
	public boolean setUuid(String uuid) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString("uuid", uuid);
		return editor.commit();
	}
	
	public String getUserid() {
		return getSharedPreferences().getString("userid", "");
	}
	
	public boolean setUserid(String userid) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString("userid", userid);
		return editor.commit();
	}
	
	public String getSex() {
		return getSharedPreferences().getString("sex", "");
	}
	
	public boolean setSex(String sex) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString("sex", sex);
		return editor.commit();
	}
	
	public String getPwd() {
		return getSharedPreferences().getString("pwd", "");
	}
	
	public boolean setPwd(String pwd) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString("pwd", pwd);
		return editor.commit();
	}
	
	/**
	 * Stored under "alipay", separate from the case-sensitive "AlipayAccount" key used by
	 * getAlipayAccount and setAlipayAccount, so the two never share a value.
	 */
	public String getAlipay() {
		return getSharedPreferences().getString("alipay", "");
	}
	
	public boolean setAlipay(String alipay) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString("alipay", alipay);
		return editor.commit();
	}
	
	public String getAlipayName() {
		return getSharedPreferences().getString("alipayname", "");
	}
	
	public boolean setAlipayName(String alipayName) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString("alipayname", alipayName);
		return editor.commit();
	}
	
	/**
	 * Stored under the key "address", not a key named after the method.
	 */
	public String getDeliveryAddress() {
		return getSharedPreferences().getString("address", "");
	}
	
	public boolean setDeliveryAddress(String deliveryAddress) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString("address", deliveryAddress);
		return editor.commit();
	}
	
	public String getProvinceid() {
		return getSharedPreferences().getString("provinceid", "");
	}
	
	public boolean setProvinceid(String provinceid) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString("provinceid", provinceid);
		return editor.commit();
	}
	
	/**
	 * Fee limits are kept as strings, so callers must parse them, and an unset fee comes back as
	 * "" rather than a number.
	 */
	public String getMinFee() {
		return getSharedPreferences().getString("minfee", "");
	}
	
	public boolean setMinFee(String minFee) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString("minfee", minFee);
		return editor.commit();
	}
	
	public String getMaxFee() {
		return getSharedPreferences().getString("maxfee", "");
	}
	
	public boolean setMaxFee(String maxFee) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString("maxfee", maxFee);
		return editor.commit();
	}
	
	public String getProvinceName() {
		return getSharedPreferences().getString("provincename", "");
	}
	
	public boolean setProvinceName(String provinceName) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString("provincename", provinceName);
		return editor.commit();
	}
	
	public String getFlag() {
		return getSharedPreferences().getString("flag", "");
	}
	
	public boolean setFlag(String flag) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString("flag", flag);
		return editor.commit();
	}
	
	public String getMode() {
		return getSharedPreferences().getString("mode", "");
	}
	
	public boolean setMode(String mode) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString("mode", mode);
		return editor.commit();
	}
	
	public String getTag() {
		return getSharedPreferences().getString("tag", "");
	}
	
	public boolean setTag(String tag) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString("tag", tag);
		return editor.commit();
	}
	
	/**
	 * The time is stored as whatever string the caller passes; nothing here formats or checks it.
	 */
	public String getTime() {
		return getSharedPreferences().getString("time", "");
	}
	
	public boolean setTime(String time) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString("time", time);
		return editor.commit();
	}
	
	public String getAgentCode() {
		return getSharedPreferences().getString("agentcode", "");
	}
	
	public boolean setAgentCode(String agentcode) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString("agentcode", agentcode);
		return editor.commit();
	}
	
	public String getPhone() {
		return getSharedPreferences().getString("phone", "");
	}
	/**
	 * As with every setter, passing null removes the key, so getPhone then returns "".
	 */
	public boolean setPhone(String phone) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString("phone", phone);
		return editor.commit();
	}
	
	public String getLogo() {
		return getSharedPreferences().getString("logo", "");
	}
	public boolean setLogo(String logo) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString("logo", logo);
		return editor.commit();
	}
	
	public String getStr() {
		return getSharedPreferences().getString("str", "");
	}
	public boolean setStr(String str) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString("str", str);
		return editor.commit();
	}
	
	public String getToken() {
		return getSharedPreferences().getString("token", "");
	}
	public boolean setToken(String token) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString("token", token);
		return editor.commit();
	}
	
	public String getAlipayAccount() {
		return getSharedPreferences().getString("AlipayAccount", "");
	}
	public boolean setAlipayAccount(String AlipayAccount) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString("AlipayAccount", AlipayAccount);
		return editor.commit();
	}
	
	public String getS() {
		return getSharedPreferences().getString("s", "");
	}
	public boolean setS(String s) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString("s", s);
		return editor.commit();
	}
	
	public String getInfo() {
		return getSharedPreferences().getString("info", "");
	}
	/**
	 * Writes the key "info" even though its parameter is named s, so it never touches the value
	 * read by getS.
	 */
	public boolean setInfo(String s) {
		SharedPreferences.Editor editor = getEditor();
		editor.putString("info", s);
		return editor.commit();
	}
}
