/*
 * Shows the installed app version and opens the rules, about, help and feedback screens, and also
 * handles the update check and logout. The update check runs UpdateThread on a background thread.
 * That thread posts the server reply to UpdateHandler as a what=0 message, and the handler parses
 * it on the main thread. A reply of status "0" shows a toast; any other status hands off to
 * UpdateManager. Logout clears the stored user id, returns result code 2 to the caller and closes
 * the screen. versionName is read once in onCreate and reused by the update request.
 */
package com.bribetia.letisgoagent.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.common.util.CustomDialog2;
import com.common.util.HttpUtil;
import com.common.util.Preferences;
import com.bribetia.letisgoagent.R;
import com.bribetia.letisgoagent.UpdateManager;
import com.bribetia.letisgoagent.mine.BusinessRule;

import org.json.JSONObject;

public class More extends Activity
{
	/**
	 * Set in onCreate from the package info. If the lookup throws, it stays null, and that null is
	 * appended to both the label and the update request.
	 */
	private String versionName;
	UpdateHandler handler ;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo;
		try
		{
			// Flag 0 asks for no extra package details; only versionName is read.
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);

			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		TextView tv_version = (TextView) findViewById(R.id.tv_version);

		tv_version.setText("版本号 : " + versionName);
		// Created on the main thread in onCreate, so its messages are handled there. It must exist
		// before the update button starts a thread that posts to it.
		handler = new UpdateHandler();
		findViewById(R.id.more_back).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		findViewById(R.id.wdfl).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(
						getApplicationContext(), BusinessRule.class);

				startActivity(intent);
			}
		});
		findViewById(R.id.jcgx).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The network request runs off the main thread; its result comes back only through
				// handler.
				new Thread(new UpdateThread()).start();
			}
		});
		findViewById(R.id.gy).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(
						getApplicationContext(), About.class);

				startActivity(intent);
			}
		});
		findViewById(R.id.help).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(
						getApplicationContext(), Help.class);

				startActivity(intent);
			}
		});
		findViewById(R.id.yjfk).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(
						getApplicationContext(), FeedBack.class);

				startActivity(intent);
			}
		});
		Button logout = (Button) findViewById(R.id.logout_button);
		// An empty stored user id means nobody is logged in, so the logout button is hidden.
		if (Preferences.getInstance(getApplicationContext()).getUserid().equals(""))
		{
			logout.setVisibility(View.GONE);
		} else
		{
			logout.setVisibility(View.VISIBLE);
		}
		logout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CustomDialog2.Builder builder2 = new CustomDialog2.Builder(More.this);
				builder2.setTitle("退出登录");
				builder2.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// The user id is cleared first, so a later getUserid() returns "" and the
						// logout button stays hidden on the next visit. The caller then receives
						// result code 2 with an empty intent.
						Preferences.getInstance(getApplicationContext()).setUserid("");		
						Intent data = new Intent();
						More.this.setResult(2, data);
						More.this.finish();
						dialog.dismiss();
					}
				});
				builder2.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				builder2.create().show();

			}
		});
	}

	
	
	
	/**
	 * Called on the main thread from UpdateHandler. Status "0" means the app is current; any other
	 * value starts UpdateManager.checkUpdate. A reply that is null, unparsable or missing "status"
	 * throws. The exception is only printed, so the user sees nothing.
	 */
	private void updatejsonDecode(String jsonContent)
	{

		try
		{
			JSONObject  object  = new JSONObject(jsonContent);
			if(object.getString("status").equals("0"))
			{
				Toast.makeText(getApplicationContext(), "当前为最新版本！", Toast.LENGTH_SHORT).show();
			}
			else
			{
				UpdateManager manager = new UpdateManager(this);
				
				// 检查软件更新
				manager.checkUpdate();
				
			}
			
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}

	@SuppressLint("HandlerLeak")
	class UpdateHandler extends Handler
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			// UpdateThread sends only what 0, carrying the raw reply string.
			if (msg.what == 0)
			{
				String jsonString = (String) msg.obj;
				updatejsonDecode(jsonString);
			}
		}
	};

	class UpdateThread implements Runnable
	{

		@Override
		public void run()
		{
			try
			{
				// The current versionName is appended at the end of the query.
				String path = com.comm.util.http.ServerSetting.at("http://api.example/API/AgentInterface.aspx?op=CheckVersionForAndroid&appversion=") + versionName;
				System.out.println(path);
				String jsonString = HttpUtil.getRequest(path);
				// If the request throws, the exception is only printed. No message is sent, so no
				// toast appears.
				handler.sendMessage(handler.obtainMessage(0, jsonString));
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
