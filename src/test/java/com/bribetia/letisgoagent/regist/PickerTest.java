/*
 * Robolectric tests and shared helpers for the province, city and region picker chain. pick builds
 * each picker from the intent its caller just started, taps an entry by its visible label through
 * tap, and moves on to the next picker; RegistFristTest reuses it. Each caller shows the picked
 * place only after a pause and resume, and the ids land on LetIsGoAgentApplication. A tag extra of
 * 1 ends the chain at the city.
 */
package com.bribetia.letisgoagent.regist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.bribetia.letisgoagent.AppTestBase;
import com.bribetia.letisgoagent.LetIsGoAgentApplication;
import com.bribetia.letisgoagent.R;
import com.bribetia.letisgoagent.accountmanager.Bind;
import com.comm.address.CityActivity;
import com.comm.address.ProvinceActivity;
import com.comm.address.RegionActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PickerTest extends AppTestBase {

	/**
	 * Reads the adapter's items as strings in list order; tap relies on that order to turn a label
	 * into a position.
	 */
	static List<String> items(Activity a, int listId) {
		ListView lv = (ListView) a.findViewById(listId);
		List<String> names = new ArrayList<String>();
		for (int p = 0; p < lv.getAdapter().getCount(); p++) {
			names.add((String) lv.getAdapter().getItem(p));
		}
		return names;
	}

	/**
	 * Fails with the visible items when the label is missing. Otherwise it clicks that position
	 * and idles the main looper, so the picker's start of the next screen and its own finish have
	 * run before this returns.
	 */
	static void tap(Activity a, int listId, String name) {
		int p = items(a, listId).indexOf(name);
		if (p < 0) {
			fail("no " + name + " in " + items(a, listId));
		}
		((ListView) a.findViewById(listId)).performItemClick(null, p, p);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks through the pickers that the caller has just started (a region name or none); returns them. */
	static List<Activity> pick(Activity caller, String province, String city, String region) {
		List<Activity> shown = new ArrayList<Activity>();
		Activity p = Robolectric.buildActivity(ProvinceActivity.class, nextStarted(caller)).setup().get();
		shown.add(p);
		tap(p, R.id.province_listview, province);
		Activity c = Robolectric.buildActivity(CityActivity.class, nextStarted(p)).setup().get();
		shown.add(c);
		tap(c, R.id.city_listview, city);
		// A null region means the city picker must start no RegionActivity; the returned list then
		// holds only province and city, in that order.
		if (region != null) {
			Activity r = Robolectric.buildActivity(RegionActivity.class, nextStarted(c)).setup().get();
			shown.add(r);
			tap(r, R.id.region_listview, region);
		}
		return shown;
	}

	@Test
	public void pickFillsTheRegistrationRegionAndIds() {
		ActivityController<RegistFrist> c = RegistFristTest.openFromLogin(null);
		click(c.get(), R.id.regist2_city);
		List<Activity> shown = pick(c.get(), "广东省", "深圳市", "南山区");
		// Only the chosen province's cities and the chosen city's regions are listed.
		assertEquals("[广州市, 深圳市]", items(shown.get(1), R.id.city_listview).toString());
		assertEquals("[福田区, 南山区]", items(shown.get(2), R.id.region_listview).toString());
		for (Activity a : shown) {
			assertTrue(a.isFinishing());
		}
		// The caller shows the picked place only after it resumes, so the label is checked after
		// the pause and resume.
		c.pause().resume();
		assertEquals("广东省深圳市南山区", RegistFristTest.text(c.get(), R.id.regist2_city));
		LetIsGoAgentApplication app = (LetIsGoAgentApplication) c.get().getApplication();
		// Province, city and region ids are read from the application object, where the pickers
		// leave them.
		assertEquals("440000/440300/440305", app.getProvince().getProvinceid() + "/" + app.getCity().getCityid() + "/"
				+ app.getRegion().getRegionid());
	}

	@Test
	public void bindTagStopsThePickAtTheCity() {
		loginAs("1002");
		ActivityController<Bind> c = Robolectric.buildActivity(Bind.class).setup();
		click(c.get(), R.id.city);
		Intent started = shadowOf(c.get()).peekNextStartedActivity();
		// Bind passes tag 1 to the province picker, which ends the chain at the city.
		assertEquals("1", started.getStringExtra("tag"));
		List<Activity> shown = pick(c.get(), "广东省", "广州市", null);
		assertNull(nextStarted(shown.get(1)));
		assertTrue(shown.get(0).isFinishing() && shown.get(1).isFinishing());
		c.pause().resume();
		assertEquals("广东省广州市", RegistFristTest.text(c.get(), R.id.city));
		// With the chain cut at the city the application holds no region.
		assertNull(((LetIsGoAgentApplication) c.get().getApplication()).getRegion());
	}
}
