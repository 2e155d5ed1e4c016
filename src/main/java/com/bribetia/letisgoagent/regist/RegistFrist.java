/*
 * Collects an agent's sign-up details, confirms the phone number with an SMS code, and then passes
 * everything to SetPassword. onCreate wires the buttons and starts a network-based location
 * lookup, whose result fills the region fields through GetLocation. The "get code" button runs
 * IsExistsAgentCode (only when a referral code was typed) and then SendVerifyCode, which creates
 * the code locally, sends it with the phone number, and starts the MyCount countdown. The region
 * can also be picked in ProvinceActivity; onResume then copies it from the application object. The
 * submit button checks every field against the stored code and codePhone before moving on.
 */
package com.bribetia.letisgoagent.regist;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comm.address.ProvinceActivity;
import com.comm.util.http.HttpUtils;
import com.comm.util.http.ICallBackHttp;
import com.comm.util.tools.Logs;
import com.common.util.CustomDialog;
import com.common.util.CustomDialog2;
import com.common.util.Tools;
import com.bribetia.letisgoagent.LetIsGoAgentApplication;
import com.bribetia.letisgoagent.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uses the shared fields below as the state that links the asynchronous HTTP callbacks, the
 * countdown and the submit check.
 */
public class RegistFrist extends Activity {

	private EditText phone, name, company, no, et_code;
	private CustomDialog mCustomDialog;
	private Button button, get_code;

	private TextView city;
	private double latitude;
	private double longitude;
	private TextView agent;
	private LinearLayout layout;
	/**
	 * Set to "1" or "2" by the type dialog; sent as IsAgent. The submit check reads the label
	 * text, not this field.
	 */
	private String isAgent;
	LocationManager locationManager;
	LocationListener locationListener;
	Location location;
	String mLatitude;
	String mLongitude;
	LetIsGoAgentApplication application;
	
	/**
	 * Holds the last generated four-digit code. It is filled once when the activity is built and
	 * replaced on every send, and submit compares the typed code with it.
	 */
	String code = createNumber();
	/**
	 * Phone number captured when the code was sent. It stays null until the first send, so
	 * equals(null) makes submit fail with the code-mismatch toast.
	 */
	String codePhone;
	/**
	 * These upper-case region IDs are the ones submit checks and forwards. They are set either
	 * from the location lookup or from onResume.
	 */
	private String ProvinceID = "";
	private String CityID = "";
	private String RegionID = "";
	/**
	 * Set to "1" after a successful send and to "0" after a rejected one. MyCount.onTick only
	 * greys out the button while it is "1".
	 */
	String result="0";

