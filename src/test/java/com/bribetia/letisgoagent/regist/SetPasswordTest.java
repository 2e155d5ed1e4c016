package com.bribetia.letisgoagent.regist;

import static com.bribetia.letisgoagent.regist.RegistFristTest.text;
import static com.bribetia.letisgoagent.regist.RegistFristTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alipay.sdk.app.PayTask;
import com.bribetia.letisgoagent.AppTestBase;
import com.bribetia.letisgoagent.R;
import com.bribetia.letisgoagent.login.LoginActivity;
import com.common.util.Preferences;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SetPasswordTest extends AppTestBase {

	@After
	public void unpaid() {
		PayTask.setPaid(false);
	}

	/** Types the two passwords, confirms and waits for the next screen's intent. */
	static Intent confirm(final Activity a, String pwd, String again) {
		type(a, R.id.set_password, pwd);
		type(a, R.id.set_password_again, again);
		return confirmNext(a, R.id.set_password_ok);
	}

	/** Clicks and waits for the screen to start the next one; returns its intent. */
	static Intent confirmNext(final Activity a, int button) {
		click(a, button);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		});
		return nextStarted(a);
	}

	/** Logs in through LoginActivity; returns the agent id it stored. */
	static String logIn(String phone, String pwd) {
		final LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.login_account, phone);
		type(login, R.id.login_password, pwd);
		click(login, R.id.login_button);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		assertEquals(1, shadowOf(login).getResultCode());
		return Preferences.getInstance(context()).getUserid();
	}

	@Test
	public void setPasswordRegistersAndTheAgentLogsIn() {
		RegistFrist first = RegistFristTest.fillAndSubmit("13922223333", "代理商", "A1001");
		SetPassword set = Robolectric.buildActivity(SetPassword.class, nextStarted(first)).setup().get();
		Intent ok = confirm(set, "ab+c 12", "ab+c 12");
		assertEquals(RegistOk.class.getName(), ok.getComponent().getClassName());
		Bundle b = ok.getExtras();
		assertEquals("ab+c 12", b.getString("pwd"));
		assertEquals("李记商贸", b.getString("AgentName"));
		assertEquals("2", b.getString("IsAgent"));
		assertEquals("北京市北京市朝阳区", b.getString("address"));
		String id = b.getString("AgentID");
		assertTrue(id.length() > 0 && !id.equals("1001") && !id.equals("1002") && !id.equals("1003"));
		assertEquals(id, logIn("13922223333", "ab+c 12"));
	}

	@Test
	public void refusesEmptyOrDifferingPasswordsAndATakenPhone() {
		Bundle b = new Bundle();
		for (String[] kv : new String[][] { { "Phone", "13800000002" }, { "LinkMan", "李四" }, { "AgentName", "李记商贸" },
				{ "ProvinceID", "110000" }, { "CityID", "110100" }, { "RegionID", "110105" }, { "IsAgent", "2" },
				{ "AgentCode", "" }, { "address", "北京市北京市朝阳区" } }) {
			b.putString(kv[0], kv[1]);
		}
		SetPassword a = start(SetPassword.class, new Intent(context(), SetPassword.class).putExtras(b));
		type(a, R.id.set_password, "abc123");
		click(a, R.id.set_password_ok);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(a, R.id.set_password_again, "abc124");
		click(a, R.id.set_password_ok);
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		type(a, R.id.set_password_again, "abc123");
		click(a, R.id.set_password_ok);
		waitForToast("该手机号已注册");
		assertNull(nextStarted(a));
	}

	@Test
	public void registOkShowsThePriceAndPayTypeFinishesTheRegistration() {
		RegistFrist first = RegistFristTest.fillAndSubmit("13922224444", "合作商", "");
		SetPassword set = Robolectric.buildActivity(SetPassword.class, nextStarted(first)).setup().get();
		final RegistOk ok = Robolectric.buildActivity(RegistOk.class, confirm(set, "abc123", "abc123")).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(ok, R.id.registok_text3).length() > 0;
			}
		});
		assertEquals("合作伙伴申请成功", text(ok, R.id.title));
		assertEquals("请牢记密码:abc123", text(ok, R.id.pwd));
		assertTrue(text(ok, R.id.registok_text3).contains("北京市北京市朝阳区合作伙伴资格,市场管理费20000元，实付价19800.00元"));
		click(ok, R.id.tvPhone);
		Intent dial = nextStarted(ok);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
		click(ok, R.id.registok_button);
		Intent next = nextStarted(ok);
		assertEquals("19800.00", next.getStringExtra("fee"));
		assertEquals("1", next.getStringExtra("IsAgent"));
		PayType pay = Robolectric.buildActivity(PayType.class, next).setup().get();
		assertEquals("应付金额：￥19800.00", text(pay, R.id.paytype_fee));
		PayTask.setPaid(true);
		click(pay, R.id.aplipay_layout);
		waitForToast("支付成功");
		for (Activity a : new Activity[] { first, set, ok, pay }) {
			assertTrue(a.isFinishing());
		}
	}

	@Test
	public void agentWordingAndAnUnpaidFeeThatStays() {
		Intent i = new Intent(context(), RegistOk.class).putExtra("pwd", "abc123").putExtra("AgentName", "李记商贸")
				.putExtra("IsAgent", "2").putExtra("AgentID", "1002").putExtra("address", "北京市北京市朝阳区");
		server.breakNext("GetFree");
		final RegistOk ok = start(RegistOk.class, i);
		waitForToast("网络出错");
		// no price yet: next asks for it again instead of paying an empty fee
		click(ok, R.id.registok_button);
		assertNull(nextStarted(ok));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(ok, R.id.registok_text3).length() > 0;
			}
		});
		assertEquals("代理商申请成功", text(ok, R.id.title));
		assertTrue(text(ok, R.id.registok_text3).contains("代理商资格,市场管理费200元，实付价198.00元"));
		click(ok, R.id.registok_button);
		PayType pay = Robolectric.buildActivity(PayType.class, nextStarted(ok)).setup().get();
		assertEquals("应付金额：￥198.00", text(pay, R.id.paytype_fee));
		click(pay, R.id.wechat_layout);
		waitForToast("支付未完成");
		assertFalse(pay.isFinishing());
		assertFalse(ok.isFinishing());
	}
}
