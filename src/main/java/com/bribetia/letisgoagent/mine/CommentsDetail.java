/*
 * Shows one notice passed in by the list screen, filling the title, time and text views from the
 * launching intent's extras, while the back control closes the screen.
 */
package com.bribetia.letisgoagent.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetia.letisgoagent.R;

public class CommentsDetail extends Activity implements View.OnClickListener {
	private LinearLayout back;
	private TextView tv_title;
	private TextView tv_content;
	private TextView tv_create_time;
	TextView textView3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comments_detail);
		initView();
	}
	/**
	 * Each view reads the launching intent's extras, so the activity has to be started with a
	 * Bundle that holds title, content and create_time strings.
	 */
	private void initView() {
		back=(LinearLayout)findViewById(R.id.about_back);
		back.setOnClickListener(this);
		
		tv_title =(TextView)findViewById(R.id.tv_title);
		tv_title.setText(getIntent().getExtras().getString("title"));
		
		tv_content =(TextView)findViewById(R.id.tv_content);
		tv_content.setText(getIntent().getExtras().getString("title"));
		
		tv_create_time = (TextView)findViewById(R.id.tv_create_time);
		tv_create_time.setText(getIntent().getExtras().getString("create_time"));
		
		textView3 = (TextView)findViewById(R.id.textView3);
		textView3.setText(getIntent().getExtras().getString("content"));
	}

	@Override
	public void onClick(View view) {
		// Only the back control is registered with this listener, and any other id falls through
		// with no action.
		switch (view.getId()) {
		case R.id.about_back:
			finish();
			break;
		
		default:
			break;
		}
	}
}
