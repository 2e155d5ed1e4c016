/*
 * Drives the BusinessInfo shop screen under Robolectric. The main case loads an existing shop,
 * adds a gallery picture to its grid, and chooses a new region through the province, city and
 * region pickers. It then saves and reopens the shop to read the values back. Other cases check
 * that save refuses empty fields one at a time in a fixed order, that saving still works after the
 * first load was broken by the test server, and that a crop returning no picture leaves the screen
 * open. The open and waitForPictures helpers are shared by the cases, and each case waits on the
 * picture grid or a toast before asserting on loaded content.
 */
package com.bribetia.letisgoagent.accountmanager;

import static com.bribetia.letisgoagent.accountmanager.AccountManagerTest.accountManager;
import static com.bribetia.letisgoagent.accountmanager.AccountManagerTest.pickFromGallery;
import static com.bribetia.letisgoagent.accountmanager.AccountManagerTest.type;
import static com.bribetia.letisgoagent.accountmanager.AccountManagerTest.unlock;
import static com.bribetia.letisgoagent.accountmanager.BindTest.pick;
import static com.bribetia.letisgoagent.accountmanager.AccountManagerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import com.bribetia.letisgoagent.AppTestBase;
import com.bribetia.letisgoagent.R;
import com.bribetia.letisgoagent.mine.BusinessInfo;
import com.comm.address.CityActivity;
import com.comm.address.ProvinceActivity;
import com.comm.address.RegionActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class BusinessInfoTest extends AppTestBase {

	/** Waits until this many grid cells show a loaded picture instead of the empty slot's image. */
	static void waitForPictures(final BusinessInfo shop, final int count) {
		// A cell counts as shown when its logo drawable is non-null and was not created from the
		// add-icon resource. The grid must also have exactly five children, so the check stays
		// false while fewer cells are laid out. For example, five cells of which two hold pictures
		// and three hold the add icon give shown 2, which matches count 2.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				GridView grid = (GridView) shop.findViewById(R.id.home_gridView1);
				int shown = 0;
				for (int i = 0; i < grid.getChildCount(); i++) {
					Drawable d = ((ImageView) grid.getChildAt(i).findViewById(R.id.logo)).getDrawable();
					shown += d != null && shadowOf(d).getCreatedFromResId() != android.R.drawable.ic_menu_add ? 1 : 0;
				}
				return grid.getChildCount() == 5 && shown == count;
			}
		});
	}

	/**
	 * Builds and fully sets up the activity, then passes it through AccountManagerTest.replied,
	 * the same step the other account tests take after opening a screen that loads from the
	 * server.
	 */
	static ActivityController<BusinessInfo> open(Intent intent) {
		ActivityController<BusinessInfo> c = Robolectric.buildActivity(BusinessInfo.class, intent).setup();
		AccountManagerTest.replied(c.get());
		return c;
	}

	@Test
	public void shopIsShownAndSavedWithNewPictureAndRegion() {
		// The intent comes from unlocking partner 1001's account manager with its password. The
		// same intent is kept and reused at the end to reopen the shop and read back what was
		// saved.
		Intent intent = unlock(accountManager("1001"), R.id.flzh222, "123456");
		ActivityController<BusinessInfo> c = open(intent);
		BusinessInfo shop = c.get();
		MyInfoTest.assertTexts(shop, new int[] { R.id.name, R.id.time, R.id.content, R.id.address, R.id.city },
				"悦商贸便利店", "08:00-22:00", "日用百货，扫码付款", "朝阳区建国路88号1层", "北京市北京市朝阳区");
		// The shop starts with two pictures from the server.
		waitForPictures(shop, 2);

		GridView grid = (GridView) shop.findViewById(R.id.home_gridView1);
		// Position 2 is the first slot after the two loaded pictures. Idling the main looper lets
		// the click's follow-up run before the gallery result is delivered.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		pickFromGallery(shop);
		waitForPictures(shop, 3);

		click(shop, R.id.city);
		// Each picker is started from the intent its predecessor launched. Picking in the region
		// list finishes all three pickers, as the assertion below requires.
		ProvinceActivity province = start(ProvinceActivity.class, nextStarted(shop));
		pick(province, R.id.province_listview, "上海市");
		CityActivity city = start(CityActivity.class, nextStarted(province));
		pick(city, R.id.city_listview, "上海市");
		RegionActivity region = start(RegionActivity.class, nextStarted(city));
		pick(region, R.id.region_listview, "浦东新区");
		assertTrue(province.isFinishing() && city.isFinishing() && region.isFinishing());
		// Pausing and resuming the shop lets it show the chosen region. The city text is the
		// province, city and region names joined with no separator.
		c.pause().resume();
		assertEquals("上海市上海市浦东新区", text(shop, R.id.city));

		type(shop, R.id.name, "悦商贸浦东店");
		click(shop, R.id.save);
		waitForToast("修改成功");
		assertTrue(shop.isFinishing());

		// Reopening with the same intent loads from the server again, so the new name, the region
		// and the third picture show that the save reached it.
		BusinessInfo again = open(intent).get();
		assertEquals("悦商贸浦东店", text(again, R.id.name));
		assertEquals("上海市上海市浦东新区", text(again, R.id.city));
		waitForPictures(again, 3);
	}

	@Test
	public void emptyShopIsRefusedFieldByFieldInOrder() {
		// Agent 1002 opens the shop directly with IsAgent set to "2". Its shop starts with every
		// field empty, which the loop below relies on.
		Intent intent = new Intent(context(), BusinessInfo.class).putExtra("IsAgent", "2");
		loginAs("1002");
		BusinessInfo shop = open(intent).get();
		int[] fields = { R.id.name, R.id.time, R.id.phone, R.id.address, R.id.content };
		String[] refusals = { "请输入商户名称", "请输入营业时间", "请输入电话", "请输入详细地址", "请输入简介" };
		// Each round clicks save while field i and all later fields are still empty, checks that
		// the refusal names field i, and then fills it. The refusals must therefore come in the
		// order of the two arrays, name first and content last. After the loop all five fields are
		// filled, and the next save succeeds.
		for (int i = 0; i < fields.length; i++) {
			click(shop, R.id.save);
			assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
			type(shop, fields[i], "x" + i);
		}
		assertFalse(shop.isFinishing());
		click(shop, R.id.save);
		waitForToast("修改成功");
	}

	@Test
	public void shopIsSavedAfterItsLoadFailed() {
		loginAs("1002");
		// The next GetAgentInfo reply from the test server is broken, so the load ends in the
		// network error toast. The form must still accept typed values and save them.
		server.breakNext("GetAgentInfo");
		BusinessInfo shop = Robolectric.buildActivity(BusinessInfo.class,
				new Intent(context(), BusinessInfo.class).putExtra("IsAgent", "2")).setup().get();
		waitForToast("网络出错");
		for (int field : new int[] { R.id.name, R.id.time, R.id.phone, R.id.address, R.id.content }) {
			type(shop, field, "x");
		}
		click(shop, R.id.save);
		waitForToast("修改成功");
	}

	@Test
	public void cropWithoutPictureLeavesTheSlotEmpty() {
		loginAs("1002");
		BusinessInfo shop = open(new Intent(context(), BusinessInfo.class).putExtra("IsAgent", "2")).get();
		// Agent 1002 has no pictures, so no cell counts as shown.
		waitForPictures(shop, 0);
		GridView grid = (GridView) shop.findViewById(R.id.home_gridView1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// A null gallery result gives the crop no picture, and the screen must stay open.
		pickFromGallery(shop, null);
		assertFalse(shop.isFinishing());
	}
}
