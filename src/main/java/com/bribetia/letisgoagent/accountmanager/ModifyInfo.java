/*
 * Lets a user edit their agent licence number, ID card number and address once, and replace the
 * licence and ID card images before submitting. Tapping an image sets type. The camera or gallery
 * result then goes through a crop activity, and the cropped bitmap is written to tmpImage and
 * uploaded on a worker thread. MyHandlerp receives the server reply on the UI thread and stores
 * the returned image URL in image2 or image1. UpdateAgent sends the text fields plus those URLs,
 * or the original URLs from the intent when no new image was uploaded. A Preferences flag set
 * after a successful save blocks any further edits.
 */
package com.bribetia.letisgoagent.accountmanager;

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
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.comm.util.http.HttpUtils;
import com.comm.util.http.ICallBackHttp;
import com.comm.util.tools.Logs;
import com.common.util.Custom;
import com.common.util.CustomDialog2;
import com.common.util.HttpUtil;
import com.common.util.Preferences;
import com.bribetia.letisgoagent.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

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

public class ModifyInfo extends Activity{

	private ImageView photo,idcard;
	private EditText licenseNo,idCard,address;
	private TextView textview;
	private TextView ok;
	/**
	 * Request codes for startActivityForResult; NONE matches Activity.RESULT_CANCELED (0), so a
	 * cancelled picker or crop is dropped in onActivityResult.
	 */
	public static final int NONE = 0;
	public static final int PHOTOHRAPH = 4;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * URL the server returned for the newly uploaded ID card image (type 2); it stays empty until
	 * an upload succeeds, and while empty UpdateAgent falls back to the intent's idcartimg.
	 */
	String image1 = "";
	/**
	 * URL the server returned for the newly uploaded licence image (type 1); it stays empty until
	 * an upload succeeds, and while empty UpdateAgent falls back to the intent's licenseing.
	 */
	String image2 = "";
	/**
	 * Shared scratch file: the camera writes here, the crop result is saved over it, and both
	 * upload threads read it; the camera intents build the same path.
	 */
	private String tmpImage = Environment.getExternalStorageDirectory() + "/te.jpg";
	/**
	 * Created along with the activity on the main thread, so its messages are handled on the UI
	 * thread, where the image views and toasts can be touched.
	 */
	MyHandlerp myHandlerp = new MyHandlerp();
	/**
	 * Says which image the current pick, crop and upload is for: 1 for the licence photo, 2 for
	 * the ID card; it is set on tap and read when the crop result arrives.
	 */
	int type = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modifyinfo);
		
		findViewById(R.id.modify_info_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		licenseNo=(EditText) findViewById(R.id.modify_agentname);
		idCard=(EditText) findViewById(R.id.modify_name);
		address=(EditText) findViewById(R.id.modify_address);
		photo=(ImageView) findViewById(R.id.business_photo);
		idcard=(ImageView) findViewById(R.id.business_card);
		textview = (TextView) findViewById(R.id.modify_textview);
		
		// The launching intent must carry all of these extras; a missing isagent makes the equals
		// call below throw.
		licenseNo.setText(getIntent().getExtras().getString("LicenseNo"));
		idCard.setText(getIntent().getExtras().getString("IDCard"));
		address.setText(getIntent().getExtras().getString("address"));
		// When isagent is 2, the licence image and its label are hidden, leaving only the ID card
		// image editable.
		if(getIntent().getExtras().getString("isagent").equals("2")){
			textview.setVisibility(View.GONE);
			photo.setVisibility(View.GONE);
		}else{
			textview.setVisibility(View.VISIBLE);
			photo.setVisibility(View.VISIBLE);
		}
		ImageLoader.getInstance().displayImage(getIntent().getExtras().getString("licenseing"),photo);
		ImageLoader.getInstance().displayImage(getIntent().getExtras().getString("idcartimg"),idcard);
		ok=(TextView) findViewById(R.id.modify_info_button);
		ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The flag is written as 1 only after a successful UpdateAgent, so once it is set
				// the form can't be submitted again.
				if(Preferences.getInstance(getApplicationContext()).getInfo()!=null&&Preferences.getInstance(getApplicationContext()).getInfo().equals("1")){
					Toast.makeText(getApplicationContext(), "您已修改过信息，不能再次修改" , Toast.LENGTH_SHORT).show();
				}else{
					
					Custom.Builder builder = new Custom.Builder(ModifyInfo.this);
					builder.setTitle("提示:");
					builder.setMessage("当前信息只能修改一次，是否修改");
					builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							UpdateAgent();
							dialog.dismiss();
						}
					});

					builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			}
		});
		photo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Routes the next camera or gallery result to the licence image, so its upload
				// goes through MyThreadp into image2.
				type = 1;
				CustomDialog2.Builder builder2 = new CustomDialog2.Builder(ModifyInfo.this);
				builder2.setTitle("上传身份证");
				builder2.setPositiveButton("拍照", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 拍照
						Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes the full image to the same path as tmpImage, which is
						// why the PHOTOHRAPH result reads that file instead of the returned
						// intent.
						intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "te.jpg")));
						startActivityForResult(intent1, PHOTOHRAPH);
						dialog.dismiss();
					}
				});
				builder2.setNeutralButton("从相册选择", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 从相册选择
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
						startActivityForResult(intent, PHOTOZOOM);
						dialog.dismiss();
					}
				});
				builder2.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder2.create().show();
			}
		});
		idcard.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Routes the next camera or gallery result to the ID card image, so its upload
				// goes through MyThreadpA into image1.
				type = 2;
				CustomDialog2.Builder builder2 = new CustomDialog2.Builder(ModifyInfo.this);
				builder2.setTitle("上传身份证");
				builder2.setPositiveButton("拍照", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 拍照
						Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "te.jpg")));
						startActivityForResult(intent1, PHOTOHRAPH);
						dialog.dismiss();
					}
				});
				builder2.setNeutralButton("从相册选择", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 从相册选择
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
						startActivityForResult(intent, PHOTOZOOM);
						dialog.dismiss();
					}
				});
				builder2.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder2.create().show();
			}
		});
	}
	// 修改商户信息
	void UpdateAgent() {

		// Each parameter is prefixed with &; the text fields are URI-encoded, while the image URLs
		// are appended as they are.
		String method = "UpdateAgent";
		StringBuffer paramBuf = new StringBuffer();
		paramBuf.append("&").append("AgentID=" + Preferences.getInstance(getApplicationContext()).getUserid());
		paramBuf.append("&").append("LicenseNo=" + Uri.encode(licenseNo.getText().toString()));
		paramBuf.append("&").append("IDCard=" + Uri.encode(idCard.getText().toString()));
		paramBuf.append("&").append("Address=" + Uri.encode(address.getText().toString()));


		// For example, if only the ID card was re-uploaded, image1 holds the new URL and image2 is
		// empty, so LicenseImg resends the licenseing URL from the intent.
		if(image1.equals("")){
			paramBuf.append("&").append("IDCardImg=" + getIntent().getExtras().getString("idcartimg"));
		}else{
			paramBuf.append("&").append("IDCardImg=" + image1);
		}
		if(image2.equals("")){
			paramBuf.append("&").append("LicenseImg=" + getIntent().getExtras().getString("licenseing"));
		}else{
			paramBuf.append("&").append("LicenseImg=" + image2);
		}
		
		String param = paramBuf.toString();
		HttpUtils.accessInterface(method, param, getApplicationContext(), new ICallBackHttp() {
			@Override
			public void run(Object obj) {
				try {
					JSONObject jb = new JSONObject(obj.toString());
					String status = jb.getString("status");
					// Status 0 means success: the edit-once flag is saved, result code 1 is
					// returned to the caller and the screen closes; any other status keeps the
					// form open.
					if (!"0".equals(status)) {
						Log.d("", "获取数据失败！status = " + status);
						Toast.makeText(getApplicationContext(), "请完善信息", Toast.LENGTH_SHORT).show();
					}else{
						Preferences.getInstance(getApplicationContext()).setInfo("1");					
						Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						setResult(1,intent);
						finish();
					}
				} catch (Exception e) {
					Logs.p(e);
					Toast.makeText(getApplicationContext(), "系统繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1){
			if(resultCode == 1){
				if(type == 2){
					ImageLoader.getInstance().displayImage(image1,idcard);
				}else{
					ImageLoader.getInstance().displayImage(image2,photo);
				}
			}
		}
		// Cancelled results stop here, before any crop or upload starts.
		if (resultCode == NONE)
			return;
		// 拍照返回
		if (requestCode == PHOTOHRAPH) {
			// 调用裁剪方法，实现图片裁剪
			File picture = new File(tmpImage);
			// This runs before the null-data check because a capture that used EXTRA_OUTPUT may
			// return no intent; the image is read from tmpImage instead.
			startPhotoZoom(Uri.fromFile(picture));
		}
		if (data == null) {
			return;
		}
		if (requestCode == PHOTOZOOM) {
			// A gallery pick gives a content URI in data, which is passed straight to the crop
			// activity.
			this.startPhotoZoom(data.getData());
		}
		// 处理结果
		if (requestCode == PHOTORESOULT) {
			// The crop was asked for return-data, so the cropped bitmap comes back in the data
			// extra rather than as a file.
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
				if (photo == null) {
					return;
				}
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);
				// Overwrites tmpImage at full JPEG quality, so the upload thread sends the cropped
				// image rather than the original capture.
				savePicToSdcard(photo, tmpImage);
				// For example, after tapping the ID card image, type is 2, so MyThreadpA uploads
				// and the reply arrives as what 1.
				if(type == 1){
					MyThreadp mp = new MyThreadp();
					new Thread(mp).start();
				}else if(type == 2){
					MyThreadpA my = new MyThreadpA();
					new Thread(my).start();
				}
			}

		}
	}

	// 裁剪方法
	public void startPhotoZoom(Uri uri) {
		// Launches the crop activity for the given image and asks for the bitmap to be returned in
		// the intent; the reply comes back under PHOTORESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, PHOTORESOULT);
	}

	@SuppressLint("HandlerLeak")
	class MyHandlerp extends Handler {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 0 comes from MyThreadp (licence) and what 1 from MyThreadpA (ID card).
			if (msg.what == 0) {//执照
				String jsonString = (String) msg.obj;
				jsonDecodep(jsonString);

			}
			else if(msg.what==1){//身份证
				String jsonString = (String) msg.obj;
				json2Decodep(jsonString);
			}
		}
	}

	/* b. 代码注解：通过Post向服务器传输文件数据 */
	class MyThreadp implements Runnable {

		/**
		 * Runs off the UI thread because post blocks on the network; it waits one second, uploads
		 * tmpImage, and hands the reply to the handler with what 0.
		 */
		public void run() {
			try {
				Thread.sleep(1000); 

				String file = tmpImage;
				String path = HttpUtil.Host  + "AgentInterface.aspx?op=UploadImg";
				String jsonString1 = post(file, path);

				myHandlerp.sendMessage(myHandlerp.obtainMessage(0, jsonString1));
			} catch (Exception e) {
				// On any failure an empty string is sent instead, which makes the JSON parse in
				// jsonDecodep throw and show the upload-failed toast.
				myHandlerp.sendMessage(myHandlerp.obtainMessage(0, ""));
			}
		}
	}
	class MyThreadpA implements Runnable {

		/**
		 * Same flow as MyThreadp, but the reply is tagged what 1 so it lands in json2Decodep.
		 */
		public void run() {
			try {
				Thread.sleep(1000);
				String file = tmpImage;
				String path = HttpUtil.Host  + "AgentInterface.aspx?op=UploadImg";
				String jsonString1 = post(file, path);

				myHandlerp.sendMessage(myHandlerp.obtainMessage(1, jsonString1));

			}
			catch (Exception e) {
				myHandlerp.sendMessage(myHandlerp.obtainMessage(1, ""));
	
			}
		}
	}

	// 解析 身份证
	private void json2Decodep(String jsonContent) {
		try {
			// Expects a result object holding Img; that URL becomes image1, which UpdateAgent
			// later sends as IDCardImg, and it is shown in the ID card view.
			JSONObject jObject = new JSONObject(jsonContent);
			JSONObject resObject = jObject.getJSONObject("result");
			image1 = resObject.getString("Img");
			ImageLoader.getInstance().displayImage(image1,idcard);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
		}

	}
	// 解析 执照
	private void jsonDecodep(String jsonContent) {
		try {
			// Expects a result object holding Img; that URL becomes image2, which UpdateAgent
			// later sends as LicenseImg, and it is shown in the licence view.
			JSONObject jObject = new JSONObject(jsonContent);
			JSONObject resObject = jObject.getJSONObject("result");
			image2 = resObject.getString("Img");
			ImageLoader.getInstance().displayImage(image2,photo);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
		}

	}
	/**
	 * Writes the bitmap as a quality-100 JPEG and returns the path, or an empty string if writing
	 * fails; a null bitmap leaves the file untouched and returns the path unchanged.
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
				filePath = "";
			}
		}
		return filePath;
	}

	/* b. 代码注解：通过Post向服务器传输文件数据 */
	public String post(String pathToOurFile, String urlServer) throws Exception {
		// Sends the file as a multipart POST with one part named img and reads the whole reply as
		// UTF-8 text; it returns an empty string when the reply has no body, and network or IO
		// errors propagate to the calling thread.
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		

		HttpPost httppost = new HttpPost(urlServer);
		File file = new File(pathToOurFile);

		MultipartEntity mpEntity = new MultipartEntity(); // 文件传输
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

		// Each call builds its own client, so shutting down its connection manager releases that
		// call's connections.
		httpclient.getConnectionManager().shutdown();
		return json;
	}
}
