/*
 * Runs the second registration screen, which collects a region, an address, a verification code, a
 * partner-or-agent choice and ID card / business license photos, then submits the registration. A
 * photo comes from the camera or the gallery, goes through a crop activity, is written to the
 * shared temporary JPEG at tmpImage, and is uploaded on a worker thread by post. MyHandlerp then
 * parses the reply on the main thread and stores the returned image URL (and, for the ID card,
 * agentID). The ID card must be uploaded first, because the license upload and Reg both send
 * agentID. The region IDs arrive through the application object and are read in onResume.
 */
package com.bribetia.letisgoagent.regist;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comm.address.ProvinceActivity;
import com.comm.util.http.HttpUtils;
import com.comm.util.http.ICallBackHttp;
import com.comm.util.tools.Logs;
import com.common.util.CustomDialog;
import com.common.util.CustomDialog2;
import com.common.util.HttpUtil;
import com.common.util.L;
import com.common.util.Preferences;
import com.bribetia.letisgoagent.LetIsGoAgentApplication;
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

/**
 * 第二步的快速注册
 */
public class RegistSecond extends Activity{
	//拍照
	public static final int PHOTOHRAPH = 4;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Compared against resultCode: Activity.RESULT_CANCELED is 0, so a cancelled camera, gallery
	 * or crop returns early from onActivityResult.
	 */
	public static final int NONE = 0;
	/**
	 * Request code for a gallery pick; its result goes straight into cropping.
	 */
	public static final int PHOTOZOOM = 2; // 缩放
	/**
	 * Request code for the crop activity; its result carries the cropped bitmap that gets
	 * uploaded.
	 */
	public static final int PHOTORESOULT = 3;// 结果
	//验证码
	private EditText code;
	//地址
	private EditText address;
	//合作伙伴、代理商选择
	private LinearLayout layout;
	//全局类
	LetIsGoAgentApplication application;
	//选择省市区
	private TextView city;
	/**
	 * All three IDs stay empty until onResume finds a complete province/city/region selection; the
	 * submit check tests only ProvinceID.
	 */
	private String ProvinceID = "";
	private String CityID = "";
	private String RegionID = "";
	/**
	 * Filled from the ID card upload reply; while it is still the empty string, the license upload
	 * is refused.
	 */
	private String agentID="";
	//身份证正面照
	private ImageView idcard;
	//营业执照
	private ImageView businesscard;
	//身份证个人照片
	private String image1 = "";
	//营业执照
	private String image2 = "";
	//拍照后的路径
	private String tmpImage=Environment.getExternalStorageDirectory()+"/te.jpg";
	/**
	 * Created during field initialisation on the thread that constructs the activity, so
	 * handleMessage runs there and may update views with the upload results.
	 */
	MyHandlerp myHandlerp = new MyHandlerp();
	//是否为合作伙伴,1.合作伙伴，2.代理商
	private String isAgent;
	private CustomDialog mCustomDialog;
	/**
	 * 1 means the ID card and 2 means the license; it is set when an image view is tapped and read
	 * when the crop result arrives, so only the most recently tapped target receives a picture.
	 */
	int type = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.regist_second);
        findViewById(R.id.fast_regist2_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				
			}
		});
        LetIsGoAgentApplication.activity2.add(this);
        LetIsGoAgentApplication.activity6.add(this);
        code = (EditText) findViewById(R.id.regist2_code);
        address = (EditText) findViewById(R.id.regist2_address);
        layout = (LinearLayout) findViewById(R.id.agent_linearlayout);
        application = (LetIsGoAgentApplication) getApplication();
        idcard = (ImageView) findViewById(R.id.idcard);
        businesscard = (ImageView) findViewById(R.id.businesscard);
        city = (TextView) findViewById(R.id.regist2_city);
        city.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The chosen region does not come back through onActivityResult; ProvinceActivity
				// leaves it in the application object, and onResume picks it up.
				Intent intent = new Intent(getApplicationContext(), ProvinceActivity.class);
        		startActivity(intent);
			}
		});
        final TextView agent = (TextView) findViewById(R.id.agent_text);
        layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				final CustomDialog2.Builder builder2 = new CustomDialog2.Builder(RegistSecond.this);
				builder2.setTitle("选择操作");
					builder2.setPositiveButton("合作伙伴",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									agent.setText("合作伙伴");
									// "1" must match the partner test in the submit checks and is
									// sent as IsAgent; partners must also supply a license, so its
									// image is shown.
									isAgent = "1";
									businesscard.setVisibility(View.VISIBLE);
									dialog.dismiss();
								}
							});
					builder2.setNeutralButton("代理商",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								agent.setText("代理商");
								// Agents need no license, so its image is hidden and the submit
								// check skips image2.
								isAgent = "2";
								businesscard.setVisibility(View.GONE);
								dialog.dismiss();
							}
						});
						builder2.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
						builder2.create().show();
			}
		});
       //点身份证上传身份证正面照
        idcard.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Set before the dialog opens so that the later crop result is routed to the ID
				// card upload thread.
				type = 1;
				final CustomDialog2.Builder builder2 = new CustomDialog2.Builder(RegistSecond.this);
				builder2.setTitle("上传身份证");
				builder2.setPositiveButton("拍照",
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int which) {
				        	  Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			        		  //下面这句指定调用相机拍照后的照片存储的路径
			        		  intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "te.jpg")));
			        		  // The camera writes to the same file that tmpImage names; because of
			        		  // EXTRA_OUTPUT, no data intent comes back, and onActivityResult
			        		  // crops that file.
			        		  startActivityForResult(intent1, PHOTOHRAPH);
							dialog.dismiss();
						}
					});
					builder2.setNeutralButton("从相册选择",
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int which) {
			        		  Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			        		  intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
			        		  startActivityForResult(intent,PHOTOZOOM );
							dialog.dismiss();
						}
					});
					builder2.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						public void onClick(
								DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
					builder2.create().show();
			}
		});
        //点营业执照上传营业执照
        businesscard.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				type = 2;
				// The license upload URL carries agentID, which only a successful ID card upload
				// supplies, so this order is enforced here.
				if(agentID.equals("")){
					Toast.makeText(getApplicationContext(), "请先上传身份证正面照", Toast.LENGTH_SHORT).show();
				}else{
					final CustomDialog2.Builder builder2 = new CustomDialog2.Builder(RegistSecond.this);
					builder2.setTitle("上传营业执照");
					builder2.setPositiveButton("拍照",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
					        	  Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				        		  //下面这句指定调用相机拍照后的照片存储的路径
				        		  intent1.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "te.jpg")));
				        		  startActivityForResult(intent1, PHOTOHRAPH);
								dialog.dismiss();
							}
						});
						builder2.setNeutralButton("从相册选择",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
				        		  Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
				        		  intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
				        		  startActivityForResult(intent,PHOTOZOOM );
								dialog.dismiss();
							}
						});
						builder2.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
						builder2.create().show();
				}
				
			}
		});
        //点立即注册
        findViewById(R.id.to_regist).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The checks run in order, and the first failure shows its toast and stops; Reg
				// runs only when every check passes.
				if(ProvinceID.equals("")){
					Toast.makeText(getApplicationContext(), "请选择省市区", Toast.LENGTH_SHORT).show();
				}else if(address.getText().toString().equals("")){
					Toast.makeText(getApplicationContext(), "请输入地址", Toast.LENGTH_SHORT).show();
				}else if(code.getText().toString().equals("")){
					Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_SHORT).show();
				}else if(!code.getText().toString().equals(getIntent().getExtras().getString("code"))){
					Toast.makeText(getApplicationContext(), "验证码输入有误", Toast.LENGTH_SHORT).show();
				}else if(agent.getText().toString().equals("请选择:合作伙伴/代理商")){
					Toast.makeText(getApplicationContext(), "请选择合作伙伴或代理商", Toast.LENGTH_SHORT).show();
				}else if(image1.equals("") || (image2.equals("") && isAgent.equals("1")) ){
					Toast.makeText(getApplicationContext(), "身份证正面照或营业执照不能为空", Toast.LENGTH_SHORT).show();
				}else{
					Reg();
				}
				
			}
		});
       
	}


	@Override
	protected void onResume() {
		super.onResume();
		// The selection is re-read on every resume because ProvinceActivity writes it into the
		// application. If any part is null, the previous values stay. The names are joined with no
		// separator, e.g. province "A", city "B" and region "C" display as "ABC".
		application = (LetIsGoAgentApplication) getApplication();
		if (application.getProvince() != null
				&& application.getCity() != null
				&& application.getRegion() != null) {
			String tmp = application.getProvince().getProvincename()
					+ application.getCity().getCityname()
					+ application.getRegion().getRegionname();
			city.setText(tmp);
			ProvinceID = application.getProvince().getProvinceid();
			CityID = application.getCity().getCityid();
			RegionID = application.getRegion().getRegionid();
		}
	}


     
	/*
	 * 释放activity保存的信息
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The shared selection is cleared so that a later visit to this screen does not start
		// prefilled.
		application.setCity(null);
		application.setProvince(null);
		application.setRegion(null);
	}
	/**
	 * 处理拍照、相册选取和裁剪的结果，裁剪完成后上传图片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==1&&resultCode==1){
			 ImageLoader.getInstance().displayImage(image1, idcard);
		}
		 // The cancel check comes before everything else, so a cancelled crop never reaches the
		 // upload.
		 if (resultCode == NONE){
	        	
	            return;
	        } 
	        //拍照
	        if (requestCode == PHOTOHRAPH) {
	        	File picture = new File(tmpImage);
	            startPhotoZoom(Uri.fromFile(picture));
	        } 
	        if (data == null)
	            return;
	        
	        //读取相册缩放图片
	        if (requestCode == PHOTOZOOM) {
	            startPhotoZoom(data.getData());
	        } 
	        //处理结果
	        if (requestCode == PHOTORESOULT) {
	            // The crop was started with return-data true, so the bitmap arrives inline in the
	            // extras under "data".
	            Bundle extras = data.getExtras();
	            if (extras != null) {
	                Bitmap photo = extras.getParcelable("data");
	                ByteArrayOutputStream stream = new ByteArrayOutputStream();
	                photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);
	                //上传图片
	                savePicToSdcard(photo,tmpImage);
	                // Chooses the upload by the last tapped target: MyThreadp replies with what 0
	                // and MyThreadpA with what 1, which MyHandlerp routes to the matching parser.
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
	 /**
	  * Launches the crop activity with a 1:1 selection box, an output of 400 by 300 and inline
	  * return of the bitmap; its result comes back as PHOTORESOULT.
	  */
	 public void startPhotoZoom(Uri uri) {
		 
	        Intent intent = new Intent("com.android.camera.action.CROP");
	        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
	        intent.putExtra("crop", "true");
	        // aspectX , aspectY :宽高的比例
	        intent.putExtra("aspectX", 1);
	        intent.putExtra("aspectY", 1);
	        // outputX , outputY : 裁剪图片的宽高
	        intent.putExtra("outputX", 400);
	        intent.putExtra("outputY", 300);
	        intent.putExtra("return-data", true);
	        startActivityForResult(intent, PHOTORESOULT);
	 }
	    /**
		 * 得到营业执照地址
		 */
		 private void json2Decodep(String json2){

		    	try {
		    		JSONObject jsonObj = new JSONObject(json2);
					jsonObj = jsonObj.getJSONObject("result");
			    	image2 = jsonObj.getString("LicenseImg");
			    	ImageLoader.getInstance().displayImage(image2, businesscard);
			    	
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "网络出错", Toast.LENGTH_SHORT).show();
				}
		    		
		    }
	/**
	 * 得到身份证个人照片地址
	 */
	 private void jsonDecodep(String json2){

	    	try {
	    		JSONObject jsonObj = new JSONObject(json2);
				jsonObj = jsonObj.getJSONObject("result");
		    	agentID = jsonObj.getString("AgentID");
		    	image1 = jsonObj.getString("IDCardImg");
		    	L.d("身份证号码；"+image1);
		    	ImageLoader.getInstance().displayImage(image1, idcard);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "网络出错", Toast.LENGTH_SHORT).show();
			}
	    		
	    }

	 /**
	  * Returns spath when the bitmap is written, or the empty string if writing throws an
	  * IOException; a null bitmap returns spath without writing anything.
	  */
	 private String savePicToSdcard(Bitmap photo,String spath) {
	    	if (photo != null) {
	    		File file= new File(spath);
	            try {
	            	OutputStream outStream = new FileOutputStream(file);
	                photo.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
	                outStream.flush(); 
	                outStream.close(); 
	            } catch (IOException e) {
	            	spath="";
	            }
	    	}
	        return spath;
	  }
	    /**
	     * Sends the file as the multipart part "img" in an HTTP/1.1 POST to urlServer and returns
	     * the response body decoded as UTF-8, or "" when there is no entity. Exceptions propagate
	     * to the calling runnable, which turns them into an empty-string message. A new client is
	     * built for each call and its connection manager is shut down before returning.
	     */
	    public String post(String pathToOurFile, String urlServer)
				throws Exception {
	    	//创建默认的httpclient实例
			HttpClient httpclient = new DefaultHttpClient();
			//设置http参数  
			httpclient.getParams().setParameter(
					CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1); 
			//创建http post请求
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

			// When HttpClient instance is no longer needed,
			// shut down the connection manager to ensure
			// immediate deallocation of all system resources
			httpclient.getConnectionManager().shutdown();
			return json;
	}
	    /**
		 * 提交注册信息
		 */
		void Reg(){
			// The progress dialog is shown before the request, and every branch of the callback
			// dismisses it.
			showProgressDialog();
			String method = "Reg";
			StringBuffer paramBuf = new StringBuffer();
			// Each field, including the first, is prefixed with "&". Free-text fields (contact,
			// company, address) are passed through Uri.encode, while IDs and the phone number go
			// in unencoded.
			paramBuf.append("&").append("AgentID="+agentID);
			paramBuf.append("&").append("Phone="+getIntent().getExtras().getString("phone"));
			paramBuf.append("&").append("LinkMan="+Uri.encode(getIntent().getExtras().getString("name")));
			paramBuf.append("&").append("AgentName="+Uri.encode(getIntent().getExtras().getString("company")));
			paramBuf.append("&").append("ProvinceID="+ProvinceID);
			paramBuf.append("&").append("CityID="+CityID);
			paramBuf.append("&").append("RegionID="+RegionID);
			paramBuf.append("&").append("Address="+Uri.encode(address.getText().toString()));
			paramBuf.append("&").append("IsAgent="+isAgent);
			paramBuf.append("&").append("terminal="+2);
			// AgentCode is sent only when the previous screen passed a non-empty value.
			if(!getIntent().getExtras().getString("AgentCode").equals("")) {
				paramBuf.append("&").append("AgentCode="+getIntent().getExtras().getString("AgentCode"));
			}
			String param = paramBuf.toString();
			HttpUtils.accessInterface(method, param, getApplicationContext(),
					new ICallBackHttp() {
						@Override
						public void run(Object obj) {
							try {
								JSONObject response = new JSONObject(obj.toString());
								String status = response.getString("status");

								// Only status "0" counts as success; any other status, or a reply
								// that fails to parse, shows the error toast and stays on this
								// screen.
								if (!"0".equals(status)) {
									Log.d("", "获取数据失败！status = " + status);
									Toast.makeText(getApplicationContext(), "网络出错", Toast.LENGTH_SHORT).show();
									dismissProgressDialog();
								} else {
									dismissProgressDialog();
									// On success, the next screen gets agentID, the company name,
									// the displayed region text and isAgent.
									Intent intent = new Intent(getApplicationContext(),  SetPassword.class);
									Bundle bundle = new Bundle();
									bundle.putString("AgentID", agentID);
									bundle.putString("AgentName", getIntent().getExtras().getString("company"));
									bundle.putString("address", city.getText().toString());
									bundle.putString("IsAgent", isAgent);
									intent.putExtras(bundle);
									startActivity(intent);
								}
							} catch (Exception e) {
								Logs.p(e);
								dismissProgressDialog();
								Toast.makeText(getApplicationContext(), "网络出错", Toast.LENGTH_SHORT).show();
							}
						}
					});
		}

		
		/**
		 * Does nothing if the dialog was never shown.
		 */
		public void dismissProgressDialog() {
			if (null != mCustomDialog) {
				mCustomDialog.onStop();
			}
		}
		
		/**
		 * 显示一个进度对话框
		 */
		public void showProgressDialog() {
			// The dialog is created lazily once and reused by later calls.
			if (null == mCustomDialog) {
				mCustomDialog = new CustomDialog(this);
			}
			mCustomDialog.onStart();
		}

		
		@SuppressLint("HandlerLeak")
		class MyHandlerp extends Handler {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// what 0 carries an ID card upload reply and what 1 a license reply; msg.obj is
				// the raw response string, possibly "".
				if (msg.what == 0) {
					String jsonString = (String) msg.obj;
					
					jsonDecodep(jsonString);
					
				}else if(msg.what == 1){
					String jsonString = (String) msg.obj;
					json2Decodep(jsonString);
				}
			}
		}
			
			/**
			 * Waits one second, then uploads tmpImage to the UploadIDCard operation with the user
			 * ID from Preferences. Any exception becomes an empty reply with what 0, so
			 * jsonDecodep fails and shows its toast.
			 */
			class MyThreadp implements Runnable {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
						String file = tmpImage;
							// 上传服务器，返回字符串
							String path = HttpUtil.Host
									+ "AgentInterface.aspx?op=UploadIDCard&AgentID="+Preferences.getInstance(getApplicationContext()).getUserid();
							String jsonString1 =post(file, path);
							// 将字符串信息传递给主线程
							myHandlerp.sendMessage(myHandlerp.obtainMessage(0,jsonString1));
						
				} catch (Exception e) {
					 
					myHandlerp.sendMessage(myHandlerp.obtainMessage(0,""));
				}
			  }
			}
			/**
			 * Same as MyThreadp, but uploads to UploadLicense with the agentID from the ID card
			 * reply, and replies with what 1 so that json2Decodep handles the result.
			 */
			class MyThreadpA implements Runnable {
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
							String file = tmpImage;
								// 上传服务器，返回字符串
								String path = HttpUtil.Host
										+ "AgentInterface.aspx?op=UploadLicense&&AgentID="+agentID;
								String jsonString1 =post(file, path);
								// 将字符串信息传递给主线程
								myHandlerp.sendMessage(myHandlerp.obtainMessage(1,jsonString1));
							
					} catch (Exception e) {
						 
						myHandlerp.sendMessage(myHandlerp.obtainMessage(1,""));
					}
				  }
				}
	}
