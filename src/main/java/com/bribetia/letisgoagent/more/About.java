/*
 * Shows an about page in a WebView and opens a Umeng share panel from its share button. onCreate
 * wires the back and share buttons, configures the WebView and then loads a page under the
 * HttpUtil.Post base. umengShowDialog builds the share text and download address from the agent
 * code, phone and user id in Preferences. It reads these values on every call, so each share
 * reflects the currently stored user.
 */
package com.bribetia.letisgoagent.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.common.util.HttpUtil;
import com.common.util.L;
import com.common.util.Preferences;
import com.bribetia.letisgoagent.R;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

public class About extends Activity{
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		findViewById(R.id.about_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	
		findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// sharing is only offered to logged-in users
				if(!Preferences.getInstance(getApplicationContext()).getUserid().equals("")){
					umengShowDialog();
				}
				
			}
		});
		
		// The settings are applied before loadUrl, so the first page load already runs with
		// JavaScript on and zoom support off.
		webview = (WebView) findViewById(R.id.about_webview);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginsEnabled(true);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setSupportZoom(false);

		webview.getSettings().setPluginsEnabled(true);
		// The relative page path is appended straight onto HttpUtil.Post, and no separator is
		// added between them.
		webview.loadUrl(HttpUtil.Post+"wap/aboutus_agent.aspx");
	}
	private void umengShowDialog() {
		// A controller is fetched for the same descriptor on every call. The content, media and
		// platform settings below are then applied to it before openShare displays the panel.
		UMSocialService mController =
				  UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		mController.setShareContent("悦购商城提供一站式服务创业平台，解决您所有问题，让我们携手共创未来，申请代理推荐编号填写:"+Preferences.getInstance(getApplicationContext()).getAgentCode()+",加盟电话："+Preferences.getInstance(getApplicationContext()).getPhone()+"......"+HttpUtil.Post+"download/LetIsGoOA/download.aspx?agentid="+Preferences.getInstance(getApplicationContext()).getUserid());
		mController.setShareMedia(new UMImage(About.this,R.drawable.ic_launcher));
		mController.setShareMedia(new UMImage(About.this,R.drawable.ic_launcher));
		mController.setShareMedia(new UMImage(About.this,R.drawable.ic_launcher));
		
		if(Preferences.getInstance(getApplicationContext()).getUserid().equals("")){
		}
		

		// The download address carries the stored user id as its agentid query value. For a user
		// id of 42, the address ends in agentid=42.
		String contentUrl = HttpUtil.Post+"download/LetIsGoOA/download.aspx?agentid="+Preferences.getInstance(getApplicationContext()).getUserid();
		L.d(contentUrl);
		mController.getConfig().supportWXPlatform(About.this, "YOUR_WX_APP_ID_ABOUT", contentUrl)
				.setWXTitle("科技改变世界、互联网改变未来、移动电商改变趋势、悦购商城改变您的命运");
		
		mController.getConfig().supportWXCirclePlatform(About.this, "YOUR_WX_APP_ID_ABOUT", contentUrl)
				.setCircleTitle("科技改变世界、互联网改变未来、移动电商改变趋势、悦购商城改变您的命运");
		mController.openShare(About.this, false);
	}
	
}
