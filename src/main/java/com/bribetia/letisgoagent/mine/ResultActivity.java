/*
 * Shows the outcome of an operation passed in through intent extras: "result" fills the message
 * text and "status" picks the view state. Status "0" shows the success icon, hides the return
 * button and shows the fee and user name. Any other status shows the fail icon and hides the fee.
 * The close view and back() both just finish the activity.
 */
package com.bribetia.letisgoagent.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetia.letisgoagent.R;

public class ResultActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result);

		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		TextView tv_result = (TextView) this.findViewById(R.id.tv_result);
		// The launching intent must carry extras; without them getExtras() returns null and this
		// line throws.
		tv_result.setText(this.getIntent().getExtras().getString("result"));
		ImageView iv_result = (ImageView) this.findViewById(R.id.iv_result);
		RelativeLayout returnbutton = (RelativeLayout) findViewById(R.id.returnbutton);
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// 显示收费，用户名
		TextView tv_fee = (TextView) findViewById(R.id.tv_fee);
		TextView tv_username = (TextView) findViewById(R.id.tv_username);
		// The "status" extra must be present, since equals is called on it; a missing value throws
		// here.
		if (this.getIntent().getExtras().getString("status")
				.equals("0")) {
			iv_result.setImageResource(R.drawable.icon_success);
			returnbutton.setVisibility(View.GONE);
			tv_fee.setVisibility(View.VISIBLE);
			tv_fee.setText("收款: ￥"
					+ this.getIntent().getExtras().getString("fee"));
			tv_username.setText("用户: "
					+ this.getIntent().getExtras().getString("username"));

		} else {
			iv_result.setImageResource(R.drawable.icon_fail);
			tv_fee.setVisibility(View.GONE);
		}
	}

	public void back(View view) {
		finish();
	}
}
