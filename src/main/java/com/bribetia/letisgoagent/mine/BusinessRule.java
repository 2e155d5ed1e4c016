/*
 * Shows business rules in a WebView with two tabs; on opening it loads the first rule page. Each
 * tab click swaps the header background, marks the chosen tab red and the other black, and loads
 * that tab's page into the same WebView. One button closes the screen and another opens FenRun.
 */
package com.bribetia.letisgoagent.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetia.letisgoagent.R;

public class BusinessRule extends Activity{
	private LinearLayout title;
	private TextView text1,text2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.businessrule);
		findViewById(R.id.rule_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		findViewById(R.id.fenrun_rule).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),
						FenRun.class);
				startActivity(intent);
			}
		});
		title = (LinearLayout) findViewById(R.id.business_title);
		text1 = (TextView) findViewById(R.id.ruke_has);
		text2 = (TextView) findViewById(R.id.ruke_not);
		
		text1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {		
				title.setBackgroundResource(R.drawable.dd1);
				text1.setTextColor(BusinessRule.this.getResources().getColor(R.color.red));
				text2.setTextColor(BusinessRule.this.getResources().getColor(R.color.black));
				WebView webview=(WebView)BusinessRule.this.findViewById(R.id.rule_webview);
				// The address passes through ServerSetting.at before loading; a plain
				// WebViewClient keeps link navigation inside this view instead of handing it to a
				// browser.
				webview.loadUrl(com.comm.util.http.ServerSetting.at("http://rules.example/wap/bylg.aspx"));
				webview.setWebViewClient(new WebViewClient());
			}
		});
		text2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				title.setBackgroundResource(R.drawable.dd2);
				text2.setTextColor(BusinessRule.this.getResources().getColor(R.color.red));
				text1.setTextColor(BusinessRule.this.getResources().getColor(R.color.black));
				WebView webview=(WebView)BusinessRule.this.findViewById(R.id.rule_webview);
				webview.loadUrl(com.comm.util.http.ServerSetting.at("http://rules.example/wap/xiaofen.aspx"));
				webview.setWebViewClient(new WebViewClient());
			}
		});
		// Loads the same page as the first tab on opening, while the tab colours and header stay
		// as the layout defines them.
		WebView webview=(WebView)this.findViewById(R.id.rule_webview);
		webview.loadUrl(com.comm.util.http.ServerSetting.at("http://rules.example/wap/bylg.aspx"));
		webview.setWebViewClient(new WebViewClient());
	}
}