	/**
	 * Temporary copies written by GetLocation before they are copied into the upper-case IDs.
	 */
	private String provinceid = "", cityid = "", regionid = "";
	private String provincename = "", cityname = "", regionname = "";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_first);
		
		
		
		get_code = (Button) findViewById(R.id.get_code);
		get_code.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// A phone number is required before any request, because SendVerifyCode records it
				// as codePhone.
				if (phone.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT)
							.show();
				} else {
					// When a referral code is entered, it must pass the server check first;
					// SendVerifyCode is then called from that callback.
					if (!no.getText().toString().equals("")) {
						IsExistsAgentCode();
					}else {
						SendVerifyCode();
					}
					

					
				}
			}
		});

		city = (TextView) findViewById(R.id.regist2_city);
		city.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ProvinceActivity returns its choice through the application object, which
				// onResume reads when this screen comes back.
				Intent intent = new Intent(getApplicationContext(),
						ProvinceActivity.class);
				startActivity(intent);
			}
		});
		
		et_code = (EditText) findViewById(R.id.et_code);
		agent = (TextView) findViewById(R.id.agent_text);
		layout = (LinearLayout) findViewById(R.id.agent_linearlayout);
		// Opens a three-button dialog. The first two set both the visible label and isAgent, and
		// cancel leaves both unchanged.
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomDialog2.Builder builder2 = new CustomDialog2.Builder(
						RegistFrist.this);
				builder2.setTitle("选择操作");
				builder2.setPositiveButton("合作商",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int arg1) {
								agent.setText("合作商");
								isAgent = "1";
								dialog.dismiss();
							}
						});
				builder2.setNeutralButton("代理商",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int arg1) {
								agent.setText("代理商");
								isAgent = "2";
								dialog.dismiss();
							}
						});
				builder2.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int arg1) {
								dialog.dismiss();
							}
						});
				CustomDialog2 dialog = builder2.create();
				dialog.show();
			}
		});
		LetIsGoAgentApplication.activity2.add(this);
		findViewById(R.id.fast_regist_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		LetIsGoAgentApplication.activity6.add(this);
		findViewById(R.id.xieyi).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						RegistRule.class);
				startActivity(intent);
			}
		});

		findViewById(R.id.iv_right).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						RegistRule.class);
				startActivity(intent);
			}
		});

		// The agreement toggle keeps its state in the counter i: even means agreed (round_checked)
		// and odd means not agreed. Since i starts at 0, the form begins in the agreed state and
		// the first tap clears it.
		final ImageView agree = (ImageView) findViewById(R.id.agree);

		agree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				i++;
				switch (i % 2) {
				case 0:
					agree.setImageResource(R.drawable.round_checked);
					break;
				case 1:
					agree.setImageResource(R.drawable.round_check);
					break;
				}
			}
		});

		phone = (EditText) findViewById(R.id.regist1_phone);
		name = (EditText) findViewById(R.id.regist1_tjr);
		company = (EditText) findViewById(R.id.regist1_company);

		no = (EditText) findViewById(R.id.regist1_no);
		button = (Button) findViewById(R.id.get_password);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The checks run in a fixed order and only the first failure is shown. The code
				// must equal the stored code, and the phone must still equal codePhone, so
				// changing the number after requesting a code is rejected.
				if (phone.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_SHORT)
							.show();
				} else if (name.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "姓名不能为空", Toast.LENGTH_SHORT)
							.show();
				} else if (company.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "公司名称不能为空", Toast.LENGTH_SHORT)
							.show();
				} else if (ProvinceID.equals("")) {
					Toast.makeText(getApplicationContext(), "请选择省市区", Toast.LENGTH_SHORT)
							.show();
				} else if (et_code.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
				} else if(!et_code.getText().toString().equals(code)) {
					Toast.makeText(getApplicationContext(), "验证码输入有误", Toast.LENGTH_SHORT).show();
				} else if (!phone.getText().toString().equals(codePhone)) {
					Toast.makeText(getApplicationContext(), "验证码输入有误", Toast.LENGTH_SHORT).show();
				}else if (agent.getText().toString().equals("请选择:合作商/代理商")) {
					Toast.makeText(getApplicationContext(), "请选择合作商或代理商", Toast.LENGTH_SHORT)
							.show();
				} else if (i % 2 != 0) {
					Toast.makeText(getApplicationContext(), "请同意注册协议", Toast.LENGTH_SHORT)
							.show();
				} else {
					
					// On success, no server call is made here. All form values, including the
					// optional AgentCode (possibly empty), go to SetPassword in the bundle.
					Intent intent = new Intent(getApplicationContext(),
							SetPassword.class);
					Bundle bundle = new Bundle();
					bundle.putString("Phone", phone.getText().toString());
					bundle.putString("LinkMan", name.getText().toString());
					bundle.putString("AgentName", company.getText().toString());
					bundle.putString("ProvinceID", ProvinceID);
					bundle.putString("CityID", CityID);
					bundle.putString("RegionID", RegionID);
					bundle.putString("IsAgent", isAgent);
					bundle.putString("AgentCode", no.getText().toString());
					bundle.putString("address", city.getText().toString());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		
		// Runs once per creation. If no fix is available, the region must be chosen by hand.
		openGPSSettings();
		
	}
	
	/**
	 * Only the network provider is tested. When it is off, a toast is shown and no lookup happens.
	 */
	private void openGPSSettings() {
        LocationManager alm = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);
        if (alm
                .isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE); 
	        getlocation();
        } else {
        	Toast.makeText(getApplicationContext(), "当前未开启GPS定位，请开启GPS", Toast.LENGTH_SHORT).show();
        }
    }
	
	/**
	 * Registers a listener that keeps the newest fix in location. The server lookup uses only the
	 * last known fix read right after registering, so later updates are stored but do not refresh
	 * the region.
	 */
	private void getlocation() {
		/*
		 * 使用LocationManager.requestLocationUpdates添加监听器，
		 * 位置变化时会调到onLocationChanged方法里面，在这里保存最新的位置信息。
		 */
		locationListener = new LocationListener() {
			/* 移动设备位置改变时调用此方法 */
			public void onLocationChanged(Location newlocation) {
				// Null updates are ignored so the last good fix is kept.
				if (newlocation != null) {
					location = newlocation;
				}

			}

			public void onProviderDisabled(String provider) {
				System.out.println("onProviderDisabled");
			}

			public void onProviderEnabled(String provider) {
				System.out.println("onProviderEnabled");
			}

			public void onStatusChanged(String provider, int status,
					Bundle extras) {
				System.out.println("onStatusChanged:" + provider);
			}

		};
		/*
		 * 将监听器绑定到LocationManager
		 * ，第2、3个参数一个是位置变化通知时间，另一个是位置变化最小距离。
		 */
		locationManager.requestLocationUpdates(
				android.location.LocationManager.NETWORK_PROVIDER, 1000, 0,
				locationListener);
		// May be null on a device with no cached network fix, and then GetLocation is skipped.
		location = locationManager
				.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);
		/*
		 * 从Location中获取纬度(getLatitude())和经度(getLongitude())，
		 * 然后根据经纬度获取省市区。
		 */
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			GetLocation();
		}
	}

	/**
	 * Sends the coordinates to the GetLocation method. On status "0" it takes the first result
	 * entry and shows province, city and region names joined with no separator.
	 */
	private void GetLocation() {
		String method = "GetLocation";
		StringBuffer paramBuf = new StringBuffer();
		paramBuf.append("&").append("longitude=" + longitude);
		paramBuf.append("&").append("latitude=" + latitude);
		String param = paramBuf.toString();
		HttpUtils.accessInterface(method, param, getApplicationContext(),
				new ICallBackHttp() {

					@Override
					public void run(Object obj) {
						try {
							JSONObject jObj = new JSONObject(obj.toString());
							String status = jObj.getString("status");
							// Any status other than "0" is only logged, so the region label and
							// IDs stay as they were.
							if (!"0".equals(status)) {
								Log.d("", "获取数据失败！status = " + status);
							} else {
								JSONArray jarry = jObj.getJSONArray("result");
								JSONObject result_obj = jarry.getJSONObject(0);
								provinceid = result_obj.getString("provinceid");
								cityid = result_obj.getString("cityid");
								regionid = result_obj.getString("regionid");
								city.setText(result_obj
										.getString("provincename")
										+ result_obj.getString("cityname")
										+ result_obj.getString("regionname"));
								// Copied last, so a JSON error above leaves the previous IDs in
								// place.
								ProvinceID = provinceid;
								CityID = cityid;
								RegionID = regionid;
							}
						} catch (Exception e) {
							Logs.p(e);
							Toast.makeText(getApplicationContext(), "网络请求失败", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}
	
	/**
	 * Asks the server about the typed referral code. Only status "-2" counts as unknown; every
	 * other status continues to SendVerifyCode.
	 */
	void IsExistsAgentCode() {

		String method = "IsExistsAgentCode";
		StringBuffer paramBuf = new StringBuffer();
		paramBuf.append("&").append("AgentCode=" + no.getText().toString());
		String param = paramBuf.toString();
		HttpUtils.accessInterface(method, param, getApplicationContext(),
				new ICallBackHttp() {

					@Override
					public void run(Object obj) {

						String status = "";

						try {
							JSONObject jo = new JSONObject(obj.toString());
							status = jo.getString("status");

							if (!"-2".equals(status)) {
								SendVerifyCode();
							} else {
								Log.d("", "获取数据失败！status = " + status);
								Toast.makeText(getApplicationContext(),
										"您的推广编号不正确，请重新输入", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Logs.p(e);
							Toast.makeText(getApplicationContext(), "系统繁忙，请稍后再试",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	
	/**
	 * Builds a four-digit code with distinct digits and no leading zero by drawing digits until
	 * four are collected. For example, the draws 0, 7, 3, 3, 9, 1 skip the 0 and the repeated 3,
	 * and the next draw returns "7391".
	 */
	private String createNumber() {
		int temp = 0;
		int count = 0;
		SecureRandom random = new SecureRandom();
		List<Integer> array = new ArrayList<Integer>();
		while (true) {
			temp = random.nextInt(10);
			// A zero is refused as the first digit, so the value always has four characters.
			if (count == 0) {
				if (temp != 0) {
					array.add(temp);
					count++;
				}
			} else {
				// The result is checked only on the draw after the fourth digit was added, so one
				// extra digit is drawn and then thrown away.
				if (count == 4) {
					int a = array.get(0) * 1000;
					int b = array.get(1) * 100;
					int c = array.get(2) * 10;
					int d = array.get(3);
					return String.valueOf(a + b + c + d);
				} else {
					// Repeated digits are skipped, so all four digits differ.
					if (!array.contains(temp)) {
						array.add(temp);
						count++;
					}
				}
			}
		}
	}

	/**
	 * Creates a new code and records the phone number before the request, so submit matches
	 * against the latest send. Status "-2" means the number is already registered; any other
	 * status starts a 120-second countdown that ticks every second.
	 */
	void SendVerifyCode() {
		showProgressDialog();
		code = createNumber();
		codePhone = phone.getText().toString();
		String method = "SendVerifyCode";
		StringBuffer paramBuf = new StringBuffer();
		paramBuf.append("&").append("phone=" + phone.getText().toString());
		paramBuf.append("&").append("verifycode=" + code);
		String param = paramBuf.toString();
		HttpUtils.accessInterface(method, param, getApplicationContext(),
				new ICallBackHttp() {

					@Override
					public void run(Object obj) {

						String status = "";

						try {
							JSONObject jo = new JSONObject(obj.toString());
							status = jo.getString("status");

							if (!"-2".equals(status)) {
								dismissProgressDialog();
								result = "1";
								MyCount m = new MyCount(120000, 1000);
								m.start();
							} else {
								Log.d("", "获取数据失败！status = " + status);
								Toast.makeText(getApplicationContext(),
										"该号码已注册", Toast.LENGTH_SHORT).show();
								// Resets the button to its clickable state so a different number
								// can be tried.
								get_code.setText("重新获取");
								get_code.setBackgroundResource(R.color.code_blue);
								get_code.setClickable(true);
								result = "0";
								dismissProgressDialog();
							}
						} catch (Exception e) {
							Logs.p(e);
							dismissProgressDialog();
							Toast.makeText(getApplicationContext(), "网络出错",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Hides the shared dialog only if it was ever created.
	 */
	public void dismissProgressDialog() {
		if (mCustomDialog != null)
			mCustomDialog.onStop();
	}

	/**
	 * Creates one dialog on first use and reuses it afterwards.
	 */
	public void showProgressDialog() {
		if (mCustomDialog == null)
			mCustomDialog = new CustomDialog(this);
		mCustomDialog.onStart();
	}

	/**
	 * Sends the registration through Reg2. Only LinkMan and AgentName go through
	 * Tools.replaceString and UTF-8 URL encoding; the other values are added as they are. terminal
	 * is always 2, and AgentCode is added only when it is filled in.
	 */
	void Reg() {

		showProgressDialog();

		String method = "Reg2";
		StringBuffer paramBuf = new StringBuffer();
		paramBuf.append("&").append("Phone=" + phone.getText().toString());
		try {
			paramBuf.append("&").append(
					"LinkMan="
							+ URLEncoder.encode(
									Tools.replaceString(name.getText()
											.toString()), "utf-8"));
			paramBuf.append("&").append(
					"AgentName="
							+ URLEncoder.encode(
									Tools.replaceString(company.getText()
											.toString()), "utf-8"));

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		paramBuf.append("&").append("ProvinceID=" + ProvinceID);
		paramBuf.append("&").append("CityID=" + CityID);
		paramBuf.append("&").append("RegionID=" + RegionID);
		paramBuf.append("&").append("IsAgent=" + isAgent);
		paramBuf.append("&").append("terminal=" + 2);
		if (!no.getText().toString().equals("")) {
			paramBuf.append("&").append("AgentCode=" + no.getText().toString());
		}

		String param = paramBuf.toString();
		HttpUtils.accessInterface(method, param, getApplicationContext(),
				new ICallBackHttp() {

					@Override
					public void run(Object obj) {
						JSONObject jObj;
						try {
							jObj = new JSONObject(obj.toString());
							String status = jObj.getString("status");
							// On failure, the server's result text is shown as the message.
							if (!"0".equals(status)) {
								Log.d("", "获取数据失败！status = " + status);
								Toast.makeText(getApplicationContext(),
										jObj.getString("result"),
										Toast.LENGTH_SHORT).show();
								dismissProgressDialog();
							} else {
								dismissProgressDialog();
								JSONArray jarry = jObj.getJSONArray("result");
								// Opens SetPassword only when at least one entry came back, and
								// passes the AgentID of the first entry.
								if (jarry.length() > 0) {
									Intent intent = new Intent(
											getApplicationContext(),
											SetPassword.class);
									Bundle bundle = new Bundle();
									bundle.putString("AgentID", jarry
											.getJSONObject(0)
											.getString("AgentID"));
									bundle.putString("AgentName", company
											.getText().toString());
									bundle.putString("address", city.getText()
											.toString());
									bundle.putString("IsAgent", isAgent);
									intent.putExtras(bundle);
									startActivity(intent);
								}
							}
						} catch (Exception e) {
							Logs.p(e);
							dismissProgressDialog();
							Toast.makeText(getApplicationContext(), "网络出错",
									Toast.LENGTH_SHORT).show();
						}
					}
				});

	}

	int i = 0;

	/**
	 * Drives the get-code button during the wait after a send. onTick shows the remaining whole
	 * seconds (45500 ms shows 45) and blocks clicks, and onFinish restores the button.
	 */
	public class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			get_code.setText("重新获取");
			get_code.setBackgroundResource(R.color.code_blue);
			get_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Changes the button only while the last send succeeded.
			if (result.equals("1")) {
				get_code.setText(millisUntilFinished / 1000 + "秒  获取中");
				get_code.setBackgroundResource(R.color.code_gray);
				get_code.setClickable(false);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and whenever this screen returns from ProvinceActivity. A complete
		// region stored in the application object replaces the location-derived one.
		application = (LetIsGoAgentApplication) getApplication();
		// All three levels must be set; a partial pick leaves the current IDs unchanged.
		if (application.getProvince() != null
				&& application.getCity() != null
				&& application.getRegion() != null) {
			String str = application.getProvince().getProvincename()
					+ application.getCity().getCityname()
					+ application.getRegion().getRegionname();
			city.setText(str);
			ProvinceID = application.getProvince().getProvinceid();
			CityID = application.getCity().getCityid();
			RegionID = application.getRegion().getRegionid();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener is non-null only when getlocation ran, which also set locationManager, so
		// removeUpdates is reached only in that case.
		if (locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}
	}

	private Handler handlerDialogTimeout = new Handler();
}
