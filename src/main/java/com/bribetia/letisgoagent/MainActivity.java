/*
 * Drives the agent home screen: it shows either the logged-out or the logged-in layout, depending
 * on whether a user id is stored in Preferences. When logged in, it fills the dashboard counters
 * from one GetIndexInfo request, and every menu tap sends a logged-out user to LoginActivity with
 * request code 100. A new avatar goes from the camera or gallery through a crop screen into
 * tmpImage, MyThreadp uploads that file, and MyHandlerp shows the returned URL on the UI thread.
 * At creation, UpdateThread checks the app version in the background, and a Timer posts a tick
 * every second so handler2 can poll the application's payment flag.
 */
package com.bribetia.letisgoagent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comm.util.http.HttpUtils;
import com.comm.util.http.ICallBackHttp;
import com.comm.util.tools.Logs;
import com.common.util.Custom;
import com.common.util.CustomDialog;
import com.common.util.CustomDialog2;
import com.common.util.HttpUtil;
import com.common.util.Preferences;
import com.common.util.PullToRefreshView;
import com.common.util.PullToRefreshView.OnFooterRefreshListener;
import com.common.util.PullToRefreshView.OnHeaderRefreshListener;
import com.bribetia.letisgoagent.accountmanager.AccountManager;
import com.bribetia.letisgoagent.agentspread.AgentTuiguang;
import com.bribetia.letisgoagent.login.LoginActivity;
import com.bribetia.letisgoagent.mine.Comments;
import com.bribetia.letisgoagent.mine.ConnectAgent;
import com.bribetia.letisgoagent.mine.ConnectGuest;
import com.bribetia.letisgoagent.mine.GetMoney;
import com.bribetia.letisgoagent.mine.ManagerGuest;
import com.bribetia.letisgoagent.mine.TuiGuang;
import com.bribetia.letisgoagent.more.About;
import com.bribetia.letisgoagent.more.More;
import com.bribetia.letisgoagent.order.Order;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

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
 * Both pull directions are handled, but onCreate hides the footer, so only a header pull reloads
 * data.
 */
public class MainActivity extends Activity implements OnHeaderRefreshListener,OnFooterRefreshListener{
	LetIsGoAgentApplication application;
	TextView title,text1,text2,text3,order_num,tixian_num;
	PullToRefreshView mPullToRefreshView;
	LinearLayout logined_layout,unlogin_layout,layout1,layout2,layout3,mydd;
	LinearLayout enterprise_relativelayout;
	private ImageView face,line,line2,imageView1;
	private TextView nickname,address,agentcode,tel,t1,ddcx_num,jfdhdddd_num,pjgl_num,wdfl_num,lkgm_num,comments_num;
	/**
	 * Time in milliseconds of the last back press that showed the exit toast; onKeyDown compares
	 * the next press against it.
	 */
	private long mkeyTime;
	private String versionName;
	/**
	 * Must be assigned before UpdateThread starts, because that thread posts its result through
	 * this field.
	 */
	UpdateHandler handler; 
	/**
	 * Null until the first successful GetIndexInfo response, then "1" or another server value; it
	 * is passed unchanged to AccountManager.
	 */
	String IsAgent;
	/**
	 * Compared against resultCode, not requestCode: a result of 0 (a cancelled child screen) ends
	 * avatar handling early in onActivityResult.
	 */
	public static final int NONE = 0; 
	/**
	 * The request codes 4, 2 and 3 are separate from the 100, 200 and 500 used for other screens,
	 * so onActivityResult can tell the results apart. PHOTOZOOM is the code for the gallery pick,
	 * and its result is then sent to the crop screen.
	 */
	public static final int PHOTOHRAPH = 4;// 拍照 
	public static final int PHOTOZOOM = 2; // 缩放 
	public static final int PHOTORESOULT = 3;// 结果 
	public static final String IMAGE_UNSPECIFIED = "image/*"; 
	/**
	 * Logo URL from the last upload response; it is also shown again when request 1 returns result
	 * 1.
	 */
	private String image2="";
	private CustomDialog mCustomDialog;
	/**
	 * Same file the camera intent writes to, which the crop result later overwrites and MyThreadp
	 * uploads, so all three steps share one path.
	 */
	private String tmpImage=Environment.getExternalStorageDirectory()+"/te.jpg";
	/**
	 * Created at field initialisation on the main thread, so upload results are handled on the UI
	 * thread.
	 */
	MyHandlerp myHandlerp = new MyHandlerp();
	/**
	 * Amount text from the popup, forwarded to CaptureActivity as an unparsed string.
	 */
	String totalfee="";
	/**
	 * Both QR code values stay empty until GetIndexInfo succeeds; the promotion screens receive
	 * whatever value is current at tap time.
	 */
	String qrcode_tguser="";
	String qrcode_tgagent="";
	/**
	 * Empty until loaded; GetIndexInfo treats any value other than "1" as not a shop and hides the
	 * order entry and scan icon.
	 */
	private String isshop="";
	Timer timer;
	
