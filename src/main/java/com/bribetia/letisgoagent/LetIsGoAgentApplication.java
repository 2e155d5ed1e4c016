/*
 * Holds app-wide state that the screens share: static activity lists let one screen finish a whole
 * group of others, and instance fields carry the address picker's choice and a payment notice
 * between components that reach this object through getApplication(). onCreate must run before any
 * screen displays an image, and the platform ensures this by creating the Application before any
 * Activity.
 */
package com.bribetia.letisgoagent;

import android.app.Activity;
import android.app.Application;

import com.comm.address.City;
import com.comm.address.Province;
import com.comm.address.Region;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's Application (manifest android:name). It holds:
 * - static lists of open screens, each finished together by a later screen:
 *   activity2/activity6 the registration flow, activity4 the spread screens, activity5 the
 *   province and city pickers, activityS all three address pickers;
 * - the province, city and district last picked in com.comm.address (read and cleared by the
 *   screen that started the picker);
 * - the payment that the push receiver reported (IsOk "1", Orderid, Fee, Orderno), which
 *   MainActivity's poll reads.
 * onCreate initialises ImageLoader, which every displayImage call needs.
 */
public class LetIsGoAgentApplication extends Application {
	/**
	 * Static, so the lists outlive each Activity; a screen adds itself in its onCreate, and the
	 * closing screen finishes every entry and then clears the list, as PayType does with
	 * activity6.
	 */
	public static List<Activity> activity2 = new ArrayList<Activity>();
	public static List<Activity> activity4 = new ArrayList<Activity>();
	public static List<Activity> activity5 = new ArrayList<Activity>();
	public static List<Activity> activity6 = new ArrayList<Activity>();
	public static List<Activity> activityS = new ArrayList<Activity>();

	/**
	 * Instance fields, so they are lost when the process dies; each is null until set.
	 */
	private Province province;
	private City city;
	private Region region;

	private String IsOk;
	private String Orderid;
	private String Fee;
	private String Orderno;

	@Override
	public void onCreate() {
		super.onCreate();
		// A process makes one Application; a test run makes one per test: start from this one.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		// Built from the Application context, so the loader never keeps a screen alive after it
		// closes.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public Province getProvince() {
		return province;
	}

	public void setProvince(Province province) {
		this.province = province;
	}

	public City getCity() {
		return city;
	}

	public void setCity(City city) {
		this.city = city;
	}

	public Region getRegion() {
		return region;
	}

	public void setRegion(Region region) {
		this.region = region;
	}

	public String getIsOk() {
		return IsOk;
	}

	public void setIsOk(String isOk) {
		IsOk = isOk;
	}

	public void setOrderid(String orderid) {
		Orderid = orderid;
	}

	public void setFee(String fee) {
		Fee = fee;
	}

	public void setOrderno(String orderno) {
		Orderno = orderno;
	}
}
