/*
 * Lets an agent view and edit the merchant profile: on creation it fetches the stored record with
 * GetAgentInfo and fills the text fields, the region label and a grid of picture slots. Tapping a
 * slot records its position in index and starts a camera capture or gallery pick, followed by a
 * square system crop. The cropped bitmap is written to tmpImage, and a background thread uploads
 * it and hands the reply to the main-thread handler, which puts the returned URL into that slot.
 * list and picarr are the shared state: picarr is rebuilt from list after every change.
 * UpdateFacetofaceInfo sends picarr with the fields and region IDs when Save passes validation.
 */
package com.bribetia.letisgoagent.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.comm.address.ProvinceActivity;
import com.comm.util.http.HttpUtils;
import com.comm.util.http.ICallBackHttp;
import com.comm.util.tools.Logs;
import com.common.util.CustomDialog;
import com.common.util.CustomDialog2;
import com.common.util.HttpUtil;
import com.common.util.MyGridView;
import com.common.util.Preferences;
import com.common.util.Tools;
import com.bribetia.letisgoagent.LetIsGoAgentApplication;
import com.bribetia.letisgoagent.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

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
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 企业介绍
 * 
 */
public class BusinessInfo extends Activity {
	/**
	 * Null until GetAgentInfo succeeds, so the notifyDataSetChanged call in jsonDecodep relies on
	 * that load having finished first.
	 */
	BusinessInfoAdapter adapter;
	MyGridView gridView;
	private CustomDialog mCustomDialog;
	EditText name, time, phone, address, content;
	LetIsGoAgentApplication application;
	TextView city;
	// 存放图片地址
	ArrayList<String> list = new ArrayList<String>();
	/**
	 * Filled from the server record or, after a region is picked, from onResume; they are appended
	 * to the update request without URL encoding.
	 */
	String ProvinceID, CityID, RegionID;
    /*******************************拍照************************************/
    public static final String IMAGE_UNSPECIFIED = "image/*";   
    /**
     * Compared with resultCode; 0 is the value of Activity.RESULT_CANCELED, so a cancelled camera,
     * gallery or crop step returns early.
     */
    public static final int NONE = 0;   
    /**
     * Request codes of the camera and the gallery.
     */
    public static final int PHOTOHRAPH = 4;    
    /**
     * The crop step does not use these constants; it uses the literal 120 as its request code in
     * startPhotoZoom and onActivityResult.
     */
    public static final int PHOTOZOOM = 2;    
    public static final int PHOTORESOULT = 3;   
	/**
	 * Grid position tapped last; jsonDecodep writes the uploaded image URL into list at this
	 * position.
	 */
	int index;
	/**
	 * The same path the camera intent writes to as te.jpg under external storage; after cropping
	 * it is overwritten with the cropped bitmap, which is the file MyThreadp uploads.
	 */
	private String tmpImage = Environment.getExternalStorageDirectory() + "/te.jpg";
	MyHandlerp myHandlerp = new MyHandlerp();
	/**
	 * Each list entry followed by "|": for example, [u1, u2, null, null, null] gives
	 * "u1|u2|null|null|null|", and the trailing bar is dropped when sent.
	 */
	String picarr = "";
	String IsAgent ="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_info);
		application = (LetIsGoAgentApplication) getApplication();
		// Precondition: the launching intent must carry extras with an "IsAgent" string, otherwise
		// getExtras() or the equals call in initView throws.
		IsAgent=getIntent().getExtras().getString("IsAgent");
		initView();
		showProgressDialog();
		GetAgentInfo();
	}

	private void initView() {
		name = (EditText) findViewById(R.id.name);
		time = (EditText) findViewById(R.id.time);
		phone = (EditText) findViewById(R.id.phone);
		address = (EditText) findViewById(R.id.address);
		content = (EditText) findViewById(R.id.content);
		city = (TextView) findViewById(R.id.city);
		
		// Any value other than "1" shows name, time, phone and region in red.
		if(!IsAgent.equals("1")){
			name.setTextColor(getResources().getColor(R.color.red));
			time.setTextColor(getResources().getColor(R.color.red));
			phone.setTextColor(getResources().getColor(R.color.red));
			city.setTextColor(getResources().getColor(R.color.red));
		}
		
		
		// ProvinceActivity is not started for a result; its choice is read back from the
		// application object in onResume when this screen returns to the front.
		city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),ProvinceActivity.class);
				startActivity(intent);
			}
		});

		gridView = (MyGridView) findViewById(R.id.home_gridView1);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Remembered because the upload reply arrives only after the camera or gallery,
				// crop and network steps, and must replace this slot.
				index=arg2;
				
				CustomDialog2.Builder builder = new CustomDialog2.Builder(
						BusinessInfo.this);
				builder.setTitle("上传头像");
				builder.setPositiveButton("拍照",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
						        // 调用相机拍照
						        Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
					    		//调用手机自带的拍照功能  
						        intent2.putExtra(MediaStore.EXTRA_OUTPUT,   
						                Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "te.jpg")));   
						        // The camera writes the full image to the EXTRA_OUTPUT file, so
						        // onActivityResult reads it from tmpImage rather than from the
						        // returned intent.
						        startActivityForResult(intent2, PHOTOHRAPH);
								dialog.dismiss();
							}
						});
				builder.setNeutralButton("从相册选择",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// 从相册选择
								Intent intent = new Intent(
										Intent.ACTION_GET_CONTENT, null);
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										IMAGE_UNSPECIFIED);
								// The chosen image comes back as a URI in the result intent and is
								// passed on to the crop step.
								startActivityForResult(intent, PHOTOZOOM);
								dialog.dismiss();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}

						});
				builder.create().show();
			}
		});
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Fields are checked in this order and only the first empty one is reported; the
				// region label is not checked.
				if (name.getText().toString().equals("")) {

					Toast.makeText(getApplicationContext(), "请输入商户名称",
							Toast.LENGTH_SHORT).show();
				} else if (time.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "请输入营业时间",
							Toast.LENGTH_SHORT).show();
				} else if (phone.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "请输入电话",
							Toast.LENGTH_SHORT).show();
				} else if (address.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "请输入详细地址",
							Toast.LENGTH_SHORT).show();
				} else if (content.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "请输入简介",
							Toast.LENGTH_SHORT).show();
				} else {
					showProgressDialog();
					UpdateFacetofaceInfo();
				}
			}
		});
	}

	// 修改企业信息
	void UpdateFacetofaceInfo() {
		showProgressDialog();
		String method = "UpdateFacetofaceInfo";
		StringBuffer paramBuf = new StringBuffer();
		// Every parameter, the first included, is prefixed with "&", so param starts
		// "&AgentID=...".
		paramBuf.append("&").append(
				"AgentID="
						+ Preferences.getInstance(getApplicationContext())
								.getUserid());
		try {
			// Drops picarr's trailing bar, for example "u1|u2|" becomes "u1|u2"; Math.max keeps
			// the end index at 0 when picarr is empty, since -1 would make substring throw.
			paramBuf.append("&").append("picarr=" + URLEncoder.encode(Tools.replaceString(picarr.substring(0,Math.max(0,picarr.length()-1))), "utf-8"));
			paramBuf.append("&").append("name=" + URLEncoder.encode(Tools.replaceString(name.getText().toString()), "utf-8"));
			paramBuf.append("&").append("tel=" + URLEncoder.encode(Tools.replaceString(phone.getText().toString()), "utf-8"));
			paramBuf.append("&").append("opentime=" + URLEncoder.encode(Tools.replaceString(time.getText().toString()), "utf-8"));
			paramBuf.append("&").append("content=" + URLEncoder.encode(Tools.replaceString(content.getText().toString()), "utf-8"));
			paramBuf.append("&").append("address=" + URLEncoder.encode(Tools.replaceString(address.getText().toString()), "utf-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		paramBuf.append("&").append("provinceid=" + ProvinceID);
		paramBuf.append("&").append("cityid=" + CityID);
		paramBuf.append("&").append("regionid=" + RegionID);
		String param = paramBuf.toString();
		HttpUtils.accessInterface(method, param, getApplicationContext(),
				new ICallBackHttp() {
					public void run(Object obj) {
						try {
							JSONObject jsonObject = new JSONObject(obj.toString());
							String status = jsonObject.getString("status");
							// Status "0" means success: the dialog is dismissed, a toast is shown
							// and the screen closes; any other status shows the server's "result"
							// text, and a parse error or missing key falls into the catch.
							if ("0".equals(status)) {

								dismissProgressDialog();
								Toast.makeText(getApplicationContext(), "修改成功",
										Toast.LENGTH_SHORT).show();
								finish();
							} else {
								Log.d("", "获取数据失败！status = " + status);
								Toast.makeText(getApplicationContext(),
										jsonObject.getString("result"), Toast.LENGTH_SHORT)
										.show();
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

	@Override
	protected void onResume() {
		super.onResume();
		application = (LetIsGoAgentApplication) getApplication();
		// The label and IDs are replaced only when province, city and region are all set;
		// otherwise the values loaded from the server stay.
		if (application.getProvince() != null
				&& application.getCity() != null
				&& application.getRegion() != null) {
			String str = application.getProvince().getProvincename()
					+ application.getCity().getCityname()
					+ application.getRegion().getRegionname();
			city.setText(str);
			ProvinceID=application.getProvince().getProvinceid();
			CityID=application.getCity().getCityid();
			RegionID=application.getRegion().getRegionid();
		}
	}

	void GetAgentInfo() {
		showProgressDialog();
		String method = "GetAgentInfo";
		StringBuffer paramBuf = new StringBuffer();
		paramBuf.append("&").append(
				"AgentID="
						+ Preferences.getInstance(getApplicationContext())
								.getUserid());
		String param = paramBuf.toString();
		HttpUtils.accessInterface(method, param, getApplicationContext(),
				new ICallBackHttp() {
					public void run(Object obj) {
						try {
							JSONObject jsonObject = new JSONObject(obj
									.toString());
							String status = jsonObject.getString("status");
							if ("0".equals(status)) {

								dismissProgressDialog();
								// Only the first element of the result array is read.
								JSONObject jsonObject2 = jsonObject.getJSONArray("result").getJSONObject(0);
								name.setText(jsonObject2.getString("Facetoface_Name"));
								phone.setText(jsonObject2.getString("Facetoface_Tel"));
								city.setText(jsonObject2.getString("Facetoface_ProvinceName")+jsonObject2.getString("Facetoface_CityName")+jsonObject2.getString("Facetoface_RegionName"));
								address.setText(jsonObject2.getString("Facetoface_Address"));
								time.setText(jsonObject2.getString("Facetoface_OpenTime"));
								content.setText(jsonObject2.getString("Facetoface_Content"));
								JSONArray jsonArray = jsonObject2.getJSONArray("Facetoface_piclist");
								int i;
								// Example: two pictures give [u1, u2, null, null, null]; with five
								// or more nothing is padded, so the grid has as many slots as the
								// server sent.
								for (i = 0; i < jsonArray.length(); i++) {
									JSONObject picObject = (JSONObject) jsonArray.opt(i);
									list.add(i, picObject.getString("imageurl"));
								}
								// 不足5张的位置用空值占位
								for (i = jsonArray.length(); i < 5; i++) {
									list.add(i, null);
								}
								// picarr is built here once from the loaded list,
								// "u1|u2|null|null|null|" for the example above.
								for(i=0;i<list.size();i++){
									picarr+=list.get(i)+"|"; 
								}
								// The adapter holds the same list object, so a later list.set in
								// jsonDecodep appears after notifyDataSetChanged.
								adapter=new BusinessInfoAdapter(getApplicationContext(), list);
								gridView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
								// Taken from the server record; onResume replaces them once a full
								// region has been picked.
								ProvinceID=jsonObject2.getString("Facetoface_ProvinceID");
								CityID=jsonObject2.getString("Facetoface_CityID");
								RegionID=jsonObject2.getString("Facetoface_RegionID");
							} else {
								Log.d("", "获取数据失败！status = " + status);
								Toast.makeText(getApplicationContext(), "网络出错",
										Toast.LENGTH_SHORT).show();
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
	 * Stops the shared dialog; does nothing if it was never created.
	 */
	public void dismissProgressDialog() {
		if (mCustomDialog != null) {
			mCustomDialog.onStop();
		}
	}

	/**
	 * Created once on first use and reused by every later call.
	 */
	public void showProgressDialog() {
		if (mCustomDialog == null) {
			mCustomDialog = new CustomDialog(this);
		}
		mCustomDialog.onStart();
	}

	public void back(View v) {
		finish();
	}

	/**
	 * 商户图片适配器
	 * 
	 */
	class BusinessInfoAdapter extends BaseAdapter {
		private LayoutInflater listContainer;
		private ListView listview;
		private ArrayList<String> listItems;
		private Context context;

		public BusinessInfoAdapter(Context cnt, ArrayList<String> listItems) {
			context = cnt;
			this.listContainer = LayoutInflater.from(context); 
			this.listItems = listItems;
		}

		public int getCount() {
			return listItems.size();
		}

		/**
		 * Returns the position, not the URL; getView reads URLs from listItems directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row through the ListItemView tag when one is given; a null slot loads
		 * nothing into the logo, and any loader exception is only printed.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			ListItemView listItemView;

			if (convertView == null) {
				convertView = listContainer.inflate(R.layout.business_item,
						null);

				listItemView = new ListItemView();

				listItemView.logo = (ImageView) convertView
						.findViewById(R.id.logo);

				convertView.setTag(listItemView); 
			} else {
				listItemView = (ListItemView) convertView.getTag();
				
			}
			if (listItems.get(position) == null) {
			} else {
				try {
					ImageLoader.getInstance()
							.displayImage(listItems.get(position),
									listItemView.logo);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return convertView;
		}

		class ListItemView {
			private ImageView logo;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling any step ends the flow here, so the slot keeps its old picture.
		if (resultCode == NONE) {
			return;
		}

		// Handled before the null check on data, because the picture is read from the file, not
		// from the result intent.
		if (requestCode == PHOTOHRAPH) {
			// 程序默认将照片地址存到tmpImage路径里面
			File picture = new File(tmpImage);
			// 设置裁剪值和截取宽高并开启系统截图
			startPhotoZoom(Uri.fromFile(picture));
			System.out.println("222222222222222222222222222222222");
		}
		if (data == null)
			return;
		// 读取相册缩放图片
		if (requestCode == PHOTOZOOM) {
			startPhotoZoom(data.getData());
		}
		// 处理裁剪结果
		if (requestCode == 120) {
			System.out.println("444444444444444444444");
			// The crop was requested with return-data true, so the 200x200 bitmap arrives in the
			// extras under "data".
			Bundle extras = data.getExtras();
			if (extras != null) {
				System.out.println("55555555555555555555555555");
				Bitmap photo = extras.getParcelable("data");
				if (photo == null)
					return;
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);
				// Overwrites tmpImage with the cropped image at JPEG quality 100; that file is
				// what the upload thread sends.
				savePicToSdcard(photo, tmpImage);
				System.out.println("11111111111111111111111111111111111111111111111");
				
				// The upload runs on its own thread because post blocks on the network.
				MyThreadp mp=new MyThreadp();
				new Thread(mp).start();
			}
		}

	}

	/**
	 * Waits one second, calls post, and sends exactly one what=0 message carrying either the reply
	 * text or "" on any exception.
	 */
	class MyThreadp implements Runnable {
		@Override
		public void run() {
			// 开启线程上传图片
			try {
				Thread.sleep(1000);
				String file=tmpImage;
				String path=HttpUtil.Host+"AgentInterface.aspx?op=UploadImg";
				System.out.println("path--" + path);
				String jsonString1 = post(file, path);
				// The handler was created with the activity on the main thread, so jsonDecodep
				// runs there and may touch the adapter. If any step throws, an empty reply is sent and
				// the slot stays as it was.
				myHandlerp.sendMessage(myHandlerp.obtainMessage(0,jsonString1));
			} catch (Exception e) {
				myHandlerp.sendMessage(myHandlerp.obtainMessage(0,""));
			}
		}
	}
	@SuppressLint("HandlerLeak")
	class MyHandlerp extends Handler {

		// 接受消息
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 上传完成
			if (msg.what == 0) {
				String jsonString = (String) msg.obj;
				jsonDecodep(jsonString);
			}
		}
	}
	
	/**
	 * Expects a reply shaped like {"result":{"Img":url}}. It replaces slot index, rebuilds picarr
	 * from scratch and refreshes the grid. For example, index 2 with [u1, u2, null, null, null]
	 * and Img u3 gives "u1|u2|u3|null|null|". An empty or malformed reply throws and shows the
	 * failure toast, leaving list unchanged.
	 */
	private void jsonDecodep(String jsonContent) {
		try {
			JSONObject jsonObject = new JSONObject(jsonContent);
			System.out.println("jsonContent--" + jsonContent);
			// 获取上传后的图片地址
			JSONObject jsonObject2 = jsonObject.getJSONObject("result");
			list.set(index, jsonObject2.getString("Img"));
			picarr = "";
			for(int i=0;i<list.size();i++){
				picarr+=list.get(i)+"|"; 
			}
			adapter.notifyDataSetChanged();
			
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "图片上传失败", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Writes the bitmap as JPEG quality 100 to filePath and returns the path, or "" if writing
	 * throws an IOException; a null bitmap writes nothing and returns the path unchanged.
	 */
	private String savePicToSdcard(Bitmap bitmap,String filePath)  
    {  
        if (bitmap != null ) {  
            File file = new File(filePath);  
            try  
            {  
                FileOutputStream fileOutputStream =   new FileOutputStream(file) ;  
                bitmap.compress(Bitmap.CompressFormat.JPEG,   100, fileOutputStream);  
                fileOutputStream.flush() ;  
                fileOutputStream.close() ;  
            }  
            catch  (IOException e)  
            {  
                filePath =  "" ;  
            }  
        }  
        return  filePath ;  
    }
	/**
	 * Sends a multipart HTTP/1.1 POST with the file as the single part "img" and returns the
	 * response body decoded as UTF-8, or "" when there is no entity. A new client is made per call
	 * and its connection manager is shut down afterwards; network errors propagate to the caller.
	 */
	public String post(String pathToOurFile, String uploadURL)
			throws Exception {
		// 使用post方式上传的url
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);
		HttpPost httppost = new HttpPost(uploadURL);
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
			// 每次请求之后需确保关闭content流
			resEntity.consumeContent();
		}
		httpclient.getConnectionManager().shutdown();
		return json;
	}
	/**
	 * Asks the system crop activity for a 1:1 frame scaled to 200x200 with the bitmap returned in
	 * the result; request code 120 matches the crop branch in onActivityResult.
	 */
	public void startPhotoZoom(Uri uri) {   
        Intent intent = new  Intent( "com.android.camera.action.CROP" );   
        intent.setDataAndType(uri,  IMAGE_UNSPECIFIED);   
        intent.putExtra( "crop", "true" );   
        intent.putExtra( "aspectX", 1); // 裁剪框比例    
        intent.putExtra( "aspectY", 1);   
        intent.putExtra( "outputX", 200); // 输出图片大小   
        intent.putExtra( "outputY", 200);   
        intent.putExtra( "return-data",  true );   
        startActivityForResult(intent,  120);   
	}  
}
