/*
 * Covers the ModifyInfo profile form, which is reached from MyInfo once its password overlay
 * accepts the password. The open helper walks that path and keeps the launching intent in request.
 * The intent is later used to feed the form's result back to MyInfo and to start the form a second
 * time. Cases cover an agent completing the profile with a camera photo, a partner refused for an
 * empty field, and a crop with no picture.
 */
package com.bribetia.letisgoagent.accountmanager;

import static com.bribetia.letisgoagent.accountmanager.AccountManagerTest.accountManager;
import static com.bribetia.letisgoagent.accountmanager.AccountManagerTest.dialogButton;
import static com.bribetia.letisgoagent.accountmanager.AccountManagerTest.pickFromGallery;
import static com.bribetia.letisgoagent.accountmanager.AccountManagerTest.replied;
import static com.bribetia.letisgoagent.accountmanager.AccountManagerTest.takePhoto;
import static com.bribetia.letisgoagent.accountmanager.AccountManagerTest.type;
import static com.bribetia.letisgoagent.accountmanager.AccountManagerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.bribetia.letisgoagent.AppTestBase;
import com.bribetia.letisgoagent.R;
import com.common.util.Preferences;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ModifyInfoTest extends AppTestBase {

	/**
	 * Set by open and read by the first case, both to hand ModifyInfo's result back to MyInfo and
	 * to start ModifyInfo again.
	 */
	private Intent request;

	/** MyInfo, its password overlay, then ModifyInfo with MyInfo's extras. */
	ModifyInfo open(MyInfo info) {
		// The stored info is reset before the overlay is used, so every case starts from the same
		// preferences.
		Preferences.getInstance(context()).setInfo("");
		click(info, R.id.modify_info);
		type(info, R.id.bind_pwd, "123456");
		click(info, R.id.bind_pay);
		request = shadowOf(info).getNextStartedActivityForResult().intent;
		// The intent is taken from MyInfo's started-for-result queue, so it carries MyInfo's
		// extras exactly.
		return start(ModifyInfo.class, request);
	}

	static void save() {
		// Confirms the save dialog through its OK button.
		dialogButton(R.id.my_dialog_ok2);
	}

	@Test
	public void agentCompletesProfileWithCameraPhotoAndMyInfoShowsIt() throws Exception {
		final MyInfo info = MyInfoTest.open("1002");
		final ModifyInfo modify = open(info);
		// Agent 1002's form hides the business photo, while partner 1001's form shows it (see the
		// next case).
		assertEquals(View.GONE, modify.findViewById(R.id.business_photo).getVisibility());
		type(modify, R.id.modify_name, "110108199001011234");
		type(modify, R.id.modify_address, "海淀区中关村大街2号3#楼");
		click(modify, R.id.business_card);
		takePhoto(modify);
		// image1 stays empty until the photo has been handled, so the form is submitted only after
		// it is filled.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return modify.image1.length() > 0;
			}
		});
		click(modify, R.id.modify_info_button);
		save();
		waitForToast("修改成功");
		assertTrue(modify.isFinishing());
		// MyInfo reacts to result code 1 when the result is handed back below.
		assertEquals(1, shadowOf(modify).getResultCode());

		shadowOf(info).receiveResult(request, 1, shadowOf(modify).getResultIntent());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(info, R.id.idcard_code).equals("110108199001011234");
			}
		});
		assertEquals("海淀区中关村大街2号3#楼", text(info, R.id.info_text4));
		// MyInfo takes the new ID card image path from the form's result.
		assertEquals(modify.image1, info.IDCardImg);
		// Once the profile is complete, the account manager hides tv_dzgl and shows tv_flzh22 for
		// this agent.
		AccountManager am = replied(accountManager("1002"));
		assertEquals(View.GONE, am.findViewById(R.id.tv_dzgl).getVisibility());
		assertEquals(View.VISIBLE, am.findViewById(R.id.tv_flzh22).getVisibility());

		// A second start of the form refuses any further change after the profile has been
		// modified once.
		ModifyInfo again = start(ModifyInfo.class, request);
		click(again, R.id.modify_info_button);
		assertEquals("您已修改过信息，不能再次修改", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void partnerWithoutLicenceNumberIsRefusedAndMayTryAgain() {
		ModifyInfo modify = open(MyInfoTest.open("1001"));
		assertEquals(View.VISIBLE, modify.findViewById(R.id.business_photo).getVisibility());
		// Clearing modify_agentname is enough to get the incomplete-info refusal after confirming.
		// The refusal keeps the form open, and cancelling the dialog on the next try adds no new
		// toast.
		type(modify, R.id.modify_agentname, "");
		click(modify, R.id.modify_info_button);
		save();
		waitForToast("请完善信息");
		assertFalse(modify.isFinishing());
		click(modify, R.id.modify_info_button);
		dialogButton(R.id.my_dialog_cancel2);
		assertEquals("请完善信息", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cropWithoutPictureLeavesTheIdCardAsItWas() {
		ModifyInfo modify = open(MyInfoTest.open("1002"));
		click(modify, R.id.business_card);
		pickFromGallery(modify, null);
		// image1 keeps its initial empty value when the gallery returns no picture.
		assertEquals("", modify.image1);
		assertFalse(modify.isFinishing());
	}
}
