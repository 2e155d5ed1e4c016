/*
 * Robolectric tests of RegistFrist, with helpers that PickerTest also uses. openFromLogin sets the
 * faked network location before the screen starts. A located open fills the region field by
 * itself, while a null location leaves the region to the picker. The screen checks its fields in a
 * fixed order before it starts SetPassword. The verify code comes from the test server's record of
 * the SMS sent to that phone, and a sent code starts a count-down on the get_code button.
 */
package com.bribetia.letisgoagent.regist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bribetia.letisgoagent.AppTestBase;
import com.bribetia.letisgoagent.R;
import com.bribetia.letisgoagent.login.LoginActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegistFristTest extends AppTestBase {

	/** Opens RegistFrist through the login screen's register link; a location turns the network provider on. */
	static ActivityController<RegistFrist> openFromLogin(Location at) {
		LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		// The provider is enabled only when a location is given; with null the screen finds it off
		// and shows its GPS toast.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, at != null);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at);
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.fast_regist);
		return Robolectric.buildActivity(RegistFrist.class, nextStarted(login)).setup();
	}

	static Location at(double longitude, double latitude) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLongitude(longitude);
		l.setLatitude(latitude);
		return l;
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the choice with this label in the CustomDialog2 that the screen shows. */
	static void choose(String label) {
		Dialog d = ShadowDialog.getLatestDialog();
		// A label can sit on any of the dialog's three buttons, so each is matched by text; idling
		// lets the click take effect before returning.
		for (int id : new int[] { R.id.login_dialog_ok, R.id.login_dialog_neutral, R.id.login_dialog_cancel }) {
			TextView b = (TextView) d.findViewById(id);
			if (label.equals(b.getText().toString())) {
				b.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no choice " + label);
	}

	/** Asks for the code and waits for the count-down; returns the code the SMS brought. */
	static String requestCode(final Activity a, final String phone) {
		click(a, R.id.get_code);
		// Once the button text ends with this suffix, the send has gone through, and the code is
		// read from the server's record for this phone.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, R.id.get_code).endsWith("获取中");
			}
		});
		return server.sentVerifyCode(phone);
	}

	/** RegistFrist's job with the located region (北京市北京市朝阳区); returns the screen, SetPassword's intent next. */
	static RegistFrist fillAndSubmit(String phone, String type, String agentCode) {
		// The screen fills the region from this location; the test waits for the label to show it
		// before filling the rest.
		final RegistFrist a = openFromLogin(at(116.443, 39.921)).get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(a, R.id.regist2_city).equals("北京市北京市朝阳区");
			}
		});
		click(a, R.id.agent_linearlayout);
		choose(type);
		type(a, R.id.regist1_phone, phone);
		type(a, R.id.regist1_tjr, "李四");
		type(a, R.id.regist1_company, "李记商贸");
		type(a, R.id.regist1_no, agentCode);
		type(a, R.id.et_code, requestCode(a, phone));
		click(a, R.id.get_password);
		return a;
	}

	@Test
	public void registerLinkLocatesSendsCodeAndOpensSetPassword() {
		RegistFrist a = fillAndSubmit("13911112222", "合作商", "A1001");
		assertEquals("合作商", text(a, R.id.agent_text));
		Intent next = nextStarted(a);
		assertEquals(SetPassword.class.getName(), next.getComponent().getClassName());
		Bundle b = next.getExtras();
		assertEquals("13911112222", b.getString("Phone"));
		assertEquals("李四", b.getString("LinkMan"));
		assertEquals("李记商贸", b.getString("AgentName"));
		assertEquals("110000/110100/110105", b.getString("ProvinceID") + "/" + b.getString("CityID") + "/" + b.getString("RegionID"));
		// Choosing 合作商 yields IsAgent 1; nextRefusesEachMissingOrWrongField shows that 代理商 yields
		// 2.
		assertEquals("1", b.getString("IsAgent"));
		assertEquals("A1001", b.getString("AgentCode"));
		assertEquals("北京市北京市朝阳区", b.getString("address"));
		// the count-down holds the button, then frees it
		Button get = (Button) a.findViewById(R.id.get_code);
		assertFalse(get.isClickable());
		// 121 seconds of main-looper time is enough for the count-down to end, which frees the
		// button and sets its retry label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		assertEquals("重新获取", get.getText().toString());
		assertTrue(get.isClickable());
	}

	/**
	 * Each refusal must show its toast and start no screen.
	 */
	private static void refusedWith(Activity a, String toast) {
		click(a, R.id.get_password);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted(a));
	}

	@Test
	public void nextRefusesEachMissingOrWrongField() {
		ActivityController<RegistFrist> c = openFromLogin(null);
		RegistFrist a = c.get();
		// The null location leaves the provider off, so the screen toasts at once and keeps the
		// region placeholder.
		assertEquals("当前未开启GPS定位，请开启GPS", ShadowToast.getTextOfLatestToast());
		assertEquals("请选择省市区", text(a, R.id.regist2_city));
		// Checks run in this order: phone, name, company, region, code present, code match, type,
		// agreement; each step fills one field and expects the next refusal.
		refusedWith(a, "手机号不能为空");
		type(a, R.id.regist1_phone, "13911113333");
		refusedWith(a, "姓名不能为空");
		type(a, R.id.regist1_tjr, "李四");
		refusedWith(a, "公司名称不能为空");
		type(a, R.id.regist1_company, "李记商贸");
		refusedWith(a, "请选择省市区");
		click(a, R.id.regist2_city);
		PickerTest.pick(a, "上海市", "上海市", "浦东新区");
		c.pause().resume();
		refusedWith(a, "请输入验证码");
		String code = requestCode(a, "13911113333");
		// Picks a wrong code that differs from the real one, whatever that is.
		type(a, R.id.et_code, code.equals("1234") ? "4321" : "1234");
		refusedWith(a, "验证码输入有误");
		type(a, R.id.et_code, code);
		// the code holds only for the phone it was sent to
		type(a, R.id.regist1_phone, "13911117777");
		refusedWith(a, "验证码输入有误");
		type(a, R.id.regist1_phone, "13911113333");
		refusedWith(a, "请选择合作商或代理商");
		click(a, R.id.agent_linearlayout);
		choose("代理商");
		// agree starts checked, so this click unchecks it and the second click checks it again.
		click(a, R.id.agree);
		refusedWith(a, "请同意注册协议");
		click(a, R.id.agree);
		click(a, R.id.get_password);
		Bundle b = nextStarted(a).getExtras();
		assertEquals("2", b.getString("IsAgent"));
		assertEquals("310000/310100/310115", b.getString("ProvinceID") + "/" + b.getString("CityID") + "/" + b.getString("RegionID"));
		// With no promotion code typed, AgentCode is sent empty.
		assertEquals("", b.getString("AgentCode"));
	}

	@Test
	public void codeRequestRefusesEmptyPhoneUnknownPromotionCodeAndRegisteredPhone() {
		RegistFrist a = openFromLogin(null).get();
		click(a, R.id.get_code);
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		type(a, R.id.regist1_phone, "13911114444");
		// An unknown promotion code is refused by the server, and no SMS is recorded for the
		// phone.
		type(a, R.id.regist1_no, "A9999");
		click(a, R.id.get_code);
		waitForToast("您的推广编号不正确，请重新输入");
		assertEquals("", server.sentVerifyCode("13911114444"));
		type(a, R.id.regist1_no, "");
		type(a, R.id.regist1_phone, "13800000001");
		click(a, R.id.get_code);
		// A registered phone is refused, and the button goes straight back to its retry label
		// without sending.
		waitForToast("该号码已注册");
		assertEquals("重新获取", text(a, R.id.get_code));
		assertEquals("", server.sentVerifyCode("13800000001"));
	}

	@Test
	public void closingTheScreenStopsTheLocationUpdates() {
		ActivityController<RegistFrist> c = openFromLogin(at(116.443, 39.921));
		LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		// A located open registers one location listener, which destroy must remove.
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
		c.destroy();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void agreementLinkShowsTheRulePage() {
		RegistFrist a = openFromLogin(null).get();
		click(a, R.id.xieyi);
		RegistRule rule = Robolectric.buildActivity(RegistRule.class, nextStarted(a)).setup().get();
		WebView page = (WebView) rule.findViewById(R.id.regist_webview);
		assertEquals(server.baseUrl() + "wap/agentagreement.aspx", shadowOf(page).getLastLoadedUrl());
		// The iv_right button opens the same rule screen.
		click(a, R.id.iv_right);
		assertEquals(RegistRule.class.getName(), nextStarted(a).getComponent().getClassName());
	}
}
