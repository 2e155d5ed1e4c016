/*
 * Displays a server-hosted page in a WebView, with a back button that closes the activity.
 */
package com.bribetia.letisgoagent.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bribetia.letisgoagent.R;

public class FenRun extends Activity {
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        this.setContentView(R.layout.fenrun);
			this.findViewById(R.id.returnbutton).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
	    	WebView webview = (WebView) findViewById(R.id.fenrun_webview);
	        // The address is the one ServerSetting.at returns for the fixed page URL.
	        webview.loadUrl(com.comm.util.http.ServerSetting.at("http://a.agentapp.example/wap/fenrui.aspx"));
	        // 如果不设置WebViewClient，请求会跳转系统浏览器
	        webview.setWebViewClient(new WebViewClient());
	    }
}
