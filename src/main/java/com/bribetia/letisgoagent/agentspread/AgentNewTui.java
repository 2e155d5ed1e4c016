/*
 * Lets an agent create a new promotion entry or edit an existing one, with a title, a logo image,
 * a text body and a two-way visibility choice that is sent as IsHide. When the starting intent has
 * extras with flag "1", the fields are prefilled and submitting calls UpdateSpread. With no
 * extras, submitting checks the fields and calls AddSpread. The logo flows from camera or gallery
 * into a crop activity, and the cropped bitmap is saved to tmpImage. A background MyThreadp then
 * uploads that file, and MyHandlerp hands the server reply back to the UI thread, which stores the
 * returned URL in image2. The title and content are edited in EditActivity. The region is read
 * from the application object in onResume and cleared in onDestroy.
 */
package com.bribetia.letisgoagent.agentspread;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comm.address.ProvinceActivity;
import com.comm.util.http.HttpUtils;
import com.comm.util.http.ICallBackHttp;
import com.comm.util.tools.Logs;
import com.common.util.CustomDialog;
import com.common.util.CustomDialog2;
import com.common.util.HttpUtil;
import com.common.util.Preferences;
import com.bribetia.letisgoagent.LetIsGoAgentApplication;
import com.bribetia.letisgoagent.R;
import com.bribetia.letisgoagent.mine.EditActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AgentNewTui extends Activity {
	private Button button;
	TextView title, hide, content;
	private CustomDialog mCustomDialog;
	private TextView tit,city;
	private EditText name, phone, address;
	private RadioButton rb_boy, rb_girl;
	RelativeLayout rel;
	/**
	 * Holds "0" or "1", taken from the two radio buttons only when the submit view is tapped, and
	 * sent as IsHide by both AddSpread and UpdateSpread.
	 */
	String ishide = "0";
	MyHandlerp myHandlerp = new MyHandlerp();
	private ImageView image;
	/**
	 * Logo URL returned by the upload reply. While it is empty, no logo has been uploaded on this
	 * screen, so AddSpread is blocked and UpdateSpread falls back to the Logo extra.
	 */
	private String image2 = "";
	private String ProvinceID = "";
	private String CityID = "";
	private String RegionID = "";
	/**
	 * One shared file path: the camera writes here, the cropped bitmap is saved over it, and
	 * MyThreadp uploads it from here.
	 */
	private String tmpImage = Environment.getExternalStorageDirectory()
			+ "/te.jpg";
	LetIsGoAgentApplication application;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Zero is the value of Activity.RESULT_CANCELED, so comparing resultCode with NONE skips every
	 * cancelled result.
	 */
	public static final int NONE = 0;
	/**
	 * The three request codes chain together: camera (4) or gallery (2) results are sent to the
	 * crop activity, whose result comes back as 3.
	 */
	public static final int PHOTOHRAPH = 4;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newtui);

		// 返回
		findViewById(R.id.newtui_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		tit = (TextView) findViewById(R.id.new_title);

		LetIsGoAgentApplication.activity4.add(this);

		city = (TextView) findViewById(R.id.tui_city);
		title = (TextView) findViewById(R.id.tui_title);
		name = (EditText) findViewById(R.id.tui_name);
		phone = (EditText) findViewById(R.id.tui_phone);
		address = (EditText) findViewById(R.id.detail_address);
		content = (TextView) findViewById(R.id.tui_content);
		
		//将当前页面放入activity列表
		LetIsGoAgentApplication.activity4.add(this);
		
		image = (ImageView) findViewById(R.id.tuiguang_image);
		rb_girl = (RadioButton) findViewById(R.id.rb_girl);
		rb_boy = (RadioButton) findViewById(R.id.rb_boy);
		// Defaults to rb_boy, then the IsHide extra may override it: "1" selects rb_girl, which
		// maps back to ishide "1" on submit. A caller that passes extras is expected to include
		// both IsHide and flag, because both are read and then compared with equals.
		rb_boy.setChecked(true);
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().getString("IsHide").equals("1")) {
				rb_girl.setChecked(true);
			} else {
				rb_boy.setChecked(true);
			}
		}
		// Sets the logo view to the full display width so the image spans the screen; the height
		// comes from the layout.
		ViewGroup.LayoutParams lp = image.getLayoutParams();
		lp.width = getWidth();
		image.setLayoutParams(lp);
		button = (Button) findViewById(R.id.delete_button);
		city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),
						ProvinceActivity.class);
				// ProvinceActivity is started without a request code, so no result returns here;
				// the chosen place is read back from the application object in onResume.
				startActivity(intent);
			}
		});
		findViewById(R.id.tuiguang_image).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						CustomDialog2.Builder builder2 = new CustomDialog2.Builder(
								AgentNewTui.this);
						builder2.setTitle("上传图片");
						builder2.setPositiveButton("拍照",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Makes the camera write to te.jpg on external storage,
										// the same file as tmpImage, so the PHOTOHRAPH branch in
										// onActivityResult can crop that file without needing
										// data.
										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										// 下面这句指定调用相机拍照后的照片存储的路径
										intent.putExtra(
												MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(new File(
														Environment
																.getExternalStorageDirectory(),
														"te.jpg")));
										startActivityForResult(intent,
												PHOTOHRAPH);
										dialog.dismiss();
									}
								});
						builder2.setNeutralButton("从相册选择",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// A gallery pick returns a content Uri in data, which
										// onActivityResult passes to startPhotoZoom.
										Intent intent = new Intent(
												Intent.ACTION_GET_CONTENT,
												null);
										intent.setDataAndType(
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
												IMAGE_UNSPECIFIED);
										startActivityForResult(intent,
												PHOTOZOOM);
										dialog.dismiss();
									}
								});

						builder2.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});

						CustomDialog2 alertDialog = builder2.create();
						alertDialog.show();

					}
				});
		// Only flag "1" enters edit mode. If extras exist with any other flag, the header keeps
		// its layout text and the submit handler does nothing.
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().getString("flag").equals("1")) {
				title.setText(getIntent().getExtras().getString("Title"));
				ImageLoader.getInstance().displayImage(
						getIntent().getExtras().getString("Logo"), image);
				name.setText(getIntent().getExtras().getString("Name"));
				city.setText(getIntent().getExtras().getString("Province")
						+ getIntent().getExtras().getString("City")
						+ getIntent().getExtras().getString("Region"));
				address.setText(getIntent().getExtras().getString("Address"));
				content.setText(getIntent().getExtras().getString("Content"));
				phone.setText(getIntent().getExtras().getString("Phone"));
				tit.setText("修改商务推广");
			}
		} else {
			tit.setText("新建商务推广");
		}
		findViewById(R.id.rebate_rule).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// ishide is worked out at tap time, so the radio choice at submit time is
						// what gets sent.
						if (rb_boy.isChecked()) {
							ishide = "0";
						} else if (rb_girl.isChecked()) {
							ishide = "1";
						}
						if (getIntent().getExtras() != null) {
							if (getIntent().getExtras().getString("flag")
									.equals("1")) {
								UpdateSpread();
							}
						} else {
							// A new entry needs a non-empty title, an uploaded logo in image2 and
							// non-empty content. Name, phone, address and city are neither checked
							// nor sent by either request.
							if (title.getText().toString().equals("")
									|| image2.equals("")
									|| content.getText().toString().equals("")) {								
								Toast.makeText(getApplicationContext(),
										"请完善信息", Toast.LENGTH_SHORT).show();
							} else {
								AddSpread();
							}
						}
					}
				});
		rel = (RelativeLayout) findViewById(R.id.rel);
		rel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), EditActivity.class);
				Bundle b = new Bundle();
				b.putString("title", title.getText().toString());
				b.putString("from", "title");
				intent.putExtras(b);
				// Request 110 edits the title and 111 edits the content. EditActivity answers with
				// resultCode 2, and the text comes back under the "content" key in both cases.
				startActivityForResult(intent, 110);
			}
		});
		content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), EditActivity.class);
				Bundle b = new Bundle();
				b.putString("content", content.getText().toString());
				b.putString("from", "content");
				intent.putExtras(b);
				startActivityForResult(intent, 111);
			}
		});
	}

	// 修改推广
	void UpdateSpread() {
		String method = "UpdateSpread_Agent";
		// Each pair is added with a leading "&", and the whole string goes to
		// HttpUtils.accessInterface with the method name. Title uses Uri.encode and Content uses
		// URLEncoder, which turns spaces into "+". SpreadID, AgentID, Logo and IsHide are appended
		// as they are.
		StringBuffer paramBuf = new StringBuffer();
		paramBuf.append("&").append(
				"SpreadID="
						+ getIntent().getExtras().getString("SpreadID"));
		paramBuf.append("&").append(
				"AgentID="
						+ Preferences.getInstance(getApplicationContext())
								.getUserid());
		paramBuf.append("&").append("Title=" + Uri.encode(title.getText().toString()));
		// If no new image was uploaded, the Logo URL from the starting extras is sent again so the
		// entry keeps its old logo.
		if (image2.equals("")) {
			paramBuf.append("&").append(
					"Logo=" + getIntent().getExtras().getString("Logo"));
		} else {
			paramBuf.append("&").append("Logo=" + image2);
		}
		try {
			paramBuf.append("&").append(
					"Content="
							+ URLEncoder.encode(content.getText().toString()
									.trim(), "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		paramBuf.append("&").append("IsHide=" + ishide);

		String param = paramBuf.toString();

		Log.d("MyService", param);
		HttpUtils.accessInterface(method, param, getApplicationContext(),
				new ICallBackHttp() {

					@Override
					public void run(Object obj) {
						try {
							String status = new JSONObject(obj.toString())
									.getString("status");
							if ("0".equals(status)) {
								Toast.makeText(getApplicationContext(), "修改成功",
										Toast.LENGTH_SHORT).show();
								Intent intent = new Intent();
								AgentNewTui.this.setResult(1, intent);
								finish();
							} else {
								Log.d("", "获取数据失败！status = " + status);
								Toast.makeText(getApplicationContext(), "网络出错",
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Logs.p(e);
							Toast.makeText(getApplicationContext(), "网络出错",
									Toast.LENGTH_SHORT).show();
						}
					}

				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// application is assigned here and later used by onDestroy.
		application = (LetIsGoAgentApplication) getApplication();
		// All three parts must be set before anything is shown. The names are joined with no
		// separator, so province "A", city "B" and region "C" give "ABC", and the three IDs are
		// kept in fields.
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
		// Clears the shared selection so the next screen that reads it does not start with this
		// screen's region.
		application.setCity(null);
		application.setProvince(null);
		application.setRegion(null);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result of 1 for request code 1 only shows the current image2 URL again.
		if (requestCode == 1 && resultCode == 1) {
				ImageLoader.getInstance().displayImage(image2, image);
		}
		if (resultCode != NONE) {
			// When EXTRA_OUTPUT is set, the camera may return no data, so this branch reads
			// tmpImage before the data null check below.
			if (requestCode == PHOTOHRAPH) {
				// 设置文件保存路径这里放在跟目录下
				File picture = new File(tmpImage);
				startPhotoZoom(Uri.fromFile(picture));
			}

			if (data != null) {
				if (requestCode == PHOTOZOOM) {
					startPhotoZoom(data.getData());
				}

				// The crop returns the bitmap inline under "data" because return-data is true. The
				// bitmap is written over tmpImage; if the save fails and returns "", no upload
				// starts, otherwise the upload runs on a new thread.
				if (requestCode == PHOTORESOULT) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						Bitmap photo = extras.getParcelable("data");
						if (photo == null) {
							return;
						}
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);// (0-100)压缩文件
						if (savePicToSdcard(photo, tmpImage).equals("")) {
							return;
						}
						MyThreadp mp = new MyThreadp();
						new Thread(mp).start();
					}
				}
				// Here resultCode 2 means EditActivity saved text; other codes leave the field
				// unchanged.
				if(requestCode==110 && resultCode==2){
					title.setText(data.getExtras().getString("content"));
				}
				if(requestCode==111 && resultCode==2){
					content.setText(data.getExtras().getString("content"));
				}
			}
		}
	}

	// 获取宽
	private int getWidth() {
		WindowManager wm = this.getWindowManager();

		// Default display width in pixels, used to size the logo view.
		return wm.getDefaultDisplay().getWidth();
	}

	public void startPhotoZoom(Uri uri) {
		// Asks the system crop activity for a square (1:1) crop scaled to 320 by 320 and returned
		// inside the result Intent. PHOTORESOULT then routes it to the save-and-upload step.
		Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	@SuppressLint("HandlerLeak")
	class MyHandlerp extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) { // 此次jsonString本身是一串文本
				String jsonString = (String) msg.obj;
				jsonDecodep(jsonString);
			}
		}
	}

	/**
	 * Expects JSON whose "result" is the logo URL. An empty reply, which is sent after an upload
	 * exception, fails to parse, shows a toast and leaves image2 unchanged.
	 */
	private void jsonDecodep(String jsonContent) {
		try {
			JSONObject jsonObject = new JSONObject(jsonContent);
			image2 = jsonObject.getString("result");
			ImageLoader.getInstance().displayImage(image2, image);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "网络出错",
					Toast.LENGTH_SHORT).show();
		}
	}

	class MyThreadp implements Runnable {
		@Override
		public void run() {
			try {
				// Runs off the main thread because post blocks on the network, and waits one
				// second before uploading the saved file.
				Thread.sleep(1000);
				String file = tmpImage;
				// The upload endpoint is built from HttpUtil.Host plus the UploadSpreadLogo
				// operation.
				String path = HttpUtil.Host + "AgentInterface.aspx?op=UploadSpreadLogo";
				String jsonString = post(file, path);
				myHandlerp.sendMessage(myHandlerp.obtainMessage(0, jsonString));
			} catch (Exception e) {
				// Any failure, in the sleep or in the upload, still sends a message with an empty
				// string so the handler reports the error.
				myHandlerp.sendMessage(myHandlerp.obtainMessage(0, ""));
			}
		}
	}

	/**
	 * Returns filePath when the write succeeds and also when bitmap is null. It returns "" only on
	 * an IOException. The JPEG is written at quality 100 and replaces any file already there.
	 */
	private String savePicToSdcard(Bitmap bitmap, String filePath) {
		if (bitmap != null) {
			File destFile = new File(filePath);
			try {
				OutputStream os = new FileOutputStream(destFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
				os.flush();
				os.close();
			} catch (IOException e) {
				return "";
			}
		}
		return filePath;
	}

	/**
	 * Sends the file as one multipart part named "img" over HTTP 1.1 and returns the response body
	 * decoded as UTF-8, or "" if there is no entity. A new client is made and shut down on every
	 * call, so no connection is reused.
	 */
	public String post(String pathToOurFile, String urlServer) throws Exception {
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(
				CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		HttpPost httppost = new HttpPost(urlServer);
		File file = new File(pathToOurFile);
		MultipartEntity mpEntity = new MultipartEntity();
		ContentBody cbFile = new FileBody(file);
		mpEntity.addPart("img", cbFile);
		httppost.setEntity(mpEntity);
		HttpResponse response = httpclient.execute(httppost);
		HttpEntity resEntity = response.getEntity();
		String json = "";
		if (resEntity != null) {
			json = EntityUtils.toString(resEntity, "utf-8");
		}
		if (resEntity != null) {
			resEntity.consumeContent();
		}
		httpclient.getConnectionManager().shutdown();
		return json;
	}

	// 新建推广
	void AddSpread() {
		// Shows the progress dialog before the request; every branch of the callback below
		// dismisses it.
		showProgressDialog();
		String method = "AddSpread_Agent";
		StringBuffer paramBuf = new StringBuffer();
		paramBuf.append("&").append(
				"AgentID="
						+ Preferences.getInstance(getApplicationContext())
								.getUserid());
		paramBuf.append("&").append("Title=" + Uri.encode(title.getText().toString()));
		paramBuf.append("&").append("Logo=" + image2);
		try {
			paramBuf.append("&").append(
					"Content="
							+ URLEncoder.encode(content.getText().toString()
									.trim(), "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		paramBuf.append("&").append("IsHide=" + ishide);

		String param = paramBuf.toString();
		HttpUtils.accessInterface(method, param, getApplicationContext(),
				new ICallBackHttp() {
					@Override
					public void run(Object obj) {
						try {
							String status = new JSONObject(obj.toString())
									.getString("status");
							// Only status "-1" is treated as failure here, while UpdateSpread
							// needs "0" to succeed; any other status finishes the screen with
							// result 1.
							if ("-1".equals(status)) {
								Log.d("", "获取数据失败！status = " + status);
								Toast.makeText(getApplicationContext(),
										"请完善信息", Toast.LENGTH_SHORT).show();
								dismissProgressDialog();
							} else {
								dismissProgressDialog();
								Intent data = new Intent();
								AgentNewTui.this.setResult(1, data);
								finish();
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
	public void dismissProgressDialog() {
		// Does nothing if the dialog was never shown.
		if (mCustomDialog != null) {
			mCustomDialog.onStop();
		}
	}

	public void showProgressDialog() {
		// The dialog is created once, on first use, and reused for later requests.
		if (mCustomDialog == null) {
			mCustomDialog = new CustomDialog(this);
		}
		mCustomDialog.onStart();
	}


}
