/*
 * Shows the agent agreement page in a WebView, with a back button that finishes only this
 * activity.
 */
package com.bribetia.letisgoagent.regist;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bribetia.letisgoagent.R;

/**
 * 代理商须知
 */
public class RegistRule extends Activity{


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registrule);
        
        //返回按钮
        findViewById(R.id.regist_rule_back)
        	.setOnClickListener(new View.OnClickListener() {
					
			public void onClick(View v) {
				RegistRule.this.finish();
			}
		});
        
        WebView wv=(WebView) findViewById(R.id.regist_webview);
        wv.loadUrl(com.comm.util.http.ServerSetting.at("http://a.agentapp.example/wap/agentagreement.aspx"));
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        wv.setWebViewClient(new WebViewClient());
        wv.getSettings().setSupportZoom(true);
        // With wide viewport on, the page lays out at the width it declares rather than the screen
        // width.
        wv.getSettings().setUseWideViewPort(true);
       
    }



}
