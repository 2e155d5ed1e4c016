/*
 * Edits one text value, either a title or a content string passed in by the caller, and returns
 * the edited text as the activity result.
 */
package com.bribetia.letisgoagent.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetia.letisgoagent.R;

public class EditActivity extends Activity{
	TextView new_title;
	String from = "";
	EditText ed;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit);
		new_title = (TextView)findViewById(R.id.new_title);
		// Callers must supply a "from" extra, since equals is called on it directly; only
		// "content" selects content mode, and any other value edits the "title" extra.
		from = this.getIntent().getExtras().getString("from");
		ed = (EditText)findViewById(R.id.ed);
		
		if(from.equals("content")){
			new_title.setText("内容编辑");
			ed.setText(this.getIntent().getExtras().getString("content"));
		}else{
			new_title.setText("标题编辑");
			ed.setText(this.getIntent().getExtras().getString("title"));
		}
		findViewById(R.id.rebate_rule)
		.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only a fully empty field is rejected, so whitespace counts as text; the result
				// always uses code 2 and key "content", even when a title was edited.
				if(EditActivity.this.ed.getText().toString().equals("")){
					Toast.makeText(getApplicationContext(), "请输入内容", Toast.LENGTH_SHORT).show();
				}else{
					Intent it = new Intent();
					it.putExtra("content", EditActivity.this.ed.getText().toString());
					setResult(2,it);
					EditActivity.this.finish();
				}
			}
		});
		
		findViewById(R.id.newtui_back)
		.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closes without setResult, so the caller receives the default canceled result.
				EditActivity.this.finish();
			}
		});	
	}

}
