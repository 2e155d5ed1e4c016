/*
 * Shows a help page in a WebView and offers a Umeng share panel with a message and a download
 * address tied to the stored user id. onCreate sets up the back button and the WebView, loads a
 * page under the HttpUtil.Post base, and then wires the share button. The share button calls
 * umengShowDialog, which reads Preferences afresh on every call.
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

/**
 * @category 帮助
 *
 */
public class Help extends Activity{
	private WebView webview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		findViewById(R.id.help_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		webview = (WebView) findViewById(R.id.help_webview);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginsEnabled(true);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setSupportZoom(false);

		webview.getSettings().setPluginsEnabled(true);
		webview.loadUrl(HttpUtil.Post+"wap/agenthelp.aspx");
		
		// Unlike the about screen, this button opens the share panel without checking for a
		// logged-in user. With an empty user id, the download address ends in agentid=.
		findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				umengShowDialog();
			}
		});
		
	}
	
	private void umengShowDialog() {
		UMSocialService mController =
				  UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		// The share text carries the agent code and phone but not the download address. The
		// address goes only into the supportWXPlatform and supportWXCirclePlatform configurations
		// below.
		mController.setShareContent("只要您成为代理商！年收入约100万，申请代理推荐编号填写:"+Preferences.getInstance(getApplicationContext()).getAgentCode()+",加盟电话："+Preferences.getInstance(getApplicationContext()).getPhone()+"......");
		mController.setShareMedia(new UMImage(Help.this,R.drawable.ic_launcher));
		mController.setShareMedia(new UMImage(Help.this,R.drawable.ic_launcher));
		mController.setShareMedia(new UMImage(Help.this,R.drawable.ic_launcher));
		
		if(Preferences.getInstance(getApplicationContext()).getUserid().equals("")){
		}
		String contentUrl = HttpUtil.Post+"download/LetIsGoOA/download.aspx?agentid="+Preferences.getInstance(getApplicationContext()).getUserid();
		L.d(contentUrl);
		mController.getConfig().supportWXPlatform(Help.this, "YOUR_WX_APP_ID_HELP", contentUrl)
				.setWXTitle("震惊全球的-悦购移动电商YUEGO！请下载APP");
		
		mController.getConfig().supportWXCirclePlatform(Help.this, "YOUR_WX_APP_ID_HELP", contentUrl)
				.setCircleTitle("震惊全球的-悦购移动电商YUEGO！请下载APP");
		mController.openShare(Help.this, false);
	}


}
