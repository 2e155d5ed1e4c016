/*
 * Shows a QR code screen. It takes its title, caption and image source from the "title", "content"
 * and "code" extras, and the image is loaded through Universal Image Loader.
 */
package com.bribetia.letisgoagent.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetia.letisgoagent.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TuiGuangCode extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tuiguang_code);
		TextView tuiguang_title=(TextView)findViewById(R.id.tuiguang_title);
		tuiguang_title.setText(getIntent().getExtras().getString("title"));
		TextView content=(TextView)findViewById(R.id.content);
		content.setText(getIntent().getExtras().getString("content"));
		ImageView logo=(ImageView)findViewById(R.id.logo);
		try{
			// The "code" extra is the image URI. Any exception from the loader, such as one thrown
			// when it has not been configured, is printed so the screen still opens without the
			// image.
			ImageLoader.getInstance().displayImage(getIntent().getExtras().getString("code"), logo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The View parameter matches the signature a layout onClick handler needs; closing the screen
	 * returns to the caller.
	 */
	public void back(View view){
		finish();
	}
}
