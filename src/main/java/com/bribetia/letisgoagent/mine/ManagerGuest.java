/*
 * Agent statistics screen with two tabs over one ListView. Tab 1 (GetRegionUser, ManagerAdapter)
 * lists daily registrations and active users. Tab 2 (RegionBonus, ManagerAdapterSecond) lists
 * daily turnover, profit and bonus. Tab clicks set type, restyle the header row and reload that
 * tab, and a pull-down reloads the tab that type names. Both loads write their summaries into tv4
 * and tv5, so whichever reply arrives last decides that text. Only the user tab shows the progress
 * dialog.
 */
package com.bribetia.letisgoagent.mine;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.comm.util.http.HttpUtils;
import com.comm.util.http.ICallBackHttp;
import com.comm.util.tools.Logs;
import com.common.util.CustomDialog;
import com.common.util.Preferences;
import com.common.util.PullToRefreshView;
import com.bribetia.letisgoagent.R;
import com.bribetia.letisgoagent.adapter.ManagerAdapter;
import com.bribetia.letisgoagent.adapter.ManagerAdapterSecond;
import com.bribetia.letisgoagent.model.Guest2Model;
import com.bribetia.letisgoagent.model.RegionUserModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ManagerGuest extends Activity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{
	private TextView text1,text2;
	private TextView textview1,textview2,textview3,textview4;
	private LinearLayout title;
	private ListView listview;
	private CustomDialog mCustomDialog;
	/**
	 * Rows for the user tab, rebuilt from scratch on each GetRegionUser reply.
	 */
	private ArrayList<RegionUserModel> list;
	/**
	 * Rows for the bonus tab. RegionBonus only appends, so each caller clears or replaces this
	 * list first to avoid showing the same day twice.
	 */
	private ArrayList<Guest2Model> list2 = new  ArrayList<Guest2Model>();
	PullToRefreshView mPullToRefreshView;
	/**
	 * tv1 and tv2 are set only by the user tab; tv4 and tv5 are set by both tabs.
	 */
	TextView tv1,tv2,tv4,tv5;
	/** The tab showing: 1 users, 2 bonus. A pull down reloads that tab. */
	int type = 1;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.managerguest);

		
		findViewById(R.id.manager_back).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv4 = (TextView) findViewById(R.id.tv4);
		tv5 = (TextView) findViewById(R.id.tv5);
		

		title  = (LinearLayout) findViewById(R.id.manager_title);
		text1 = (TextView) findViewById(R.id.manager1);
		text2 = (TextView) findViewById(R.id.manager2);
		textview1 = (TextView) findViewById(R.id.manager_text1);
		textview2 = (TextView) findViewById(R.id.manager_text2);
		textview3 = (TextView) findViewById(R.id.manager_text3);
		textview4 = (TextView) findViewById(R.id.manager_text4);
		// The fourth header column is used only by the bonus tab, so it starts hidden.
		textview4.setVisibility(View.GONE);
		listview = (ListView) findViewById(R.id.manager_listview);
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        // With the footer hidden, onFooterRefresh does nothing but end the refresh.
        mPullToRefreshView.setfooterhidden();

		
		// The first load shows the user tab, matching the initial type of 1.
		GetRegionUser();
		
		text1.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {	
				type = 1;
				title.setBackgroundResource(R.drawable.dd1);
				text1.setTextColor(getResources().getColor(R.color.red));
				text2.setTextColor(getResources().getColor(R.color.black));
				textview1.setText("注册人数");
				textview2.setText("消费人数");
				textview3.setText("时间");
				textview4.setVisibility(View.GONE);
				
				GetRegionUser();
			}
		});
		text2.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				type = 2;
				title.setBackgroundResource(R.drawable.dd2);
				text2.setTextColor(getResources().getColor(R.color.red));
				text1.setTextColor(getResources().getColor(R.color.black));
				textview1.setText("营业额");
				textview2.setText("剩余利润");
				textview3.setText("区域收益");
				textview4.setVisibility(View.VISIBLE);
				textview4.setText("时间");
				// Cleared before reloading because RegionBonus appends to list2.
				list2.clear();
				RegionBonus();
			}
		});
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// A delay of 0 still runs the completion later, from the view's message queue.
		mPullToRefreshView.postDelayed(new Runnable() {
			
			@Override
			public void run() {		
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 0);
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The reload starts 1000 ms after the pull.
		mPullToRefreshView.postDelayed(new Runnable() {	
			@Override
			public void run() {
				// 设置更新时间
				mPullToRefreshView.onHeaderRefreshComplete("最近更新:"
								+ new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
				
				// A pull-down reloads the data of the tab showing.
				if (type == 2) {
					// a new list: the shown adapter keeps the old rows until the reply
					list2 = new ArrayList<Guest2Model>();
					RegionBonus();
				} else {
					GetRegionUser();
				}
				
				// Called again right after the load is started, so the header stops before the
				// reply arrives.
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}
	
	void GetRegionUser() {
		// Every exit of the callback dismisses this dialog: failed status, success and exception.
		this.showProgressDialog();
		String method = "GetRegionUser";
		StringBuffer paramBuf = new StringBuffer();
		paramBuf.append("&").append("AgentID=" + Preferences.getInstance(getApplicationContext()).getUserid());
		String param = paramBuf.toString();
		HttpUtils.accessInterface(method, param, getApplicationContext(), new ICallBackHttp() {

			@Override
			public void run(Object obj) {

				try {
					JSONObject jsonObject = new JSONObject(obj.toString());
					String status = jsonObject.getString("status");
					if (!"0".equals(status)) {
						Log.d("", "获取数据失败！" + "status = " + status);
						Toast.makeText(getApplicationContext(), "网络出错", Toast.LENGTH_SHORT).show();
						
						dismissProgressDialog();
						return;
					}
					
					
					dismissProgressDialog();
					// A fresh list per reply, so repeated loads never duplicate rows.
					list = new ArrayList<RegionUserModel>();
					// The summary counts come from top-level keys, not from the result array.
					tv1.setText("本月用户:"+jsonObject.getString("ThisReg")+"人");
					tv2.setText("本月消费:"+jsonObject.getString("ActiveCount")+"人");
					tv4.setText("累计用户:"+jsonObject.getString("TotalReg")+"人");
					tv5.setText("累计消费:"+jsonObject.getString("Unti_ActiveCount")+"人");
					
					JSONArray jsonArray = jsonObject.getJSONArray("result");
					
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						list.add(new RegionUserModel(jsonObject2.getString("DayReg"), jsonObject2.getString("DayActive"), jsonObject2.getString("Date")));
					}
					// A new adapter each time also replaces the bonus adapter when switching back
					// to this tab.
					ManagerAdapter adapter = new ManagerAdapter(getApplicationContext(), list, listview);
					listview.setAdapter(adapter);
					
				} catch (Exception e) {
					Logs.p(e);
					Toast.makeText(getApplicationContext(), "网络出错", Toast.LENGTH_SHORT).show();
					dismissProgressDialog();
				}
			}
		});
	}
	
	void RegionBonus() {
		// Unlike GetRegionUser, this load shows no progress dialog.
		String method = "RegionBonus";
		StringBuffer paramBuf = new StringBuffer();
		paramBuf.append("&").append("AgentID=" + Preferences.getInstance(getApplicationContext()).getUserid());
		String param = paramBuf.toString();
		HttpUtils.accessInterface(method, param, getApplicationContext(), new ICallBackHttp() {

			@Override
			public void run(Object obj) {

				try {
					JSONObject jsonObject = new JSONObject(obj.toString());
					String status = jsonObject.getString("status");
					if (!"0".equals(status)) {
						Log.d("", "获取数据失败！" + "status = " + status);
						Toast.makeText(getApplicationContext(), "网络出错", Toast.LENGTH_SHORT).show();
						return;
					}
					
					tv4.setText("本月收益:"+jsonObject.getString("ThisMonthBonus"));
					tv5.setText("累计收益:"+jsonObject.getString("TotalBonus"));
					
					JSONArray jsonArray = jsonObject.getJSONArray("result");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						// Example: two loads without clearing list2 would show each day's row
						// twice.
						list2.add(new Guest2Model(jsonObject2.getString("volume"), jsonObject2.getString("PV"), jsonObject2.getString("Bonus"), jsonObject2.getString("Date")));
					}
					ManagerAdapterSecond adapter = new ManagerAdapterSecond(getApplicationContext(), list2, listview);
					listview.setAdapter(adapter);
					
				} catch (Exception e) {
					Logs.p(e);
					Toast.makeText(getApplicationContext(), "网络出错", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * One dialog is reused; showProgressDialog creates it on the first call.
	 */
	public void dismissProgressDialog() {
		if(mCustomDialog!=null)
			mCustomDialog.onStop();
	}

	public void showProgressDialog() {
		if(mCustomDialog==null)
	    	mCustomDialog = new CustomDialog(this);
		mCustomDialog.onStart();
	}
}
