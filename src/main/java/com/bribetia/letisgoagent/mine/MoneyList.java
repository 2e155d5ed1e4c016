/*
 * Paged list of the agent's withdrawal requests. GetMyCashList fetches the page held in page: page
 * 1 replaces list, and later pages append to it. A pull-down resets page to 1, while a pull-up
 * advances page only when the last reply's hasNext was "1". On a failed load page steps back, so
 * the next pull asks for the same page again. After each successful reply the handler binds a new
 * adapter to the list.
 */
package com.bribetia.letisgoagent.mine;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.comm.util.http.HttpUtils;
import com.comm.util.http.ICallBackHttp;
import com.comm.util.tools.Logs;
import com.common.util.Preferences;
import com.common.util.PullToRefreshView;
import com.bribetia.letisgoagent.R;
import com.bribetia.letisgoagent.adapter.MoneyListAdapter;
import com.bribetia.letisgoagent.model.AmountModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MoneyList extends Activity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{
	private ListView listview;
	PullToRefreshView mPullToRefreshView;
	ArrayList<AmountModel> list = new ArrayList<AmountModel>();
	/**
	 * Empty until the first reply, so a pull-up before then requests nothing.
	 */
	private String hasNext = "";
	MoneyListAdapter adapter;
	/**
	 * 1-based page number, sent with every request.
	 */
	int page = 1;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.moneylist);
		
		findViewById(R.id.money_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();				
			}
		});
		
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
		listview = (ListView) findViewById(R.id.moneylist_listview);
		
		GetMyCashList();
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example: after page 3 returns hasNext "0", page stays 3 and no request is made.
				if(hasNext.equals("1"))
				{
					page++;
					GetMyCashList();
				}
				// Ends the footer at once, without waiting for the reply.
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 设置更新时间
				mPullToRefreshView.onHeaderRefreshComplete("最近更新:"
								+ new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
				page = 1;
				GetMyCashList();
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				// Both branches do the same thing: they set a new adapter over the shared list.
				if(adapter==null)
				{
					adapter = new MoneyListAdapter(getApplicationContext(), list, listview);
					listview.setAdapter(adapter);
				}
				else
				{
					adapter = new MoneyListAdapter(getApplicationContext(), list, listview);
					listview.setAdapter(adapter);
				}
			}
		}
	};
	
	void GetMyCashList() {
		String method = "GetMyCashList";
		StringBuffer paramBuf = new StringBuffer();
		paramBuf.append("&").append("AgentID=" + Preferences.getInstance(getApplicationContext()).getUserid());
		paramBuf.append("&").append("page="+page);
		String param = paramBuf.toString();
		HttpUtils.accessInterface(method, param, getApplicationContext(), new ICallBackHttp() {

			@Override
			public void run(Object obj) {

				try {
					JSONObject jsonObject = new JSONObject(obj.toString());
					String status = jsonObject.getString("status");
					if (!"0".equals(status)) {
						Log.d("", "获取数据失败！" + "status = " + status);
						Toast.makeText(getApplicationContext(), "系统繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
						// The failed page is asked for again by the next pull.
						if(page > 1)
						{
							page--;
						}
						return;
					}
					
					// Page 1 means a fresh start, so rows from earlier pages are dropped.
					if(page == 1)
					{
						list.clear();
					}
					
					
					JSONArray jsonArray = jsonObject.getJSONArray("result");
					
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						list.add(new AmountModel(jsonObject2.getString("CashID"), jsonObject2.getString("Amount"), jsonObject2.getString("CreateTime"), jsonObject2.getString("IsCheck")));
					}
					// Read from the top-level reply; it gates the next pull-up.
					hasNext = jsonObject.getString("hasNext");
					
					if(adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
					
					// Message 0 makes the handler rebind the adapter.
					handler.sendEmptyMessage(0);
					
				} catch (Exception e) {
					Logs.p(e);
					Toast.makeText(getApplicationContext(), "系统繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
					// The same step-back applies when parsing fails, and it keeps page at 1 or
					// above.
					if(page > 1)
					{
						page--;
					}
				}
			}
		});
	}
}
