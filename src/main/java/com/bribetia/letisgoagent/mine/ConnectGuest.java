/*
 * Shows an agent's downstream users and bonus records in two tabs, each a paged list inside its
 * own pull-to-refresh view. The int type selects the active tab (1 users, 2 bonus) and decides
 * which loader the tab clicks and refresh callbacks call: GetMyUser for users, UserBonus for
 * bonus. Both loaders share page, parse a JSON response whose status must be "0", append rows to
 * list or list2, fill the four summary TextViews and then message handler, which rebinds both
 * ListViews to fresh adapters. Tapping a user row passes its UserName to Tools.call; tapping a
 * bonus row opens OneDayBonus with that row's date.
 */
package com.bribetia.letisgoagent.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import com.bribetia.letisgoagent.Tools;
import com.bribetia.letisgoagent.adapter.GeustAdapter;
import com.bribetia.letisgoagent.adapter.GeustAdapterSecond;
import com.bribetia.letisgoagent.model.Guest2Model;
import com.bribetia.letisgoagent.model.GuestModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ConnectGuest extends Activity implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener {
	private TextView text1,text2,textview1,textview2,textview3,textview4,bottom1,bottom2;
	private ListView listview,listview2;
	/**
	 * mPullToRefreshView wraps the users tab and main_pull_refresh_view2 the bonus tab; only one
	 * is visible at a time, and this activity listens to both.
	 */
	PullToRefreshView mPullToRefreshView,main_pull_refresh_view2;
	/**
	 * Summary labels written by both loaders, so tv4 and tv5 switch between user totals and bonus
	 * totals as the tab changes.
	 */
	TextView tv1,tv2,tv4,tv5;
	/**
	 * Rows of the users tab, shared with adapter1; cleared when a page-1 response arrives and
	 * appended to for later pages.
	 */
	private ArrayList<GuestModel> list = new ArrayList<GuestModel>();
	/**
	 * Rows of the bonus tab, shared with adapter2 and kept by the same page-1-clears,
	 * later-pages-append rule.
	 */
	private ArrayList<Guest2Model> list2 = new ArrayList<Guest2Model>();
	/**
	 * Copy of the last successful GetMyUser response's hasNext; only "1" lets a footer pull in the
	 * users tab load another page, so while it is still empty a footer pull just ends the
	 * animation.
	 */
	private String hasNext = "";
	/**
	 * This page counter is shared by both tabs; switching tabs resets it.
	 */
	int page = 1;	
	private CustomDialog mCustomDialog;
	private LinearLayout title;
	/**
	 * Active tab, 1 for users and 2 for bonus; both refresh callbacks read it to pick the view and
	 * loader to use.
	 */
	int type = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connectguest);
		type = 1;

		findViewById(R.id.rebate_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		tv1 = (TextView)findViewById(R.id.tv1);
		tv2 = (TextView)findViewById(R.id.tv2);
		tv4 = (TextView)findViewById(R.id.tv4);
		tv5 = (TextView)findViewById(R.id.tv5);
		title = (LinearLayout)findViewById(R.id.guest_title);
		text1 = (TextView)findViewById(R.id.guest1);
		text2 = (TextView)findViewById(R.id.guest2);
		textview1 = (TextView)findViewById(R.id.guest_text1);
		textview2 = (TextView)findViewById(R.id.guest_text2);
		textview3 = (TextView)findViewById(R.id.guest_text3);
		textview4 = (TextView)findViewById(R.id.guest_text4);
		listview = (ListView)findViewById(R.id.guest_listview);
		listview2 = (ListView)findViewById(R.id.guest_listview2);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		
		main_pull_refresh_view2 = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view2);
		main_pull_refresh_view2.setOnHeaderRefreshListener(this);
		main_pull_refresh_view2.setOnFooterRefreshListener(this);
		// Only the users tab's refresh view is shown at start, matching type 1 and the first
		// GetMyUser call below with page 1.
		main_pull_refresh_view2.setVisibility(View.GONE);
		mPullToRefreshView.setVisibility(View.VISIBLE);
		GetMyUser();
		text1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Restores the users column headings and views, then reloads; list is emptied so
				// the reload does not append to rows from an earlier visit.
				type = 1;
				title.setBackgroundResource(R.drawable.dd1);
				text1.setTextColor(getResources().getColor(R.color.red));
				text2.setTextColor(getResources().getColor(R.color.black));
				textview1.setText("姓名");
				textview2.setText("手机");
				textview3.setText("区域");
				textview4.setText("注册时间");
				listview.setVisibility(View.VISIBLE);
				listview2.setVisibility(View.GONE);
				main_pull_refresh_view2.setVisibility(View.GONE);
				mPullToRefreshView.setVisibility(View.VISIBLE);
				list.clear();	
				page = 1;
				GetMyUser();
			}
		});
		text2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Bonus-tab counterpart of the users click: new headings, swapped views, list2
				// emptied and reloaded through UserBonus.
				type = 2;
				title.setBackgroundResource(R.drawable.dd2);
				text2.setTextColor(getResources().getColor(R.color.red));
				text1.setTextColor(getResources().getColor(R.color.black));
				textview1.setText("营业额");
				textview2.setText("剩余利润");
				textview3.setText("我的收益");
				textview4.setText("时间");
				listview.setVisibility(View.GONE);
				listview2.setVisibility(View.VISIBLE);
				main_pull_refresh_view2.setVisibility(View.VISIBLE);
				mPullToRefreshView.setVisibility(View.GONE);
				list2.clear();
				page = 1;
				UserBonus();
				
			}
		});
		this.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens SearchActivity and tells it the search is for "GetMyUser" through the
				// "from" extra.
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), SearchActivity.class);
				Bundle b = new Bundle();
				b.putString("from", "GetMyUser");
				intent.putExtras(b);
				startActivity(intent);
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Passes the tapped user's UserName and this activity to Tools.call.
				Tools.call(list.get(position).getUserName(), ConnectGuest.this);				
			}
		});
		listview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Opens OneDayBonus for the tapped bonus row, passing its date string under
				// "date".
				Intent intent = new Intent(getApplicationContext(),OneDayBonus.class);
				Bundle bundle = new Bundle();
				bundle.putString("date", list2.get(position).getDate());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}
	
	
	/**
	 * Loads the next page of the visible tab after a one-second delay on that tab's view. In the
	 * users tab page advances only when hasNext is "1": on page 2 with "1" it requests page 3 and
	 * rows are appended; otherwise only the footer animation stops. The bonus tab has no such
	 * check and always requests page+1. The footer is marked complete as soon as the request is
	 * sent, not when its response arrives.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if(type == 1){
			mPullToRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(hasNext.equals("1")){
						page++;
						GetMyUser();
					}
					mPullToRefreshView.onFooterRefreshComplete();
				}
			}, 1000);
		}else{
			main_pull_refresh_view2.postDelayed(new Runnable() {
				@Override
				public void run() {
					page++;
					UserBonus();
					main_pull_refresh_view2.onFooterRefreshComplete();
				}
			}, 1000);
		}
	}



	/**
	 * After one second, stamps the header with the current time as MM-dd HH:mm, sets page to 1 and
	 * reloads the visible tab; the loader clears the list when that page-1 response arrives, so a
	 * pull-down replaces rows instead of appending.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if(type == 1){
			mPullToRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mPullToRefreshView.onHeaderRefreshComplete("最近更新:"+new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
					page = 1;
					GetMyUser();
					mPullToRefreshView.onHeaderRefreshComplete();
				}
			}, 1000);
		}else{
			main_pull_refresh_view2.postDelayed(new Runnable() {
				@Override
				public void run() {
					main_pull_refresh_view2.onHeaderRefreshComplete("最近更新:"+new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
					page = 1;
					UserBonus();
					main_pull_refresh_view2.onHeaderRefreshComplete();
				}
			}, 1000);
		}
	}

	GeustAdapter adapter1;
	GeustAdapterSecond adapter2;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread, so adapter binding runs there; only message 0 is handled, and both loaders send it
	 * after every successful response.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				// Both branches install fresh adapters over the current list and list2.
				if(adapter1 == null | adapter2 == null){
					adapter1 = new GeustAdapter(getApplicationContext(),list,listview);
					listview.setAdapter(adapter1);
					adapter2 = new GeustAdapterSecond(getApplicationContext(),list2,listview2);
					listview2.setAdapter(adapter2);
				}else{
					adapter1 = new GeustAdapter(getApplicationContext(),list,listview);
					listview.setAdapter(adapter1);
					adapter2 = new GeustAdapterSecond(getApplicationContext(),list2,listview2);
					listview2.setAdapter(adapter2);
				}
			}
		}
	};
		

	
	
	/**
	 * 下级用户资料
	 */
	void GetMyUser(){
		// Only this loader shows the progress dialog; UserBonus runs without one.
		showProgressDialog();
		String method = "GetMyUser";
		StringBuffer paramBuf = new StringBuffer();
		// Query string of AgentID from stored preferences, the current page and an always-empty
		// username filter; on page 2 it ends with "&page=2&username=".
		paramBuf.append("&").append("AgentID=" + Preferences.getInstance(getApplicationContext()).getUserid());
		paramBuf.append("&").append("page=" + page);
		paramBuf.append("&").append("username=");
		String param = paramBuf.toString();
		HttpUtils.accessInterface(method, param, getApplicationContext(), new ICallBackHttp() {
			@Override
			public void run(Object obj) {
				try {
					JSONObject jsonObject = new JSONObject(obj.toString());
					String status = jsonObject.getString("status");
					if ("0".equals(status)) {
						// Only a page-1 response clears list, so refreshes and tab switches
						// replace rows while footer loads append them.
						if(page == 1){
							list.clear();
						}
						// Dismissed before parsing; the catch below dismisses it too, so a parse
						// failure still closes it.
						dismissProgressDialog();
						JSONObject jsonObject2 = jsonObject.getJSONObject("result");
						// Summary counts are read from the nested result object, whereas UserBonus
						// reads its counts from the top level.
						tv1.setText("本月用户:"+jsonObject2.getString("ThisReg")+"人");
						tv2.setText("本月消费:"+jsonObject2.getString("ActiveCount")+"人");
						tv4.setText("累计用户:"+jsonObject2.getString("TotalReg")+"人");
						tv5.setText("累计消费:"+jsonObject2.getString("Unti_ActiveCount")+"人");
						// getString throws JSONException for a missing key, so one incomplete
						// child ends the loop in the catch, keeping the rows already added to
						// list.
						JSONArray jsonArray = jsonObject2.getJSONArray("Child");
						for(int i=0;i<jsonArray.length();i++){
							JSONObject jsonObject3 = jsonArray.getJSONObject(i);
							list.add(new GuestModel(jsonObject3.getString("ChildUserID"), 
													jsonObject3.getString("NickName"), 
													jsonObject3.getString("UserName"),
													jsonObject3.getString("RegDate"), 
													jsonObject3.getString("ProvinceID"),
													jsonObject3.getString("CityID"), 
													jsonObject3.getString("RegionID"), 
													jsonObject3.getString("AgentRegion")));
						}
						// hasNext is read from the top-level object, not result, and only after
						// every row parsed, so an earlier failure keeps the previous value.
						hasNext = jsonObject.getString("hasNext");
						
						
						// adapter1 stays null until the first message 0 is handled, so the first
						// response relies on the handler alone to bind it.
						if (null != adapter1) {
							adapter1.notifyDataSetChanged();
						}
						handler.sendEmptyMessage(0);
					} else {
						// A non-"0" status leaves list, hasNext and the summary labels as they
						// were.
						Log.d("", "获取数据失败！status = " + status);
						Toast.makeText(getApplicationContext(), "网络出错", Toast.LENGTH_SHORT)
								.show();
						dismissProgressDialog();
					}

				} catch (Exception e) {
					Logs.p(e);
					Toast.makeText(getApplicationContext(), "网络出错", Toast.LENGTH_SHORT)
							.show();
					dismissProgressDialog();
				}
			}
		});
	}
	
	/**
	 * 用户收益
	 */
	
	void UserBonus(){
		// Unlike GetMyUser, this never shows or dismisses the progress dialog and sends no
		// username parameter.
		String method = "UserBonus";
		StringBuffer paramBuf = new StringBuffer();
		paramBuf.append("&").append("AgentID=" + Preferences.getInstance(getApplicationContext()).getUserid());
		paramBuf.append("&").append("page=" + page);
		String param = paramBuf.toString();
		HttpUtils.accessInterface(method, param, getApplicationContext(), new ICallBackHttp() {
			@Override
			public void run(Object obj) {
				try {
					JSONObject jsonObject = new JSONObject(obj.toString());
					String status = jsonObject.getString("status");
					if ("0".equals(status)) {
						if(page == 1){
							list2.clear();
						}
						// tv4 and tv5 are relabelled to monthly and total bonus here; they show
						// user totals again only after GetMyUser next succeeds.
						tv1.setText("本月用户:"+jsonObject.getString("ThisReg")+"人");
						tv2.setText("本月消费:"+jsonObject.getString("ActiveCount")+"人");
						tv4.setText("本月收益:"+jsonObject.getString("ThisMonthBonus"));
						tv5.setText("累计收益:"+jsonObject.getString("TotalBonus"));
						// Rows come from the top-level result array, each giving volume, PV, Bonus
						// and Date to Guest2Model in that order.
						JSONArray jsonArray = jsonObject.getJSONArray("result");
						for(int i=0;i<jsonArray.length();i++){
							JSONObject jsonObject3 = jsonArray.getJSONObject(i);
							list2.add(new Guest2Model(jsonObject3.getString("volume"), 
													jsonObject3.getString("PV"), 
													jsonObject3.getString("Bonus"),
													jsonObject3.getString("Date")));
						}
						// adapter2 is null before the first handler message, which then binds it.
						if(adapter2 != null){
							adapter2.notifyDataSetChanged();
						}
						handler.sendEmptyMessage(0);
					} else {
						Log.d("", "获取数据失败！status = " + status);
						Toast.makeText(getApplicationContext(), "网络出错", Toast.LENGTH_SHORT)
								.show();
					}

				} catch (Exception e) {
					Logs.p(e);
					Toast.makeText(getApplicationContext(), "网络出错", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}
	
	/**
	 * Does nothing until showProgressDialog has created the dialog; the instance is kept for
	 * reuse.
	 */
	public void dismissProgressDialog() {
		if (mCustomDialog != null) {
			mCustomDialog.onStop();
		}
	}
	/**
	 * Creates the dialog on first use, then restarts that same instance on every later call.
	 */
	public void showProgressDialog() {
		if (mCustomDialog == null) {
			mCustomDialog = new CustomDialog(this);
		}
		mCustomDialog.onStart();
	}

}
