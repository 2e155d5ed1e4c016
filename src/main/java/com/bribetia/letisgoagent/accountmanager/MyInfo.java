/*
 * Shows the signed-in agent's profile, fetched from the server, and gates editing behind a
 * password overlay. onCreate binds the views and starts GetAgentInfo, whose callback fills the
 * text fields, loads the licence and ID-card images, and caches strings in fields. The photo
 * listeners and the overlay's confirm button later read those cached fields. A confirmed password
 * opens ModifyInfo for a result, and onActivityResult re-runs GetAgentInfo so the screen shows the
 * saved changes. mCustomDialog is shared by every request and is shown and hidden around each one.
 */
package com.bribetia.letisgoagent.accountmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comm.util.http.HttpUtils;
import com.comm.util.http.ICallBackHttp;
import com.comm.util.tools.Logs;
import com.common.util.CustomDialog;
import com.common.util.Preferences;
import com.bribetia.letisgoagent.R;
import com.bribetia.letisgoagent.Tools;
import com.bribetia.letisgoagent.mine.BigPicture;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyInfo extends Activity {
	private TextView toast,leader_agentname,leader_linkman,leader_phone,leader_address;
	ImageView image1,image2;
	private EditText edit1;
	private Button button1;
	private TextView text1,text2,text3,text4,text5,text6,text7,text8,
	                 text9,text10,text11,text12,text13,modify;
	private RelativeLayout youo_close;
	/**
	 * Created on the first showProgressDialog call and reused afterwards, so every request shows
	 * and hides the same dialog instance.
	 */
	private CustomDialog mCustomDialog;
	private LinearLayout youoka_layout,layout,layout2;
	/**
	 * These hold values from the last successful response. They stay empty strings until a
	 * response arrives, so a photo tapped before loading passes an empty "logo" extra to
	 * BigPicture.
	 */
	String agentname="",linkman="",address="",urlStr1="",urlStr2="",
		IDCardImg="",LicenseImg="",LicenseNo="",IDCard="";
TextView business_code,idcard_code;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.myinfo);
		findViewById(R.id.my_info_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MyInfo.this.finish();
			}
		});
		 leader_agentname=(TextView) findViewById(R.id.leader_agentname);
		 leader_linkman=(TextView) findViewById(R.id.leader_linkman);
		 leader_phone=(TextView) findViewById(R.id.leader_phone);
		 leader_address=(TextView) findViewById(R.id.leader_address);
		 text1 =(TextView) findViewById(R.id.info_text1);
		 text2 =(TextView) findViewById(R.id.info_text2);
		 text3 =(TextView) findViewById(R.id.info_text3);
		 text4 =(TextView) findViewById(R.id.info_text4);
		 text5 =(TextView) findViewById(R.id.info_text100);
		 text6 =(TextView) findViewById(R.id.info_text6);
		 text7 =(TextView) findViewById(R.id.info_text7);
		 text8 =(TextView) findViewById(R.id.info_text8);
		 text9 =(TextView) findViewById(R.id.info_text9);
		 text10 =(TextView) findViewById(R.id.info_text10);
		 text11 =(TextView) findViewById(R.id.info_text11);
		 text12 =(TextView) findViewById(R.id.info_text12);
		 text13 =(TextView) findViewById(R.id.info_text13);
		 layout=(LinearLayout) findViewById(R.id.info_layout);
		 image1=(ImageView) findViewById(R.id.business_photo);
		 image2=(ImageView) findViewById(R.id.idcard_photo);
		 layout2=(LinearLayout) findViewById(R.id.my_info_layout);
		 business_code=(TextView) findViewById(R.id.business_code);
		 idcard_code=(TextView) findViewById(R.id.idcard_code);
		 // GetAgentInfo calls showProgressDialog itself as well, so onStart runs twice on the same
		 // dialog before the first response.
		 showProgressDialog();
		 GetAgentInfo();
       /************* 你有优惠卡支付层*********************/
       youoka_layout = (LinearLayout) findViewById(R.id.bind_layout);
       toast=(TextView) findViewById(R.id.bind_toast);
       youo_close = (RelativeLayout) findViewById(R.id.bind_close);
       // Closing the overlay only hides it; any typed password and the error toast stay as they
       // were until a successful match clears them.
       youo_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
					youoka_layout.setVisibility(View.GONE);
			}
       });
       /*防止优惠卡支付层被点透*/
       youoka_layout.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			
		}
       });
       edit1=(EditText) findViewById(R.id.bind_pwd);
		button1=(Button) findViewById(R.id.bind_pay);
		modify=(TextView) findViewById(R.id.modify_info);
		// The overlay can be opened at any time, but its confirm button does nothing until a
		// response has attached a listener.
		modify.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				youoka_layout.setVisibility(View.VISIBLE);
			}
		});
		// Each tap reads LicenseImg or IDCardImg when it happens, so it always uses the value from
		// the latest refresh.
		findViewById(R.id.business_photo).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				intent.setClass(getApplicationContext(), BigPicture.class);
				intent.putExtra("str", "营业执照");
				intent.putExtra("logo", LicenseImg);
				startActivity(intent);
			}
		});
		findViewById(R.id.idcard_photo).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				intent.setClass(getApplicationContext(), BigPicture.class);
				intent.putExtra("str", "身份证");
				intent.putExtra("logo", IDCardImg);
				startActivity(intent);
			}
		});
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code alone triggers the refresh, and requestCode is not checked. So only a
		// child that returns result code 1 causes a reload.
		if(1==resultCode){
			GetAgentInfo();
		}
	}
	void	GetAgentInfo(){
		showProgressDialog();
		String method="GetAgentInfo";
		 StringBuffer paramBuf = new StringBuffer();
		// The query string becomes "&AgentID=" followed by the stored user id, for example
		// "&AgentID=42".
		paramBuf.append("&").append("AgentID="+Preferences.getInstance(getApplicationContext()).getUserid());

		final String param = paramBuf.toString();
		HttpUtils.accessInterface(method,param,getApplicationContext(),
				new ICallBackHttp() {
					@Override
					public void run(Object obj) {
						try {
							JSONObject jsonObject = new JSONObject(obj.toString());
							String status = jsonObject.getString("status");
							// Only the exact status string "0" counts as success. Any other value,
							// such as "1", shows the error toast and leaves the fields as they
							// were.
							if (!"0".equals(status)) {
								Log.d("", "获取数据失败！status = " + status);
								Toast.makeText(getApplicationContext(), "网络出错", Toast.LENGTH_SHORT).show();
								dismissProgressDialog();
								return;
							}
							dismissProgressDialog();
								// Only the first record is read. An empty result array makes
								// getJSONObject(0) throw, and the catch below handles that case.
								JSONArray jsonArray = jsonObject.getJSONArray("result");
								JSONObject jsonObject2  =jsonArray.getJSONObject(0);
								// An empty AgentName hides text1 completely rather than showing a
								// blank line.
								if(jsonObject2.getString("AgentName").equals("")){
									text1.setVisibility(View.GONE);
								}else{
									text1.setVisibility(View.VISIBLE);
									text1.setText(jsonObject2.getString("AgentName"));
								}
								text2.setText(jsonObject2.getString("LinkMan"));
								text3.setText(jsonObject2.getString("Phone"));
								text4.setText(jsonObject2.getString("Address"));
								// Province and city are joined with no separator; for example, "A"
								// and "B" show as "AB".
								text5.setText(jsonObject2.getString("AlipayProvince")+jsonObject2.getString("AlipayCity"));
								text7.setText(jsonObject2.getString("AlipayAccount"));
								text6.setText(jsonObject2.getString("AlipayName"));
								text8.setText(jsonObject2.getString("AgentCount"));
								text9.setText(jsonObject2.getString("RegionCount"));
								text10.setText(jsonObject2.getString("UserCount"));
								text11.setText(jsonObject2.getString("UserPV"));
								text12.setText(jsonObject2.getString("RegionPV"));
								text13.setText(jsonObject2.getString("AgentPV"));
								final String isagent=jsonObject2.getString("IsAgent");
								 IDCardImg=jsonObject2.getString("IDCardImg");
								 LicenseImg=jsonObject2.getString("LicenseImg");
								 leader_agentname.setText(jsonObject2.getString("Leader_AgentName"));
								 leader_address.setText(jsonObject2.getString("Leader_Region"));
								 leader_linkman.setText(jsonObject2.getString("Leader_LinkMan"));
								 leader_phone.setText(jsonObject2.getString("Leader_Phone"));
								 // This overwrites the Leader_Phone value set just above, so the
								 // screen always shows this fixed number. The tap below dials the
								 // same number without the dashes.
								 leader_phone.setText("400-555-0100");
								 leader_phone.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										Tools.call("4005550100", MyInfo.this);
									}
								});
								IDCard=jsonObject2.getString("IDCard");
								LicenseNo=jsonObject2.getString("LicenseNo");
								// IsAgent "1" shows the licence section, its image and its number.
								// Any other value hides them and loads only the ID-card image.
								if(isagent.equals("1")){
									layout.setVisibility(View.VISIBLE);
									ImageLoader.getInstance().displayImage(
											LicenseImg,
											image1);
									ImageLoader.getInstance().displayImage(
											IDCardImg,
											image2);
									
									layout2.setVisibility(View.GONE);
									business_code.setVisibility(View.VISIBLE);
									business_code.setText(jsonObject2.getString("LicenseNo"));
									idcard_code.setText(jsonObject2.getString("IDCard"));
								}else{
									layout.setVisibility(View.GONE);
									//没有营业执照
									ImageLoader.getInstance().displayImage(
											IDCardImg,
											image2);
									layout2.setVisibility(View.GONE);
									business_code.setVisibility(View.GONE);
									idcard_code.setText(jsonObject2.getString("IDCard"));
								}
								// These are cached so the confirm button can pass them to
								// ModifyInfo when it is tapped later.
								agentname=jsonObject2.getString("AgentName");
								linkman=jsonObject2.getString("LinkMan");
								address=jsonObject2.getString("Address");
								// A new listener is attached on every successful refresh and
								// replaces the old one, so the bundle always holds the latest
								// values.
								button1.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										// A match with the stored password starts ModifyInfo with
										// request code 1000, then clears the field, the error and
										// the overlay. A mismatch only shows the error text and
										// leaves the typed password in place.
										if(edit1.getText().toString().equals(Preferences.getInstance(getApplicationContext()).getPwd())){
											Intent intent =new Intent(getApplicationContext(),ModifyInfo.class);
											Bundle bundle=new Bundle();
											bundle.putString("agentname", agentname);
											bundle.putString("linkman", linkman);
											bundle.putString("address", address);
											bundle.putString("isagent", isagent);
											bundle.putString("idcartimg", IDCardImg);
											bundle.putString("licenseing", LicenseImg);
											bundle.putString("LicenseNo", LicenseNo);
											bundle.putString("IDCard", IDCard);
											intent.putExtras(bundle);
											startActivityForResult(intent,1000);
											toast.setVisibility(View.GONE);
											edit1.setText("");
											youoka_layout.setVisibility(View.GONE);
										}else{
										toast.setVisibility(View.VISIBLE);
										}
									}
								});
						} catch (Exception e) {
							// This also covers a JSONException from any missing key: fields filled
							// before that key keep their new values, and the rest keep their old
							// ones.
							Logs.p(e);
							dismissProgressDialog();
							Toast.makeText(getApplicationContext(), "网络出错", Toast.LENGTH_SHORT).show();
						}
					}
		});
	}

	/**
	 * Does nothing if no dialog has been created yet.
	 */
	public void dismissProgressDialog() {
		if (mCustomDialog != null) {
			mCustomDialog.onStop();
		}
	}
	/**
	 * Creates the dialog lazily on the first call; later calls reuse it.
	 */
	public void showProgressDialog() {
		if (mCustomDialog == null) {
			mCustomDialog = new CustomDialog(this);
		}
		mCustomDialog.onStart();
	}
}
