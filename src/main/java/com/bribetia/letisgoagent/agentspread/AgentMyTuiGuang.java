/*
 * Shows one business promotion record on screen. Its fields come from the launching intent's
 * extras, and a QR code image is built from the promotion id and the stored user id. Tapping
 * modify passes every field to AgentNewTui for a result. When that screen returns result code 1,
 * GetSpreadInfo reloads the record from the server, updates the views and writes each returned
 * field back into this activity's intent, so a later edit or share reads the new values. Sharing
 * builds a link from SpreadID and the stored user id and opens the social share panel.
 */
package com.bribetia.letisgoagent.agentspread;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.comm.util.http.HttpUtils;
import com.comm.util.http.ICallBackHttp;
import com.comm.util.tools.Logs;
import com.common.util.HttpUtil;
import com.common.util.L;
import com.common.util.Preferences;
import com.bribetia.letisgoagent.LetIsGoAgentApplication;
import com.bribetia.letisgoagent.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMWXHandler;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgentMyTuiGuang extends Activity {
	/**
	 * Promotion id taken from the SpreadID extra. It feeds both the QR code number and the
	 * GetSpreadInfo request.
	 */
	String spreadid = "";
	private ImageView image;
	private TextView text1, text2, text3, text4, text5,text6;
	private TextView textview8;
	private TextView title;
	/**
	 * Stays empty until GetSpreadInfo succeeds. The modify click then sends this fetched logo
	 * instead of the original extra.
	 */
	String logo = "";
	private ImageView iv;
	String IsDefault="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_tuiguang);
		LetIsGoAgentApplication.activity4.add(this);
		findViewById(R.id.returnbutton).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.share_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				umengShowDialog();
			}
		});
		iv=(ImageView) findViewById(R.id.iv);
		IsDefault=getIntent().getExtras().getString("IsDefault");//IsDefault=1代表默认的品牌是隐藏
		TextView modify= (TextView) findViewById(R.id.modify);
		// The IsDefault extra must be present, since a missing one gives null and equals throws
		// here. Only "1" hides the modify button and iv.
		if(IsDefault.equals("1")){
			modify.setVisibility(View.GONE);
			iv.setVisibility(View.GONE);
		}else{
			modify.setVisibility(View.VISIBLE);
			iv.setVisibility(View.VISIBLE);
		}
		title = (TextView) findViewById(R.id.my_tuiguang_title);
		title.setText("查看商务推广");
		spreadid = getIntent().getExtras().getString("SpreadID");
		image = (ImageView) findViewById(R.id.logo);
		text1 = (TextView) findViewById(R.id.textview1);
		text2 = (TextView) findViewById(R.id.textview2);
		text3 = (TextView) findViewById(R.id.textview3);
		text6 = (TextView) findViewById(R.id.textview6);
		text4 = (TextView) findViewById(R.id.textview4);
		text5 = (TextView) findViewById(R.id.textview5);
		textview8 = (TextView) findViewById(R.id.textview8);
		// Only "1" shows the hidden label; any other value, such as "0", shows the visible one.
		if (getIntent().getExtras().getString("IsHide").equals("1")) {
			textview8.setText("我的信息：隐藏");
		} else {
			textview8.setText("我的信息：显示");
		}

		ImageLoader.getInstance().displayImage(
				getIntent().getExtras().getString("Logo"), image);
		// Makes the logo square with a side equal to the display width in pixels, so a
		// 1080-pixel-wide display gives a 1080 by 1080 image.
		LayoutParams lp = image.getLayoutParams();
		lp.width = this.getWidth();
		lp.height = this.getWidth();
		image.setLayoutParams(lp);
		
		// 二维码
		final ImageView code_logo = (ImageView) findViewById(R.id.code_logo);
		// Packs both ids into one number as spreadid * 1000000 + userid. For example, spread 12
		// and user 345 give 12000345. Both values must parse as numbers, or onCreate throws. userid
		// must stay below 1000000 or it spills into the spread part. The sum is a long, so large
		// spreadids do not overflow.
		long agentCode = Long.valueOf(spreadid) * 1000000
				+ Integer.valueOf(Preferences.getInstance(
						getApplicationContext()).getUserid());
		// The QR image address is a server base from ServerSetting.at plus a data parameter
		// holding the share page URL with agentCode, followed by level and size parameters.
		String codeUrl = com.comm.util.http.ServerSetting.at("http://api.k780.com:88/") + "?app=qr.get&data="
				+ "http://share.example/shareagent/Default1.aspx?SpreadID="
				+ agentCode + "&level=L&size=6";
		System.out.println("a"+codeUrl);
		ImageLoader.getInstance().displayImage(codeUrl, code_logo);
		// Sizes the QR image to the same display-width square as the logo.
		LayoutParams lp2 = code_logo.getLayoutParams();
		lp2.width = this.getWidth();
		lp2.height = this.getWidth();
		code_logo.setLayoutParams(lp2);
		
		text1.setText(getIntent().getExtras().getString("Title"));
		text2.setText(getIntent().getExtras().getString("Name"));
		text3.setText(getIntent().getExtras().getString("Phone"));
		// Joins province, city and region with no separator. A missing extra appears as the text
		// "null", because Java string concatenation turns null into that text.
		text6.setText((getIntent().getExtras().getString("Province")) + (getIntent().getExtras().getString("City")) + (getIntent().getExtras().getString("Region")));
		text4.setText(getIntent().getExtras().getString("Address"));
		text5.setText(getIntent().getExtras().getString("Content"));
		// Forwards every field to the edit screen with flag "1" and request code 100. The result
		// comes back through onActivityResult.
		findViewById(R.id.modify).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),
						AgentNewTui.class);
				Bundle b = new Bundle();
				b.putString("SpreadID", getIntent().getExtras().getString(
						"SpreadID"));
				b.putString("Content", getIntent().getExtras().getString(
						"Content"));
				// Before any refresh this falls back to the original Logo extra.
				if (logo.equals("")) {
					b.putString("Logo", getIntent().getExtras()
							.getString("Logo"));
				} else {
					b.putString("Logo", logo);
				}

				b.putString("Name", getIntent().getExtras().getString("Name"));
				b.putString("Phone",
						getIntent().getExtras().getString("Phone"));
				b.putString("Address",
						getIntent().getExtras().getString("Address"));
				b.putString("Province",
						getIntent().getExtras().getString("Province"));
				b.putString("City", getIntent().getExtras().getString("City"));
				b.putString("Region",
						getIntent().getExtras().getString("Region"));
				b.putString("Title", getIntent().getExtras().getString("Title"));
				b.putString("ProvinceID", getIntent().getExtras().getString(
						"ProvinceID"));
				b.putString("CityID", getIntent().getExtras()
						.getString("CityID"));
				b.putString("RegionID", getIntent().getExtras().getString(
						"RegionID"));
				b.putString("IsHide", getIntent().getExtras().getString(
						"IsHide"));
				b.putString("flag", "1");
				i.putExtras(b);
				startActivityForResult(i, 100);

			}
		});
	}

	/**
	 * Returns the default display's width in pixels. Both square image sizes use it.
	 */
	private int getWidth() {
		WindowManager wm = this.getWindowManager();
		return wm.getDefaultDisplay().getWidth();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 triggers a reload. requestCode is not checked, so any child screen
		// returning 1 reloads the record.
		if (1 == resultCode) {
			GetSpreadInfo();
		}
	}

	/**
	 * Sends the method name GetSpreadInfo_Agent with the parameter string "&SpreadID=<id>", for
	 * example "&SpreadID=12" for id 12. The callback treats status "0" as success and uses only
	 * the first element of the result array.
	 */
	void GetSpreadInfo() {
		String method = "GetSpreadInfo_Agent";
		StringBuffer paramBuf = new StringBuffer();
		paramBuf.append("&").append("SpreadID=" + spreadid);
		String param = paramBuf.toString();
		HttpUtils.accessInterface(method, param, getApplicationContext(),
				new ICallBackHttp() {
					@Override
					public void run(Object result) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(result.toString());
							String status = jsonObject.getString("status");
							// Any status other than "0" only logs it and shows a toast, leaving
							// the views and the intent unchanged.
							if (!"0".equals(status)) {
								Log.d("", "获取数据失败！status = " + status);
								Toast.makeText(getApplicationContext(), "网络出错",
										Toast.LENGTH_SHORT).show();
							} else {
								JSONArray jsonArray = jsonObject
										.getJSONArray("result");
								JSONObject jsonObject2 = jsonArray
										.getJSONObject(0);
								// Stored before the views are updated, so the next modify click
								// sends the refreshed logo even if a later line throws.
								logo = jsonObject2.getString("Logo");
								// The next edit and the share read the intent, so it takes the new
								// fields.
								java.util.Iterator<String> keys = jsonObject2.keys();
								while (keys.hasNext()) {
									String key = keys.next();
									getIntent().putExtra(key, jsonObject2.getString(key));
								}
								ImageLoader.getInstance().displayImage(
										jsonObject2.getString("Logo"), image);

								text1.setText(jsonObject2.getString("Title"));
								text2.setText(jsonObject2.getString("Name"));
								text3.setText(jsonObject2.getString("Phone"));
								text4.setText(jsonObject2.getString("Address"));
								text5.setText(jsonObject2.getString("Content"));
								text6.setText((jsonObject2.getString("Province")) + (jsonObject2.getString("City")) + (jsonObject2.getString("Region")));
								// Same visibility label rule as in onCreate, now using the
								// refreshed IsHide value.
								if (jsonObject2.getString("IsHide").equals("1")) {
									textview8.setText("我的信息：隐藏");
								} else {
									textview8.setText("我的信息：显示");
								}
							}
						} catch (Exception e) {
							// A non-JSON response, an empty result array or any missing key lands
							// here and shows the same network toast. Fields copied before the
							// failure stay in the intent.
							Logs.p(e);
							Toast.makeText(getApplicationContext(), "网络出错",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Builds the share text as Content followed directly by the link, with no separator. The link
	 * joins HttpUtil.Post, the share page path, SpreadID from the intent and agentid from the
	 * stored user id. The share image is the logo kept in Preferences, not the promotion's own
	 * logo.
	 */
	private void umengShowDialog() {
		String userid = Preferences.getInstance(getApplicationContext())
				.getUserid();
		if (userid.equals("")) {
		}
		String linkUrl = HttpUtil.Post + "shareagent/default.aspx?SpreadID="
				+ getIntent().getExtras().getString("SpreadID") + "&agentid="
				+ Preferences.getInstance(getApplicationContext()).getUserid();
		UMSocialService mController = UMServiceFactory.getUMSocialService(
				"com.umeng.share", RequestType.SOCIAL);
		mController.setShareContent(getIntent().getExtras().getString(
				"Content") + linkUrl);
		mController.setShareMedia(new UMImage(this, Preferences.getInstance(
				getApplicationContext()).getLogo()));
		mController.setShareMedia(new UMImage(this, Preferences.getInstance(
				getApplicationContext()).getLogo()));
		mController.setShareMedia(new UMImage(this, Preferences.getInstance(
				getApplicationContext()).getLogo()));
		L.d(linkUrl);
		// Both WX handlers take their title from text1's current text, so after a refresh they use
		// the updated title.
		UMWXHandler wxHandler = mController.getConfig().supportWXPlatform(AgentMyTuiGuang.this, "WX_APP_ID", linkUrl);
        wxHandler.setWXTitle(text1.getText().toString());
        UMWXHandler wxCircleHandler = mController.getConfig().supportWXCirclePlatform(AgentMyTuiGuang.this, "WX_APP_ID", linkUrl);
        wxCircleHandler.setCircleTitle(text1.getText().toString());
		mController.openShare(AgentMyTuiGuang.this, false);
	}
}
