package com.bribetia.letisgoagent.regist;

import static com.bribetia.letisgoagent.regist.RegistFristTest.choose;
import static com.bribetia.letisgoagent.regist.RegistFristTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.bribetia.letisgoagent.AppTestBase;
import com.bribetia.letisgoagent.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class RegistSecondTest extends AppTestBase {

	/** What a caller hands RegistSecond: the code it sent, phone, name, company, AgentCode. */
	static ActivityController<RegistSecond> open(String phone) {
		Intent i = new Intent(context(), RegistSecond.class).putExtra("code", "2468").putExtra("phone", phone)
				.putExtra("name", "王五").putExtra("company", "王五商行").putExtra("AgentCode", "A1001");
		return Robolectric.buildActivity(RegistSecond.class, i).setup();
	}

	static Bitmap photo(int color) {
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	/** Answers the crop the screen asks for after a picture from uri, and waits until the upload shows. */
	static void crop(Activity a, Uri uri, final ImageView shown) {
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(uri, crop.intent.getData());
		final Drawable before = shown.getDrawable();
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo(Color.BLUE)));
		while (shadowOf(a).getNextStartedActivity() != null) {
			// the picture and crop requests, answered above
		}
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown.getDrawable() != before;
			}
		});
	}

	/** ID card by the camera: the test writes the picture where the camera was told to. */
	static void idCardByCamera(Activity a) throws Exception {
		click(a, R.id.idcard);
		choose("拍照");
		IntentForResult cam = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
		Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File f = new File(out.getPath());
		f.getParentFile().mkdirs();
		FileOutputStream os = new FileOutputStream(f);
		photo(Color.RED).compress(Bitmap.CompressFormat.JPEG, 90, os);
		os.close();
		shadowOf(a).receiveResult(cam.intent, Activity.RESULT_OK, null);
		crop(a, out, (ImageView) a.findViewById(R.id.idcard));
	}

	@Test
	public void registSecondUploadsPhotosRegistersAndSetsThePassword() throws Exception {
		ActivityController<RegistSecond> c = open("13933335555");
		RegistSecond a = c.get();
		click(a, R.id.agent_linearlayout);
		choose("合作伙伴");
		assertEquals(View.VISIBLE, a.findViewById(R.id.businesscard).getVisibility());
		click(a, R.id.regist2_city);
		PickerTest.pick(a, "上海市", "上海市", "黄浦区");
		c.pause().resume();
		type(a, R.id.regist2_address, "南京东路 1号");
		type(a, R.id.regist2_code, "2468");
		idCardByCamera(a);
		// licence from the gallery
		click(a, R.id.businesscard);
		choose("从相册选择");
		IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		crop(a, picked, (ImageView) a.findViewById(R.id.businesscard));
		Intent set = SetPasswordTest.confirmNext(a, R.id.to_regist);
		assertEquals(SetPassword.class.getName(), set.getComponent().getClassName());
		Bundle b = set.getExtras();
		assertEquals("1", b.getString("IsAgent"));
		assertEquals("王五商行", b.getString("AgentName"));
		assertEquals("上海市上海市黄浦区", b.getString("address"));
		String id = b.getString("AgentID");
		SetPassword s = Robolectric.buildActivity(SetPassword.class, set).setup().get();
		Intent ok = SetPasswordTest.confirm(s, "pw5555", "pw5555");
		assertEquals(id, ok.getStringExtra("AgentID"));
		assertEquals(id, SetPasswordTest.logIn("13933335555", "pw5555"));
	}

	private static void refusedWith(Activity a, String toast) {
		click(a, R.id.to_regist);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void registRefusesMissingFieldsAndPhotosButAnAgentNeedsNoLicence() throws Exception {
		ActivityController<RegistSecond> c = open("13933336666");
		RegistSecond a = c.get();
		assertNull(ShadowToast.getTextOfLatestToast());
		refusedWith(a, "请选择省市区");
		click(a, R.id.regist2_city);
		PickerTest.pick(a, "北京市", "北京市", "海淀区");
		c.pause().resume();
		refusedWith(a, "请输入地址");
		type(a, R.id.regist2_address, "中关村1号");
		refusedWith(a, "请输入验证码");
		type(a, R.id.regist2_code, "2469");
		refusedWith(a, "验证码输入有误");
		type(a, R.id.regist2_code, "2468");
		refusedWith(a, "请选择合作伙伴或代理商");
		click(a, R.id.agent_linearlayout);
		choose("合作伙伴");
		click(a, R.id.businesscard);
		assertEquals("请先上传身份证正面照", ShadowToast.getTextOfLatestToast());
		refusedWith(a, "身份证正面照或营业执照不能为空");
		idCardByCamera(a);
		refusedWith(a, "身份证正面照或营业执照不能为空");
		click(a, R.id.agent_linearlayout);
		choose("代理商");
		assertEquals(View.GONE, a.findViewById(R.id.businesscard).getVisibility());
		Intent set = SetPasswordTest.confirmNext(a, R.id.to_regist);
		assertEquals("2", set.getStringExtra("IsAgent"));
		assertTrue(set.getStringExtra("AgentID").length() > 0);
	}
}
