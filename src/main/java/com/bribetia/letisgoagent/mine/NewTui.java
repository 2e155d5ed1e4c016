/*
 * Lets an agent create or edit a promotion entry made of a title, a content text, a logo image and
 * a visibility flag chosen with two radio buttons. With no launch extras the form starts empty,
 * and submitting sends AddSpread once title, uploaded logo and content are all filled. With extras
 * whose flag is "1" the form is prefilled from them, and submitting sends UpdateSpread. The logo
 * comes from the camera or the gallery, goes through a crop activity and is saved to tmpImage.
 * MyThreadp then uploads it off the main thread and hands the reply to MyHandlerp, which stores
 * the returned URL in image2.
 */
package com.bribetia.letisgoagent.mine;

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

public class NewTui extends Activity {
	private TextView tit;
	private CustomDialog mCustomDialog;
	TextView title;
	TextView content;
	private ImageView image;
	LetIsGoAgentApplication application;
	private Button button;
	private RadioButton rb_boy;
	private RadioButton rb_girl;
	private TextView city;
	RelativeLayout rel;
	private EditText name;
	private EditText phone;
	private EditText address;
	/**
	 * URL of the uploaded logo as returned by the upload reply. It stays empty until an upload
	 * succeeds. AddSpread is blocked while it is empty, and UpdateSpread falls back to the
	 * intent's Logo.
	 */
	private String image2="";
	/**
	 * These three IDs are filled in onResume from the region chosen in ProvinceActivity, which is
	 * stored on the application object.
	 */
	private String ProvinceID="";
	private String CityID="";
	private String RegionID="";
	public static final String IMAGE_UNSPECIFIED = "image/*";
	public static final int NONE = 0;
	/**
	 * Request codes for startActivityForResult: camera 4, gallery 2, crop 3. They must differ from
	 * each other and from the edit request codes 110 and 111 used below.
	 */
	public static final int PHOTOHRAPH = 4;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果
	 /**
	  * The camera writes its photo to this same te.jpg path, and the cropped bitmap is later saved
	  * over it before upload.
	  */
	 private String tmpImage = Environment.getExternalStorageDirectory() + "/te.jpg";
		/**
		 * Created when the activity is constructed, so it is bound to the main thread. Upload
		 * replies posted from MyThreadp are therefore handled where views can be touched.
		 */
		MyHandlerp myHandlerp = new MyHandlerp();
		 @Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.newtui);
			findViewById(R.id.newtui_back).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					finish();
				}
			});
			tit = (TextView) findViewById(R.id.new_title);
			LetIsGoAgentApplication.activity4.add(this);
			city=(TextView)findViewById(R.id.tui_city);
			title=(TextView)findViewById(R.id.tui_title);
			name=(EditText)findViewById(R.id.tui_name);
			phone=(EditText)findViewById(R.id.tui_phone);
			address=(EditText)findViewById(R.id.detail_address);
			content=(TextView)findViewById(R.id.tui_content);
			LetIsGoAgentApplication.activity4.add(this);
			image=(ImageView)findViewById(R.id.tuiguang_image);
		    rb_girl=(RadioButton)findViewById(R.id.rb_girl);
		    rb_boy=(RadioButton)findViewById(R.id.rb_boy);
		    // Radio state maps to ishide at submit: boy gives "0" and girl gives "1". Extras with
		    // IsHide "1" preselect girl.
		    rb_boy.setChecked(true);
		    // Any extras present must include IsHide, and flag as well, because both strings are
		    // dereferenced without a null check.
		    if(this.getIntent().getExtras()!=null)
			{
				if(this.getIntent().getExtras().getString("IsHide").equals("1"))
				{
					rb_girl.setChecked(true);
				}
				else
				{
					rb_boy.setChecked(true);
				}
			}
			
			  // 大图显示
	
			    ViewGroup.LayoutParams lp = image.getLayoutParams();
			    // Stretches the logo view to the full screen width in pixels.
			    lp.width = getWidth();
			    image.setLayoutParams(lp);
			    button=(Button)findViewById(R.id.delete_button);
			    city.setOnClickListener(new View.OnClickListener()
			    {
					@Override
					public void onClick(View arg0) 
					{
						// The pick comes back through the application object rather than
						// onActivityResult, and onResume reads it.
						Intent intent1=new Intent(getApplicationContext(),ProvinceActivity.class);
						startActivity(intent1);
					}
			    });
			    findViewById(R.id.tuiguang_image).setOnClickListener(new View.OnClickListener()
			    {
					@Override
					public void onClick(View arg0) {
						CustomDialog2.Builder builder2 = new CustomDialog2.Builder(NewTui.this);
						builder2.setTitle("上传图片");
						builder2.setPositiveButton("拍照", new DialogInterface.OnClickListener() 
							{
							@Override
							public void onClick(DialogInterface dialog, int which) {

								
								// EXTRA_OUTPUT makes the camera write the full photo to the file
								// that tmpImage points at. The PHOTOHRAPH result then crops that
								// file.
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(Environment
												.getExternalStorageDirectory(),
												"te.jpg")));
								startActivityForResult(intent,PHOTOHRAPH);
							
								dialog.dismiss();
							}
						});
						builder2.setNeutralButton("从相册选择", new DialogInterface.OnClickListener() 
							{
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								
								// The gallery returns the picked image's URI in the result data,
								// which PHOTOZOOM passes on to the crop step.
								Intent intent = new Intent(
										Intent.ACTION_GET_CONTENT, null);
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										IMAGE_UNSPECIFIED);
								startActivityForResult(intent, PHOTOZOOM); 
							
								dialog.dismiss();
							}
						});
						builder2.setNegativeButton("取消",  new DialogInterface.OnClickListener() 
							{

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						
						CustomDialog2 dialog2 = builder2.create();
						dialog2.show();
					
					}
			    });
			    
			    
			    if(this.getIntent().getExtras()!=null)
			    {
			    	// Edit mode. Province, City and Region are joined with no separator; for
			    	// example "A", "B" and "C" show as "ABC".
			    	if(this.getIntent().getExtras().getString("flag").equals("1"))
			    	{
			    		title.setText(this.getIntent().getExtras().getString("Title"));
			    		ImageLoader.getInstance().displayImage(this.getIntent().getExtras().getString("Logo"), image);
			    		this.name.setText(this.getIntent().getExtras().getString("Name"));
			    		this.city.setText(this.getIntent().getExtras().getString("Province")+this.getIntent().getExtras().getString("City")+this.getIntent().getExtras().getString("Region"));
			    		this.address.setText(this.getIntent().getExtras().getString("Address"));
			    		this.content.setText(this.getIntent().getExtras().getString("Content"));
			    		this.phone.setText(this.getIntent().getExtras().getString("Phone"));
			    		tit.setText("修改用户推广");
			    	}
			    }
			    else
			    {
			    	// Reached only when there are no extras at all. Extras with a flag other than
			    	// "1" keep the layout's default heading.
			    	tit.setText("新建用户推广");
			    }
			    findViewById(R.id.rebate_rule).setOnClickListener(new View.OnClickListener()
			    {
					@Override
					public void onClick(View arg0) 
					{
						
						
						// Recomputed on every submit, so ishide always holds "0" or "1" when a
						// request is built.
						if(rb_boy.isChecked())
						{
							ishide="0";
						}else if(rb_girl.isChecked())
						{
							ishide="1";
						}
						
						// Edit mode sends without the empty-field check. Extras whose flag is not
						// "1" fall through this branch and send nothing.
						if(getIntent().getExtras()!=null)
						{
							if(getIntent().getExtras().getString("flag").equals("1"))
							   {
							    	UpdateSpread();
							   }
						}
						else
						{
							// A new entry needs a title, a logo URL already returned by the
							// upload, and content.
							if(title.getText().toString().equals("")||image2.equals("")||content.getText().toString().equals(""))
							{
								Toast.makeText(getApplicationContext(), "请完善信息", Toast.LENGTH_SHORT).show();
							}
							else
							{
							    	AddSpread();
							}

						}
					}
			    });
			    rel=(RelativeLayout)findViewById(R.id.rel);
			    rel.setOnClickListener(new View.OnClickListener()
			    {
					@Override
					public void onClick(View arg0)
					{
						// EditActivity edits the title under request 110. A result code of 2 with
						// a "content" extra writes it back in onActivityResult.
						Intent intent=new Intent();
						intent.setClass(getApplicationContext(), EditActivity.class);
						Bundle b=new Bundle();
						b.putString("title", title.getText().toString());
						b.putString("from", "title");
						intent.putExtras(b);
						startActivityForResult(intent, 110);
					}
			    });
			    content.setOnClickListener(new View.OnClickListener()
			    {
					@Override
					public void onClick(View arg0)
					{
						// The same editor handles content under request 111, telling the two apart
						// with the "from" extra.
						Intent intent=new Intent();
						intent.setClass(getApplicationContext(), EditActivity.class);
						Bundle b=new Bundle();
						b.putString("content", content.getText().toString());
						b.putString("from", "content");
						intent.putExtras(b);
						startActivityForResult(intent, 111);
					}
			    });
					
		}
		 String ishide="0";
		 /**
		  * Builds "&key=value" pairs for HttpUtils.accessInterface. Title and Content are
		  * URL-encoded as UTF-8, while SpreadID and Logo are appended as they are. Status "0" sets
		  * result 1 and finishes. Any other status or a parse failure only shows a toast.
		  */
		 void UpdateSpread()
		{

			String method = "UpdateSpread";
			StringBuffer paramBuf = new StringBuffer();
			paramBuf.append("&").append("SpreadID="+this.getIntent().getExtras().getString("SpreadID"));
			paramBuf.append("&").append("AgentID="+Preferences.getInstance(getApplicationContext()).getUserid());
			try {
				// UTF-8 is a required Java charset, so this catch is not expected to run. If it
				// did, the Title pair would be left out.
				paramBuf.append("&").append("Title="+URLEncoder.encode(title.getText().toString(), "UTF-8"));
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
			}
			// Without a new upload, the original logo URL from the extras is sent back unchanged.
			if(image2.equals(""))
			{
				paramBuf.append("&").append("Logo="+this.getIntent().getExtras().getString("Logo"));
			}else
			{
				paramBuf.append("&").append("Logo="+image2);
			}
			try {
				// Content is trimmed before encoding; the title is not.
				paramBuf.append("&").append("Content="+URLEncoder.encode(content.getText().toString().trim(), "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			if(ishide.equals(""))
			{
				paramBuf.append("&").append("IsHide="+this.getIntent().getExtras().getString("IsHide"));
			}else
			{
				paramBuf.append("&").append("IsHide="+ishide);
			}
			String param = paramBuf.toString();
			Log.d("MyService", param);
			HttpUtils.accessInterface(method, param, getApplicationContext(), new ICallBackHttp() {

				@Override
				public void run(Object obj) {

					try {
						JSONObject jsonObject = new JSONObject(obj.toString());
						String status = jsonObject.getString("status");
						if ("0".equals(status)) {
							Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
							Intent data = new Intent();
							setResult(1, data);
							NewTui.this.finish();
						} else {
							Log.d("", "获取数据失败！status = " + status);
							Toast.makeText(getApplicationContext(), "网络出错", Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {
						Logs.p(e);
						Toast.makeText(getApplicationContext(), "网络出错", Toast.LENGTH_SHORT).show();
					}

				}
			});
			
		}
		 @Override
		protected void onResume(){
			super.onResume();
			 // Runs again after ProvinceActivity closes. The label and IDs change only when all
			 // three selections are non-null, so prefilled text stays otherwise.
			 application = (LetIsGoAgentApplication) getApplication();
			if(application.getProvince()!=null && application.getCity() !=null && application.getRegion()!=null)
			{
				String str=application.getProvince().getProvincename()+application.getCity().getCityname()+application.getRegion().getRegionname();
				city.setText(str);
				ProvinceID=application.getProvince().getProvinceid();	
				CityID=application.getCity().getCityid();
				RegionID=application.getRegion().getRegionid();
			}
			
		}
		 
		
		 @Override
		protected void onDestroy(){
			super.onDestroy();
			// Clears the application-wide selection so a later opening of this screen does not
			// inherit it. This relies on application having been assigned in onResume.
			application.setCity(null); 
			application.setProvince(null);
			application.setRegion(null);
			 
		 }
		 @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data)
		 {
			super.onActivityResult(requestCode, resultCode, data);
			
			// Checked before the cancel filter, so it applies even when the result code is 0.
			if (requestCode == 1 && resultCode == 1)
			{
				ImageLoader.getInstance().displayImage(image2, image);
			}
			
			
			// RESULT_CANCELED is 0, which equals NONE. A cancelled capture, pick, crop or edit
			// stops here.
			if (resultCode == NONE)
				return;

			// 拍照
			if (requestCode == PHOTOHRAPH) {
				// Handled before the null-data check because the camera, told to write to a file,
				// may return no data intent.
				File picture = new File(tmpImage);
				startPhotoZoom(Uri.fromFile(picture));
			}

			if (data == null)
				return;

			// 读取相册缩放图片
			if (requestCode == PHOTOZOOM) {
				startPhotoZoom(data.getData());
			}
			// 处理结果
			if (requestCode == PHOTORESOULT) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// return-data in startPhotoZoom puts the 320x320 crop inline under "data".
					Bitmap photo = extras.getParcelable("data");
					if (photo == null)
						return;
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
				
					photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);

					// The photo is written at JPEG quality 100 to tmpImage. An empty return means
					// the write failed, and the upload is skipped.
					if (savePicToSdcard(photo, tmpImage).equals(""))
						return;
			
					
					// Network access must run off the main thread, so the upload goes to a new
					// thread.
					MyThreadp mp = new MyThreadp();
					new Thread(mp).start();
					
				}

			}
			if (requestCode == 110&&resultCode==2)
			{
			// EditActivity returns the edited text under "content" for both title and content.
			title.setText(data.getExtras().getString("content"));
			}
				

			if (requestCode == 111&&resultCode==2)
			{
				content.setText(data.getExtras().getString("content"));
			}
			
		}

		 private int getWidth() {
		        WindowManager wm = this.getWindowManager();
		        // Width of the default display in pixels.
		        return wm.getDefaultDisplay().getWidth();
		    }
		/**
		 * Launches the system crop action with a 1:1 aspect ratio and a 320x320 output, returning
		 * the bitmap in the result. For example, a 4000x3000 photo yields a square region scaled
		 * to 320x320, delivered under PHOTORESOULT.
		 */
		public void startPhotoZoom(Uri uri) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, IMAGE_UNSPECIFIED);

			// 裁剪框比例
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// 输出图片大小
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

				if (msg.what == 0) {
					String jsonString = (String) msg.obj;

					jsonDecodep(jsonString);
				}

			}
		}

		class MyThreadp implements Runnable {

			@Override
			public void run() {
				try {

					Thread.sleep(1000);
					String file = tmpImage;
					String path = HttpUtil.Host+"AgentInterface.aspx?op=UploadSpreadLogo";
					String jsonString1 = post(file, path);
					myHandlerp.sendMessage(myHandlerp.obtainMessage(0,
							jsonString1));

				} catch (Exception e) {
					myHandlerp.sendMessage(myHandlerp.obtainMessage(0, ""));

				}
			}

		}
		/**
		 * Takes "result" from the reply as the logo URL and displays it. Bad JSON or a missing key
		 * leaves image2 unchanged and shows a toast.
		 */
		private void jsonDecodep(String jsonContent) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonContent);
				image2 = jsonObject.getString("result");
				ImageLoader.getInstance().displayImage(image2, image);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "网络出错", Toast.LENGTH_SHORT).show();
			}
		}
		/**
		 * 保存方法
		 */
		private String savePicToSdcard(Bitmap bitmap, String filePath) {
			// Returns filePath when the JPEG is written and "" on an IOException. A null bitmap
			// writes nothing and still returns the path, but the caller has already returned on
			// null.
			File destFile = null;
			if (bitmap != null) {
				destFile = new File(filePath);
				OutputStream os;
				try {
					os = new FileOutputStream(destFile);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
					os.flush();
					os.close();
				} catch (IOException e) {
					filePath = "";
				}
			}
			return filePath;
		}
		/**
		 * Sends one multipart POST with the file in a part named "img" and returns the body
		 * decoded as UTF-8, or "" when there is no entity. Errors propagate to MyThreadp. The
		 * client is shut down at the end, so each upload uses a fresh connection.
		 */
		public String post(String pathToOurFile, String urlServer)
				throws Exception {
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
				// Releases the response stream before the connection manager shuts down.
				resEntity.consumeContent();
			}
			httpclient.getConnectionManager().shutdown();
			return json;
		}

		void AddSpread()
		{
			
			// The dialog shown here is dismissed on every callback path below.
			showProgressDialog();
			String method = "AddSpread";
			StringBuffer paramBuf = new StringBuffer();
		
			// There is no SpreadID, unlike UpdateSpread. The Logo is always image2, which the
			// submit check has already required to be non-empty.
			paramBuf.append("&").append("AgentID="+Preferences.getInstance(getApplicationContext()).getUserid());
			try {
				paramBuf.append("&").append("Title="+URLEncoder.encode(title.getText().toString(), "utf-8"));
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
			}
			paramBuf.append("&").append("Logo="+image2);
			try {
				paramBuf.append("&").append("Content="+URLEncoder.encode(content.getText().toString().trim(), "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			paramBuf.append("&").append("IsHide="+ishide);
			String param = paramBuf.toString();
			HttpUtils.accessInterface(method, param, getApplicationContext(), new ICallBackHttp() {

				@Override
				public void run(Object obj) {

					try {
						JSONObject jsonObject = new JSONObject(obj.toString());
						String status = jsonObject.getString("status");
						// Only "-1" counts as a failure here; any other status finishes with
						// result 1.
						if ("-1".equals(status)) {
							Log.d("", "获取数据失败！status = " + status);
							Toast.makeText(getApplicationContext(), "请完善信息", Toast.LENGTH_SHORT).show();
							dismissProgressDialog();
						} else {
							dismissProgressDialog();
							Intent data = new Intent();
							setResult(1, data);
							NewTui.this.finish();
						}
					} catch (Exception e) {
						Logs.p(e);
						dismissProgressDialog();
						Toast.makeText(getApplicationContext(), "网络出错", Toast.LENGTH_SHORT).show();
					}

				}
			});
		}
		public void dismissProgressDialog() {
			if (mCustomDialog != null) {
				mCustomDialog.onStop();
			}
		}
		public void showProgressDialog() {
			// Created once on first use and reused; onStart and onStop toggle it.
			if (mCustomDialog == null) {
				mCustomDialog = new CustomDialog(NewTui.this);
			}
			mCustomDialog.onStart();
		}
}