	/**
	 * Runs on the Timer's own thread, so it only posts what=2 to handler2 and leaves all view and
	 * dialog work to the main thread.
	 */
	private TimerTask task = new TimerTask() {
		@Override
		public void run() {
			Message message = new Message();
			message.what = 2;
			handler2.sendMessage(message);
		}
	};
	
	// 检查支付结果，支付完成后提示查看订单
	private Handler handler2 = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				// A null flag means no payment is pending; only "1" counts as done, and any other
				// value keeps polling.
				if(application.getIsOk()!=null){
					System.out.println(application.getIsOk());
					if(application.getIsOk().equals("1")){
						// Polling stops for the rest of this activity's life once a payment is
						// seen; a cancelled Timer cannot be scheduled again.
						timer.cancel();
						Custom.Builder builder = new Custom.Builder(MainActivity.this);
						builder.setTitle("提示:");
						builder.setMessage("支付完成,查看订单");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(getApplicationContext(),Order.class);
								startActivityForResult(intent, 200);
								dialog.dismiss();
							}
						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
						// Clearing both values after the dialog stops the next tick from showing
						// it a second time.
						application.setIsOk(null);
						application.setOrderid(null);
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		application = (LetIsGoAgentApplication) getApplication();
		
		enterprise_relativelayout=(LinearLayout) this.findViewById(R.id.enterprise_relativelayout);

		title=(TextView) findViewById(R.id.title);

		unlogin_layout=(LinearLayout) findViewById(R.id.unlogin_layout);
		
		logined_layout=(LinearLayout) findViewById(R.id.logined_layout);
		
		text1=(TextView) findViewById(R.id.my_you_ka);
		
		
		text2=(TextView) findViewById(R.id.my_fee);
		
		
		text3=(TextView) findViewById(R.id.my_invoice);
		
		face=(ImageView) findViewById(R.id.face_image);
		
		nickname=(TextView) findViewById(R.id.nick);

		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// With the footer hidden, onFooterRefresh only ends the gesture and loads nothing.
		mPullToRefreshView.setfooterhidden();
		
		tel=(TextView) findViewById(R.id.tel);
		
		layout1=(LinearLayout) findViewById(R.id.jfdhdddd);
		layout2=(LinearLayout) findViewById(R.id.pjgl);
		layout3=(LinearLayout) findViewById(R.id.wdfl);
		line=(ImageView) findViewById(R.id.main_line);
		
		address=(TextView) findViewById(R.id.Address);
		
		agentcode=(TextView) findViewById(R.id.AgentCode);
		
		line2=(ImageView) findViewById(R.id.agent_line);
		
		mydd=(LinearLayout) findViewById(R.id.mydd);
		
		imageView1=(ImageView) findViewById(R.id.imageView1);
		t1=(TextView) findViewById(R.id.t1);
		order_num=(TextView) findViewById(R.id.order_num);
		
		ddcx_num=(TextView) findViewById(R.id.ddcx_num);
		jfdhdddd_num=(TextView) findViewById(R.id.jfdhdddd_num);
		pjgl_num=(TextView) findViewById(R.id.pjgl_num);
		wdfl_num=(TextView) findViewById(R.id.wdfl_num);
		lkgm_num=(TextView) findViewById(R.id.lkgm_num);
		
		comments_num=(TextView) findViewById(R.id.comments_num);
		
		tixian_num=(TextView) findViewById(R.id.tixian_num);
		
		
		findViewById(R.id.phone).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Tools.call("4000000000", MainActivity.this);
			}
		});
		
		// The scan icon is shown only for shop accounts. Logged-out users go to login; logged-in
		// users get the amount popup that leads to the scanner.
		findViewById(R.id.imageView1).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// An empty stored user id is the logged-out test used by every entry. Login is
				// started with request 100, and a result of 1 or 2 makes onActivityResult redraw
				// the layout.
				if(Preferences.getInstance(getApplicationContext()).getUserid().equals("")){
					Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
					startActivityForResult(intent, 100);
					
				}else{
					showPopMenu();
				}
				
				
			}
		});
		
		//未登录页面登录按钮
		findViewById(R.id.to_login).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
				startActivityForResult(intent, 100);
			}
		});
		
		//logo
		findViewById(R.id.logo).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),About.class);
				startActivity(intent);
			}
		});
		
		
		
		//更多
		findViewById(R.id.mine_more).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),More.class);
				startActivityForResult(intent, 200);
			}
		});
		
		//我的订单
		findViewById(R.id.mydd).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),Order.class);
				startActivityForResult(intent, 200);
			}
		});
		
		//用户关注
		findViewById(R.id.ddcx).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				if(Preferences.getInstance(getApplicationContext()).getUserid().equals("")){
					Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
					startActivityForResult(intent, 100);
					
				}else{
					Intent intent = new Intent(getApplicationContext(),ConnectGuest.class);
					startActivity(intent);
				}
			}
		});
		
		//用户管理
		findViewById(R.id.jfdhdddd).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(Preferences.getInstance(getApplicationContext()).getUserid().equals("")){
					Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
					startActivityForResult(intent, 100);
					
				}else{
					Intent intent = new Intent(getApplicationContext(),ManagerGuest.class);
					startActivity(intent);
				}
				
			}
		});
		
		
		//合作商关注
		findViewById(R.id.pjgl).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(Preferences.getInstance(getApplicationContext()).getUserid().equals("")){
					Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
					startActivityForResult(intent, 100);
					
				}else{
					Intent intent = new Intent(getApplicationContext(),ConnectAgent.class);
					startActivity(intent);
				}
			}
		});
		
		
		//账户管理
		findViewById(R.id.zhgl).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(Preferences.getInstance(getApplicationContext()).getUserid().equals("")){
					Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
					startActivityForResult(intent, 100);
					
				}else{
					Intent intent = new Intent(getApplicationContext(),AccountManager.class);
					Bundle bundle=new Bundle();
					// Passes the isshop and IsAgent values from the last GetIndexInfo; before any
					// successful load they are "" and null.
					bundle.putString("isshop", isshop);
					bundle.putString("IsAgent", IsAgent);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				
			}
		});
		
		//提现
		findViewById(R.id.tixian).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(Preferences.getInstance(getApplicationContext()).getUserid().equals("")){
					Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
					startActivityForResult(intent, 100);
					
				}else{
					
					Intent intent = new Intent(getApplicationContext(),GetMoney.class);
					// Started with request 500; a result code of 11 from any child makes
					// onActivityResult reload the dashboard.
					startActivityForResult(intent, 500);
				}
				
			}
		});
		
		//公告查看
		findViewById(R.id.comments).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(Preferences.getInstance(getApplicationContext()).getUserid().equals("")){
					Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
					startActivityForResult(intent, 100);
					
				}else{
					Intent intent = new Intent(getApplicationContext(),Comments.class);
					startActivity(intent);
				}
				
			}
		});
		
		//合作商推广
		findViewById(R.id.wdfl).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(Preferences.getInstance(getApplicationContext()).getUserid().equals("")){
					Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
					startActivityForResult(intent, 100);
					
				}else{
					Intent intent = new Intent(getApplicationContext(),AgentTuiguang.class);
					Bundle bundle=new Bundle();
					// Tag "1" goes with the agent QR code here, and the user promotion entry below
					// sends tag "2" with the user QR code.
					bundle.putString("tag", "1");
					bundle.putString("code", qrcode_tgagent);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				
			}
		});
		
		//用户推广
		findViewById(R.id.lkgm).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(Preferences.getInstance(getApplicationContext()).getUserid().equals("")){
					Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
					startActivityForResult(intent, 100);
					
				}else{
					Intent intent = new Intent(getApplicationContext(),TuiGuang.class);
					Bundle bundle=new Bundle();
					bundle.putString("tag", "2");
					bundle.putString("code", qrcode_tguser);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				
			}
		});
			
		// Offers camera, gallery or cancel; each choice starts a different request code that
		// onActivityResult routes into the shared crop step.
		face.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				CustomDialog2.Builder builder2 = new CustomDialog2.Builder(MainActivity.this); 
				builder2.setTitle("上传头像"); 
				builder2.setPositiveButton("拍照", new DialogInterface.OnClickListener() { 
				   public void onClick(DialogInterface dialog, int which) { 
					   Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				       // 指定调用相机拍照后照片的储存路径
					   intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "te.jpg")));
				       startActivityForResult(intent, PHOTOHRAPH); 
				   dialog.dismiss(); 
				   } 
				}); 
				 
				builder2.setNeutralButton("从相册选择", new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) { 
				// The picked image's URI comes back in data and is handed to startPhotoZoom.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null); 
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
				IMAGE_UNSPECIFIED); 
				startActivityForResult(intent, PHOTOZOOM); 
				dialog.dismiss(); 
				} 
				}); 
				builder2.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) { 
				dialog.dismiss(); 
				} 
				});
				builder2.create().show(); 
			}
		});
		
		// Reads the installed version name for the update check; if the lookup fails, versionName
		// stays null and "null" is appended to the request URL.
		PackageManager packageManager = this.getPackageManager();   
        try {
			PackageInfo info = packageManager.getPackageInfo(this.getPackageName(), 0);
			 versionName = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
        
        // The handler is created before the thread starts, so the thread never sees a null
        // handler.
        handler = new UpdateHandler();  
        UpdateThread u = new UpdateThread(); 
        new Thread(u).start();  
		// 每秒检查一次支付结果
		timer = new Timer();
		// First tick after 1000 ms, then one tick every 1000 ms until handler2 cancels the timer.
		timer.schedule(task, 1000, 1000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Counters are cleared on every resume so figures from an earlier account or load are not
		// shown while the new request is pending.
		ddcx_num.setText("");
		jfdhdddd_num.setText("");
		pjgl_num.setText("");
		wdfl_num.setText("");
		lkgm_num.setText("");
		tixian_num.setText("");
		comments_num.setText("");
		order_num.setText("");	
		
		
		// Logged out: the login prompt is shown and the header is hidden so a pull cannot start a
		// request without an AgentID.
		if(Preferences.getInstance(getApplicationContext()).getUserid().equals("")){
			title.setText("任信商务平台" );
			unlogin_layout.setVisibility(View.VISIBLE);
			logined_layout.setVisibility(View.GONE);
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			mPullToRefreshView.setheaderhidden();
		
		}else{
			title.setText("任信商务平台");
			unlogin_layout.setVisibility(View.GONE);
			logined_layout.setVisibility(View.VISIBLE);
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			mPullToRefreshView.setheadervisible();
			// Reloads the dashboard on every return to this screen while logged in.
			GetIndexInfo();
		}
		
	}

	/**
	 * Any status other than "0" hands off to UpdateManager.checkUpdate. A malformed or null body
	 * throws inside the try and is only printed.
	 */
	private void updatejsonDecode(String jsonContent) {
		try {
			JSONObject jsonobject= new JSONObject(jsonContent);
			String status=jsonobject.getString("status");
			
			if(!status.equals("0")){
				 UpdateManager manager = new UpdateManager(MainActivity.this);
				 manager.checkUpdate();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Ends the footer gesture on the next message-loop pass instead of inside the callback
		// itself.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 0);
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// After a one-second delay it clears the counters and requests new data. The header is
		// marked finished straight away, without waiting for the response, so only the progress
		// dialog shows that the load is still running.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				 ddcx_num.setText("");
				 jfdhdddd_num.setText("");
				 pjgl_num.setText("");
				 wdfl_num.setText("");
				 lkgm_num.setText("");
				 tixian_num.setText("");
				 GetIndexInfo();
				 showProgressDialog();
				 // The label shows the refresh time in MM-dd HH:mm form.
				 mPullToRefreshView.onHeaderRefreshComplete("最近更新:"+ new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
				 mPullToRefreshView.onHeaderRefreshComplete();
				 
			}
		}, 1000);
	}
	
	/**
	 * Masks only strings of exactly 11 characters, keeping the first four and the last three:
	 * "12345678901" becomes "1234****901". Any other length is returned unchanged.
	 */
	private String spStr(String str){
		if(str.length()==11){
			return str.substring(0, 4)+"****"+str.substring(8, str.length());
			
		}
		return str;
	}
	
	
	/**
	 * The checks run in order. Login results are handled first, then the cancel exit, then the
	 * camera file, then the null-data exit, then the gallery, crop and reload cases.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		
		// A result code of 1 or 2 from any child screen re-checks the stored user id and redraws
		// the matching layout.
		if(1==resultCode|2==resultCode){
			
    		if(Preferences.getInstance(getApplicationContext()).getUserid().equals("")){
    			title.setText("任信商务平台" );
    			unlogin_layout.setVisibility(View.VISIBLE);
    			logined_layout.setVisibility(View.GONE);
    			layout1.setVisibility(View.GONE);
    			layout2.setVisibility(View.GONE);
    			line.setVisibility(View.GONE);
    			mPullToRefreshView.setheaderhidden();
			
		}else{
			title.setText("任信商务平台");
			unlogin_layout.setVisibility(View.GONE);
			logined_layout.setVisibility(View.VISIBLE);
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			mPullToRefreshView.setheadervisible();
			GetIndexInfo();
		}
    	
    }

		
		// Request 1 with result 1 reapplies the last uploaded logo URL to the face view and to
		// Preferences.
		if(requestCode==1){
			if(resultCode==1){
				ImageLoader.getInstance().displayImage(image2, face);
				Preferences.getInstance(getApplicationContext()).setLogo(image2);
			}
		}
		// 点击取消按钮 
		if (resultCode == NONE) 
		return; 
		                //拍照
		if (requestCode == PHOTOHRAPH) { 
			// 设置文件保存路径 
			File picture = new File(tmpImage); 
			// This runs before the null-data check because the camera's output is read from
			// tmpImage, not from the returned Intent.
			startPhotoZoom(Uri.fromFile(picture)); 
	               } 
		
		// The gallery and crop branches below both read data, so a missing Intent ends handling
		// here.
		if (data == null||resultCode==NONE)
			return;

		              // 读取相册缩放图片 
		if (requestCode == PHOTOZOOM) {
			// The crop screen then returns with PHOTORESOULT and the cropped bitmap.
			startPhotoZoom(data.getData()); 
	                } 
	             // 处理结果 
		if (requestCode == PHOTORESOULT) { 
			Bundle extras = data.getExtras(); 
			if (extras != null) { 
				// The crop intent asks for return-data, so the cropped bitmap arrives as the
				// "data" extra rather than as a file.
				Bitmap photo = extras.getParcelable("data");

				 ByteArrayOutputStream baos = new ByteArrayOutputStream();
		         photo.compress(Bitmap.CompressFormat.JPEG, 75, baos);
			     // Writes the cropped bitmap over tmpImage at full quality, so the upload thread
			     // sends the cropped image, not the original photo.
			     savePicToSdcard(photo, tmpImage);  
			  
				MyThreadp mp = new MyThreadp();
				// The upload runs off the main thread; its reply comes back through myHandlerp.
				new Thread(mp).start();
				 
			}
	             } 
		
		if(11==resultCode){
			// Result code 11, such as from GetMoney, reloads the dashboard figures.
			GetIndexInfo();
		}
		
			} 
	 
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Exiting needs two back presses within 2000 ms. A press at 0 ms shows the toast, a
			// press at 1500 ms finishes, and a press at 2500 ms would show the toast again.
			// Returning true consumes the key either way.
			if(keyCode == KeyEvent.KEYCODE_BACK){
				if(System.currentTimeMillis()-mkeyTime > 2000){
					mkeyTime = System.currentTimeMillis();
					Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_LONG).show();
				}else{
					finish();
				}
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
	 
	/**
	 * Sends "&AgentID=" plus the stored user id to the GetIndexInfo method. The callback updates
	 * views directly and must close the progress dialog on every path, including the exception
	 * path.
	 */
	void GetIndexInfo(){

			String method = "GetIndexInfo";
			StringBuffer paramBuf = new StringBuffer();
			paramBuf.append("&").append("AgentID="+Preferences.getInstance(getApplicationContext()).getUserid());
			final String param=paramBuf.toString();
			showProgressDialog();
			HttpUtils.accessInterface(method, param,getApplicationContext(),new ICallBackHttp(){
				@Override
				public void run(Object obj) {
					try {
						JSONObject jsonObject = new JSONObject(obj.toString());
						String status = jsonObject.getString("status");
						// Status "-4" clears the stored user id and switches to the logged-out
						// layout with the header hidden.
						if ("-4".equals(status)) {
						     Toast.makeText(getApplicationContext(), jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
						     Preferences.getInstance(getApplicationContext()).setUserid("");
						     title.setText("任信商务平台");
							 unlogin_layout.setVisibility(View.VISIBLE);
							 logined_layout.setVisibility(View.GONE);
							 layout1.setVisibility(View.GONE);
							 layout2.setVisibility(View.GONE);
							 line.setVisibility(View.GONE);
							 dismissProgressDialog();
							 mPullToRefreshView.setheaderhidden();
						} else if(!"0".equals(status)){
							Toast.makeText(getApplicationContext(), jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
							dismissProgressDialog();
						} else {//查询成功
							dismissProgressDialog();
							// The pattern always keeps one integer digit and two decimals: 12.5
							// becomes "12.50" and 0 becomes "0.00".
							DecimalFormat df=new DecimalFormat("#######0.00");
							JSONObject jsonObject2 = jsonObject.getJSONObject("result");
							// A non-numeric amount makes parseDouble throw; the catch closes the
							// dialog, and every field after the failing one is left as it was.
							text1.setText(getStr(df.format(Double.parseDouble(jsonObject2.getString("TotleFree")))));
							text2.setText(getStr(df.format(Double.parseDouble(jsonObject2.getString("AcquireFree")))));
							text3.setText(getStr(df.format(Double.parseDouble(jsonObject2.getString("LeftFree")))));
							isshop=jsonObject2.getString("isshop");
							ddcx_num.setText(jsonObject2.getString("totaluserreg"));
							
							jfdhdddd_num.setText(jsonObject2.getString("totalregionuser"));
							pjgl_num.setText(jsonObject2.getString("totalagentreg"));
							wdfl_num.setText(jsonObject2.getString("dtExtension_agent"));
							lkgm_num.setText(jsonObject2.getString("dtExtension_user"));
							tixian_num.setText(jsonObject2.getString("LeftFree"));
							comments_num.setText(jsonObject2.getString("NoticeCount"));
							qrcode_tguser=jsonObject2.getString("qrcode_tguser");
							qrcode_tgagent=jsonObject2.getString("qrcode_tgagent");
							
							TextView tv_zhgl=(TextView) findViewById(R.id.tv_zhgl);
							// A resourse_finished value of "0" adds a prompt beside account
							// management; any other value clears it.
							if(jsonObject2.getString("resourse_finished").equals("0")){
								tv_zhgl.setText("（请完善资料）");
							}else{
								tv_zhgl.setText("");
							}
							
							order_num.setText(jsonObject2.getString("FacetofaceCount"));
							
							// These locals look up the same view ids as the imageView1 and t1
							// fields, so they refer to the same views.
							ImageView imageView1=(ImageView) findViewById(R.id.imageView1);
							TextView t1=(TextView) findViewById(R.id.t1);
							
							// Only "0" hides the icon here, but the check below hides it again,
							// together with the order entry, for any value other than "1".
							if(jsonObject2.getString("isshop").equals("0")){
								imageView1.setVisibility(View.GONE);
								t1.setVisibility(View.GONE);
							}else{
								imageView1.setVisibility(View.VISIBLE);
								t1.setVisibility(View.VISIBLE);
							}
							
							
						    // An empty Logo falls back to the bundled face image; the value is
						    // stored in Preferences either way.
						    if(jsonObject2.getString("Logo").equals("")){
						    	face.setImageResource(R.drawable.user_face);
							}else{
								ImageLoader.getInstance().displayImage(jsonObject2.getString("Logo"), face);
							}
						    
						    Preferences.getInstance(getApplicationContext()).setLogo(jsonObject2.getString("Logo"));
						    // Overwrites the locally stored password with the server's LoginPwd
						    // value on every successful load.
						    Preferences.getInstance(getApplicationContext()).setPwd(jsonObject2.getString("LoginPwd"));
							
							address.setText(jsonObject2.getString("Address"));
							agentcode.setText("推广ID:"+jsonObject2.getString("AgentCode"));
							Preferences.getInstance(getApplicationContext()).setAgentCode(jsonObject2.getString("AgentCode"));
							Preferences.getInstance(getApplicationContext()).setPhone(jsonObject2.getString("Phone"));		
							Preferences.getInstance(getApplicationContext()).setAlipayAccount(jsonObject2.getString("AlipayAccount"));		
							IsAgent=jsonObject2.getString("IsAgent");
							// When isopen is "0", the user id is cleared and the logged-out layout
							// is shown. The steps below still run afterwards and set some
							// visibilities again.
							if(jsonObject2.getString("isopen").equals("0")){
								Toast.makeText(getApplicationContext(), "该账号已被禁用!", Toast.LENGTH_SHORT).show();
								 Preferences.getInstance(getApplicationContext()).setUserid("");
							     title.setText("任信商务平台");
								 unlogin_layout.setVisibility(View.VISIBLE);
								 logined_layout.setVisibility(View.GONE);
								 layout1.setVisibility(View.GONE);
								 layout2.setVisibility(View.GONE);
								 line.setVisibility(View.GONE);
								 mPullToRefreshView.setheaderhidden();
							}
							
							
							// An IsAgent of "1" shows both layout1 and layout2; any other value
							// hides layout1 and keeps layout2 visible.
							if(IsAgent.equals("1")){
								tel.setText("合作商");
								layout1.setVisibility(View.VISIBLE);
								layout2.setVisibility(View.VISIBLE);
								line.setVisibility(View.VISIBLE);
							}else{
								tel.setText("代理商");
								layout1.setVisibility(View.GONE);
								layout2.setVisibility(View.VISIBLE);
								line.setVisibility(View.VISIBLE);
							}
							if(!isshop.equals("1")){
								t1.setVisibility(View.GONE);
								mydd.setVisibility(View.GONE);
								imageView1.setVisibility(View.GONE);
							}
							
						}
					} catch (Exception e) {
						Logs.p(e);
						dismissProgressDialog();
					}
				}
				
			});
		}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
		
		
		/**
		 * 隐藏对话框
		 */
		public void dismissProgressDialog()
		{
			// Does nothing if the dialog was never created, so it is harmless on paths where
			// showProgressDialog did not run.
			if (mCustomDialog != null)
			{
				mCustomDialog.onStop();
			}
		}

		/**
		 * 显示对话框
		 */
		public void showProgressDialog()
		{
			// One CustomDialog is created lazily and reused for every load.
			if (mCustomDialog == null) 
			{
				mCustomDialog = new CustomDialog(this);
			}
				
			mCustomDialog.onStart();
		}
		 private String getStr(String str){
	    		// Maps the exact text ".00" to "0.00"; every other string is returned unchanged.
	    		if(str.equals(".00")){
	    			return "0.00";
	    		}else {
					return str;
				}
			}

		 public void startPhotoZoom(Uri uri) { 
				// Requests a 1:1 crop scaled to 200×200 and returned in the result Intent, which
				// the PHOTORESOULT branch reads.
				Intent intent = new Intent("com.android.camera.action.CROP"); 
				intent.setDataAndType(uri, IMAGE_UNSPECIFIED); 
				// 设置裁剪 
				intent.putExtra("crop", "true"); 
				// aspectX aspectY 是宽高的比例 
				intent.putExtra("aspectX", 1); 
				intent.putExtra("aspectY", 1); 
				// outputX,outputY 是剪裁图片的宽高 
				intent.putExtra("outputX", 200); 
				intent.putExtra("outputY", 200); 
				intent.putExtra("return-data", true); 
				startActivityForResult(intent, PHOTORESOULT); 
				} 
		 
		 /**
		  * Takes the "result" field as the new logo URL, then shows it and stores it. A parse
		  * failure is printed, and the old avatar stays.
		  */
		 private void jsonDecodep(String jsonContent) {
			 try {
				 System.out.println("jsonContent--"+jsonContent);
				 JSONObject jsonObject= new JSONObject(jsonContent);
				 image2=jsonObject.getString("result");
				 ImageLoader.getInstance().displayImage(image2, face);
				 Preferences.getInstance(getApplicationContext()).setLogo(image2);

				} catch (Exception e) {
				e.printStackTrace();
				}
			 }
		 @SuppressLint("HandlerLeak") 
			class MyHandlerp extends Handler { 
			public void handleMessage(Message msg) { 
			super.handleMessage(msg); 
			if (msg.what == 0) { 
			String jsonString = (String) msg.obj; 
			// 解析数据 
			jsonDecodep(jsonString); 
			} 
			} 
			} 
		 
		 
		 class MyThreadp implements Runnable { 
				public void run() { 
				try { 
				// Waits one second before uploading tmpImage. Any exception is swallowed, so no
				// message is sent and the avatar stays unchanged.
				Thread.sleep(1000); 
				String file = tmpImage;
				// The upload URL is HttpUtil.Host with the UploadLogo operation and the current
				// AgentID appended.
				String path = HttpUtil.Host+"AgentInterface.aspx?op=UploadLogo&AgentID="+Preferences.getInstance(getApplicationContext()).getUserid()+"";
				String jsonString1 = post(file, path); 
				System.out.println(path);
				myHandlerp.sendMessage(myHandlerp.obtainMessage( 
				0, jsonString1)); 
				} catch (Exception e) { 
				} 
				} 
				} 



				/** 
				* 将生成的图像文件保存到 SD卡上 
				* @param bitmap
				*/ 
				private String savePicToSdcard(Bitmap bitmap,String filePath) { 
				// A null bitmap returns the path without writing anything; a failed write returns
				// "".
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

				/** 
				* 以POST方式上传文件并获得服务器响应信息 
				* @param pathToOurFile 要上传的文件路径 
				* @param urlServer 接收文件的服务端地址 
				*/ 
				public String post(String pathToOurFile, String urlServer) throws Exception { 
					    // Sends the file as a single multipart part named "img" and returns the
					    // body decoded as UTF-8. It returns "" when there is no body, shuts down
					    // its client after each call, and passes any exception up to the caller.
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
					    if(resEntity != null) { 
					      json = EntityUtils.toString(resEntity, "utf-8"); 
					    } 
					    if (resEntity != null) { 
					      // Consumes whatever is left of the body before the connection manager is
					      // shut down.
					      resEntity.consumeContent(); 
					    } 
					    httpclient.getConnectionManager().shutdown();
					    return json;
	}	    
					    
	  
		 @SuppressLint("HandlerLeak") 
			class UpdateHandler extends Handler { 
			public void handleMessage(Message msg) { 
			super.handleMessage(msg); 
			if (msg.what == 0) { 
			String jsonString = (String) msg.obj; 
			// 解析数据 
			updatejsonDecode(jsonString); 
			} 
			} 
			} 
	    
	    class UpdateThread implements Runnable { 
			public void run() { 
			try { 
				// The current versionName is sent as appversion, and the URL goes through
				// ServerSetting.at before the request.
				String path = com.comm.util.http.ServerSetting.at("http://203.0.113.10:8088/API/interface.aspx?op=CheckVersionForAndroid&appcode=LetIsGoOA&appversion="+versionName);
				System.out.println(path);
				String jsonString1 = HttpUtil.getRequest(path); 
			
				// Message 0 carries the response body. If the request throws, nothing is sent and
				// no update check follows.
				handler.sendMessage(handler.obtainMessage(0, jsonString1)); 
				
			} catch (Exception e) { 
				e.printStackTrace(); 
				} 
			} 
			} 
	    
	    
	    
		 /**
		  * Created once and reused; each showPopMenu call replaces its content view, so the amount
		  * field starts empty every time.
		  */
		 private PopupWindow mpopupWindow;

		/**
		 * 显示金额输入弹框
		 */
		private void showPopMenu() {
			View view = View.inflate(getApplicationContext(), R.layout.popu_dialog,null);
			final EditText edit = (EditText) view.findViewById(R.id.popu_edit);
		
			TextView ll_cancel = (TextView) view.findViewById(R.id.cancel_btn);
			ll_cancel.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					mpopupWindow.dismiss();
				}
			});  
			
			TextView ok_button = (TextView) view.findViewById(R.id.ok_btn);
			ok_button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Only empty input is rejected; any other text, numeric or not, is passed on
					// as totalfee.
					if(edit.getText().toString().equals("")){
						Toast.makeText(getApplicationContext(), "请输入金额", Toast.LENGTH_SHORT).show();
					}else{
						totalfee=edit.getText().toString();
						mpopupWindow.dismiss();
						  Intent intent = new Intent(getApplicationContext(),CaptureActivity.class);
					      intent.putExtra("totalfee", totalfee);
						  startActivity(intent);
					}
					
				}
			});
			
			RelativeLayout layout=(RelativeLayout) view.findViewById(R.id.ll_popup);
			if (mpopupWindow == null) {
				mpopupWindow = new PopupWindow(this);
				mpopupWindow.setWidth(LayoutParams.FILL_PARENT);
				mpopupWindow.setHeight(LayoutParams.FILL_PARENT);
				// A background drawable is set together with focusable and outside-touchable, so a
				// tap outside the popup or the back key dismisses it.
				mpopupWindow.setBackgroundDrawable(new BitmapDrawable());
				mpopupWindow.setFocusable(true);
				mpopupWindow.setOutsideTouchable(true);
			}
			mpopupWindow.setContentView(view);
			// The full-screen popup is anchored to enterprise_relativelayout and centred, and
			// update applies the settings to a window that is already showing.
			mpopupWindow.showAtLocation(enterprise_relativelayout, Gravity.CENTER, 0, 0);
			mpopupWindow.update();

		}
}
