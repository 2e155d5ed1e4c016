/*
 * Covers MyInfo, the profile view reached from the account manager's dzgl entry. open is also used
 * by ModifyInfoTest. assertTexts compares a list of view ids with expected texts position by
 * position. The cases check the partner view with licence data, its photo viewers and the password
 * overlay in front of ModifyInfo, then the agent view with its leader block, and finally a broken
 * load.
 */
package com.bribetia.letisgoagent.accountmanager;

import static com.bribetia.letisgoagent.accountmanager.AccountManagerTest.accountManager;
import static com.bribetia.letisgoagent.accountmanager.AccountManagerTest.replied;
import static com.bribetia.letisgoagent.accountmanager.AccountManagerTest.started;
import static com.bribetia.letisgoagent.accountmanager.AccountManagerTest.text;
import static com.bribetia.letisgoagent.accountmanager.AccountManagerTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bribetia.letisgoagent.AppTestBase;
import com.bribetia.letisgoagent.R;
import com.bribetia.letisgoagent.mine.BigPicture;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MyInfoTest extends AppTestBase {

	static MyInfo open(String agentId) {
		AccountManager am = accountManager(agentId);
		click(am, R.id.dzgl);
		// MyInfo is started from the intent the account manager launched and passed through
		// replied before the test uses it.
		return replied(start(MyInfo.class, started(am)));
	}

	static void assertTexts(android.app.Activity a, int[] ids, String... texts) {
		// Texts are matched to ids by index. Extra texts are ignored, and fewer texts than ids
		// throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < ids.length; i++) {
			assertEquals(texts[i], text(a, ids[i]));
		}
	}

	@Test
	public void partnerProfileWithLicenceOpensPhotosAndModifyInfoBehindPassword() {
		MyInfo info = open("1001");
		assertTexts(info, new int[] { R.id.info_text1, R.id.info_text2, R.id.info_text3, R.id.info_text4,
				R.id.info_text100, R.id.info_text6, R.id.info_text7, R.id.info_text8, R.id.info_text10,
				R.id.business_code, R.id.idcard_code },
				"北京悦商贸有限公司", "张三", "13800000001", "朝阳区建国路88号", "北京市北京市", "张三",
				"6222020200112233445", "13", "14", "91110105MA0000001X", "110105198001011234");
		// info_layout is visible for the partner and gone for the agent.
		assertEquals(View.VISIBLE, info.findViewById(R.id.info_layout).getVisibility());

		click(info, R.id.business_photo);
		Intent big = started(info);
		// The photo click starts BigPicture with the title in str and the image URL in logo. The
		// test then waits until BigPicture's image view has a drawable.
		assertEquals("营业执照", big.getStringExtra("str"));
		assertEquals(server.baseUrl() + "files/license1001.jpg", big.getStringExtra("logo"));
		final BigPicture pic = start(BigPicture.class, big);
		assertEquals("营业执照", text(pic, R.id.title));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) pic.findViewById(R.id.logo)).getDrawable() != null;
			}
		});
		click(info, R.id.idcard_photo);
		assertEquals(server.baseUrl() + "files/idcard1001.jpg", started(info).getStringExtra("logo"));

		click(info, R.id.modify_info);
		// A wrong password shows bind_toast and starts nothing.
		type(info, R.id.bind_pwd, "654321");
		click(info, R.id.bind_pay);
		assertEquals(View.VISIBLE, info.findViewById(R.id.bind_toast).getVisibility());
		assertNull(shadowOf(info).getNextStartedActivityForResult());
		type(info, R.id.bind_pwd, "123456");
		// The right password starts ModifyInfo for a result, with isagent "1" and the licence
		// number and licence image URL as extras, and it hides the overlay.
		click(info, R.id.bind_pay);
		Intent modify = started(info);
		assertEquals(ModifyInfo.class.getName(), modify.getComponent().getClassName());
		assertEquals("1", modify.getStringExtra("isagent"));
		assertEquals("91110105MA0000001X", modify.getStringExtra("LicenseNo"));
		assertEquals(server.baseUrl() + "files/license1001.jpg", modify.getStringExtra("licenseing"));
		assertEquals(View.GONE, info.findViewById(R.id.bind_layout).getVisibility());
	}

	@Test
	public void agentSeesLeaderBlockAndNoLicenceBlock() {
		MyInfo info = open("1002");
		assertTexts(info, new int[] { R.id.info_text1, R.id.leader_agentname, R.id.leader_linkman, R.id.leader_address,
				R.id.leader_phone }, "李四工作室", "北京悦商贸有限公司", "张三", "北京市 北京市 朝阳区", "400-555-0100");
		assertEquals(View.GONE, info.findViewById(R.id.info_layout).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.business_code).getVisibility());
	}

	@Test
	public void spinnerClosesWhenTheReplyIsNotJson() {
		// A broken GetAgentInfo reply still lets open complete, and the latest toast is the
		// network error.
		server.breakNext("GetAgentInfo");
		open("1001");
		assertEquals("网络出错", ShadowToast.getTextOfLatestToast());
	}
}
