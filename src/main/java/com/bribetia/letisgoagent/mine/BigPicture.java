/*
 * Shows one image full screen under a caption: the title comes from the "str" extra and the image
 * from the "logo" extra, loaded through the shared ImageLoader instance; back closes the screen.
 */
package com.bribetia.letisgoagent.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetia.letisgoagent.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BigPicture extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.big_pic);
		TextView title = (TextView)findViewById(R.id.title);
		title.setText(getIntent().getExtras().getString("str"));
		ImageView logo = (ImageView)findViewById(R.id.logo);
		// 显示图片
		try {
			 // Errors while loading, such as an uninitialised ImageLoader, are only printed,
			 // leaving the caption on screen.
			 ImageLoader.getInstance().displayImage(getIntent().getExtras().getString("logo"), logo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes a View so it can serve as a click handler.
	 */
	public void back(View view){
		finish();
	}

}
