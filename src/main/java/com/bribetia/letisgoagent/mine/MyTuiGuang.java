/*
 * Shows one promotion record whose fields arrive as intent extras, and draws its logo and a QR
 * code as full-width squares. The QR image is fetched from an address that embeds a number packed
 * from the record id and the current user id. The modify button starts NewTui with the same
 * extras. When that returns result code 1, GetSpreadInfo reloads the record, copies every returned
 * field back into this activity's intent and refreshes the views. Sharing and later edits then
 * read the intent and see the reloaded values.
 */
package com.bribetia.letisgoagent.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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

import org.json.JSONObject;

/**
 * 推广详情
 */
public class MyTuiGuang extends Activity{
	private TextView title;
	private ImageView iv;
	String spreadid="";
	/**
	 * text1 to text6 hold title, name, phone, address, content and the joined
	 * province-city-region; textview8 shows the hide flag.
	 */
	private TextView text1,text2,text3,text4,text5,text6,textview8;
	private ImageView image;
	/**
	 * Stays "" until GetSpreadInfo succeeds; the modify handler then sends this logo instead of
	 * the original extra.
	 */
	String logo="";
	String IsDefault="";
	ImageView code_logo;//二维码
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.my_tuiguang);

        LetIsGoAgentApplication.activity4.add(this);//将当前界面的对象加入 activity4 列表
        findViewById(R.id.returnbutton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        iv = (ImageView)findViewById(R.id.iv);
        title = (TextView)findViewById(R.id.my_tuiguang_title);
        title.setText("查看用户推广");
        
        findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				umengShowDialog();
			}
		});
        // Extras must include SpreadID, IsHide and IsDefault; a missing IsHide or IsDefault throws
        // NullPointerException at its equals call.
        spreadid = this.getIntent().getExtras().getString("SpreadID");
        image = (ImageView)findViewById(R.id.logo);
        text1 = (TextView)findViewById(R.id.textview1);
        text2 = (TextView)findViewById(R.id.textview2);
        text3 = (TextView)findViewById(R.id.textview3);
        text6 = (TextView)findViewById(R.id.textview6);
        text4 = (TextView)findViewById(R.id.textview4);
        text5 = (TextView)findViewById(R.id.textview5);
        textview8 = (TextView)findViewById(R.id.textview8);
        // Only the exact string "1" means hidden; any other value shows the "显示" text.
        if(this.getIntent().getExtras().getString("IsHide").equals("1")){
        	textview8.setText("我的信息：隐藏");
        }
        else
        	textview8.setText("我的信息：显示");
        ImageLoader.getInstance().displayImage(this.getIntent().getExtras().getString("Logo"), image);
        ViewGroup.LayoutParams lp =image.getLayoutParams();
        // Width and height both take the screen width, so the logo becomes a square spanning the
        // display; the QR view below gets the same size.
        lp.width = getWidth();
        lp.height = getWidth();
        image.setLayoutParams(lp);
        
        //二维码
        code_logo=	(ImageView)findViewById(R.id.code_logo);
        
      // Packs both ids into one number: spreadid fills the millions and up, userid the last six
      // digits. For example, spreadid 12 and userid 345 give 12000345. Userid must stay below
      // 1000000 or it spills into the spreadid digits. The sum is a long, so large spreadids
      // do not overflow. Non-numeric ids throw
      // NumberFormatException.
      long Code=1000000L*Long.valueOf(spreadid)+Integer.valueOf(Preferences.getInstance(getApplicationContext()).getUserid());
        // The share-page link, with the packed Code as its SpreadID, goes unescaped inside the
        // data parameter of the QR request.
        String 	Code_Str=com.comm.util.http.ServerSetting.at("http://api.k780.com:88/")+"?app=qr.get&data=http://share.example/share/Default1.aspx?SpreadID="+Code
	    		+"&level=L&size=6";
	    System.out.println("a"+Code_Str);
	    ImageLoader.getInstance().displayImage(Code_Str, code_logo);
	    ViewGroup.LayoutParams lp2 =code_logo.getLayoutParams();
	    lp2.width = getWidth();
        lp2.height = getWidth();
        code_logo.setLayoutParams(lp2);
        
        
        
        text1.setText(this.getIntent().getExtras().getString("Title"));
        text2.setText(this.getIntent().getExtras().getString("Name"));
        text3.setText(this.getIntent().getExtras().getString("Phone"));
        text6.setText(this.getIntent().getExtras().getString("Province")+this.getIntent().getExtras().getString("City")+this.getIntent().getExtras().getString("Region"));
        text4.setText(this.getIntent().getExtras().getString("Address"));
        text5.setText(this.getIntent().getExtras().getString("Content"));
        IsDefault = this.getIntent().getExtras().getString("IsDefault");
        TextView modify = (TextView)findViewById(R.id.modify);
        // A record with IsDefault "1" hides both the modify button and iv, so it cannot be edited
        // from this screen.
        if(IsDefault.equals("1")){
			modify.setVisibility(View.GONE);
			iv.setVisibility(View.GONE);
		}else{
			modify.setVisibility(View.VISIBLE);
			iv.setVisibility(View.VISIBLE);
		}
        findViewById(R.id.modify).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),NewTui.class);
				Bundle bundle = new Bundle();
				// Values are read from the intent at click time, so after a refresh they carry the
				// reloaded fields.
				bundle.putString("SpreadID", MyTuiGuang.this.getIntent().getExtras().getString("SpreadID"));
				bundle.putString("Content", MyTuiGuang.this.getIntent().getExtras().getString("Content"));
				if(logo.equals(""))
					bundle.putString("Logo", MyTuiGuang.this.getIntent().getExtras().getString("Logo"));
				else
					bundle.putString("Logo", logo);
				bundle.putString("Name", MyTuiGuang.this.getIntent().getExtras().getString("Name"));
				bundle.putString("Phone", MyTuiGuang.this.getIntent().getExtras().getString("Phone"));
				bundle.putString("Address", MyTuiGuang.this.getIntent().getExtras().getString("Address"));
				bundle.putString("Province", MyTuiGuang.this.getIntent().getExtras().getString("Province"));
				bundle.putString("City", MyTuiGuang.this.getIntent().getExtras().getString("City"));
				bundle.putString("Region", MyTuiGuang.this.getIntent().getExtras().getString("Region"));
				bundle.putString("Title", MyTuiGuang.this.getIntent().getExtras().getString("Title"));
				bundle.putString("ProvinceID", MyTuiGuang.this.getIntent().getExtras().getString("ProvinceID"));
				bundle.putString("CityID", MyTuiGuang.this.getIntent().getExtras().getString("CityID"));
				bundle.putString("RegionID", MyTuiGuang.this.getIntent().getExtras().getString("RegionID"));
				bundle.putString("IsHide", MyTuiGuang.this.getIntent().getExtras().getString("IsHide"));
				// flag is always "1" from here, whatever the record.
				bundle.putString("flag", "1");
				intent.putExtras(bundle);
				// Request code 100 is not checked in onActivityResult.
				startActivityForResult(intent, 100);
			}
		});
    }
    
    /**
	 * 返回屏幕宽度
	 */
	private int getWidth(){
	    WindowManager wm = this.getWindowManager();
	    // Returns the display width in pixels; both square images use it.
	    return wm.getDefaultDisplay().getWidth();
	}

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Any request that finishes with result code 1 triggers a reload, whatever its request
    	// code.
    	if(1 == resultCode){
    		GetSpreadInfo();
    	}
    }
    
	void GetSpreadInfo() {
		String method = "GetSpreadInfo";
		StringBuffer paramBuf = new StringBuffer();
		// The parameter string starts with "&" and carries only SpreadID.
		paramBuf.append("&").append("SpreadID="+spreadid);
		String param = paramBuf.toString();
		HttpUtils.accessInterface(method, param, this.getApplicationContext(), new ICallBackHttp() {
			@Override
			public void run(Object obj) {
				try {
					JSONObject jo = new JSONObject(obj.toString());
					String status = jo.getString("status");
					if ("0".equals(status)) {
						// Only the first element of result is used; an empty array throws
						// JSONException and shows the error toast.
						JSONObject result = jo.getJSONArray("result").getJSONObject(0);
						logo = result.getString("Logo");
						// The next edit and the share read the intent, so it takes the new fields.
						java.util.Iterator<String> keys = result.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							// Each key in the response replaces the intent extra of the same name.
							// Extras the response lacks, such as ProvinceID if it is absent, keep
							// their old values.
							getIntent().putExtra(key, result.getString(key));
						}
						ImageLoader.getInstance().displayImage(result.getString("Logo"), image);
						text1.setText(result.getString("Title"));
				        text2.setText(result.getString("Name"));
				        text3.setText(result.getString("Phone"));
				        text4.setText(result.getString("Address"));
				        text5.setText(result.getString("Content"));
				        text6.setText(result.getString("Province")+result.getString("City")+result.getString("Region"));
				       // A missing IsHide key throws here after the other views are already
				       // updated, so the screen ends up partly refreshed and the toast appears.
				       if(result.getString("IsHide").equals("1")){
				    	   textview8.setText("我的信息：隐藏");
				       }
				       else
				    	   textview8.setText("我的信息：显示");
					}else{
						Log.d("", "获取数据失败！status = "+status);
						Toast.makeText(getApplicationContext(), "网络出错", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Logs.p(e);
					Toast.makeText(getApplicationContext(), "网络出错", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * 友盟分享
	 */
	private void umengShowDialog() {
		if(Preferences.getInstance(getApplicationContext()).getUserid().equals("")){
		}
		// The shared link joins HttpUtil.Post, the SpreadID from the intent and the stored user id
		// as agentid. For SpreadID 12 and user 345 it ends "Default.aspx?SpreadID=12&agentid=345".
		String url = HttpUtil.Post+"share/Default.aspx?SpreadID="+this.getIntent().getExtras().getString("SpreadID") +"&agentid="+Preferences.getInstance(getApplicationContext()).getUserid();
		final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
			
			// The content is followed directly by the link, with no separator between them.
			mController.setShareContent(this.getIntent().getExtras().getString("Content")+url);
			
			// The image shared is the logo stored in Preferences, not this record's logo.
			mController.setShareMedia(new UMImage(this, Preferences.getInstance(getApplicationContext()).getLogo()));
			mController.setShareMedia(new UMImage(this, Preferences.getInstance(getApplicationContext()).getLogo()));
			mController.setShareMedia(new UMImage(this, Preferences.getInstance(getApplicationContext()).getLogo()));
			
			
			L.d(url);
			UMWXHandler wxHandler = mController.getConfig().supportWXPlatform(this,"YOUR_WX_APP_ID",url);
			// The title comes from what text1 currently shows, so after a refresh it is the
			// reloaded title.
			wxHandler.setWXTitle(text1.getText().toString());
			

			UMWXHandler wxCircleHandler = mController.getConfig().supportWXCirclePlatform(this,"YOUR_WX_APP_ID",url);
			wxCircleHandler.setCircleTitle(text1.getText().toString());
			mController.openShare(this, false);  
	
	
	}
}
