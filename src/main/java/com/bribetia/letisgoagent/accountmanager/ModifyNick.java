/*
 * Shows the nickname layout; the only wired action is the back control, which closes the screen
 * without saving anything.
 */
package com.bribetia.letisgoagent.accountmanager;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.bribetia.letisgoagent.R;

public class ModifyNick extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modifynick);
		
		findViewById(R.id.modify_nick_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
