/*
 * Shows the signed-in agent's partners and agents on the first tab and their earnings on the
 * second, each with its own pull-to-refresh list. The type field chooses the tab, and page is a
 * single counter shared by both tabs. Every load sends the user id and page to a server method.
 * The JSON callback fills list or list2 and the four summary TextViews, then posts message 0 to
 * the handler. The handler rebinds both ListViews to fresh adapters over those lists.
 */
package com.bribetia.letisgoagent.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.common.util.PullToRefreshView.OnFooterRefreshListener;
import com.common.util.PullToRefreshView.OnHeaderRefreshListener;
import com.bribetia.letisgoagent.R;
import com.bribetia.letisgoagent.Tools;
import com.bribetia.letisgoagent.adapter.AgentAdapter;
import com.bribetia.letisgoagent.adapter.AgentAdapterSecond;
import com.bribetia.letisgoagent.model.Agent2Model;
import com.bribetia.letisgoagent.model.AgentModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import java.text.SimpleDateFormat;
import java.util.Date;

//合作商 代理商
public class ConnectAgent extends Activity implements
OnHeaderRefreshListener,OnFooterRefreshListener{
	/**
	 * Both adapters are recreated by the handler after every successful load, so these references
	 * always point to the adapters currently bound.
	 */
	AgentAdapter adapter1; 
	AgentAdapterSecond adapter2;
	private TextView bottom1,bottom2;
    private TextView text1,text2;
	PullToRefreshView mPullToRefreshView;
	PullToRefreshView main_pull_refresh_view2;
    private ListView listview,listview2;
    private LinearLayout title;
    /**
     * list backs listview and list2 backs listview2. Row clicks index these lists directly, so
     * their order must match what the adapters display.
     */
    private ArrayList<AgentModel> list = new ArrayList<AgentModel>();
    private ArrayList<Agent2Model> list2 = new ArrayList<Agent2Model>();
    TextView  tv1,tv2,tv4,tv5;
    private TextView textview1,textview2,textview3,textview4;
    private CustomDialog mCustomDialog;
    /**
     * Holds the last "hasNext" value from GetMyAgent. It stays "" until the first successful
     * response, so footer paging on tab 1 does nothing before then.
     */
    private String hasNext = "";
    /**
     * One page counter is shared by both tabs. Each tab switch and each header refresh resets it
     * to 1.
     */
    int page = 1;
    /**
     * 1 selects the partner/agent tab. Any other value selects the earnings tab. Both refresh
     * callbacks branch on it.
     */
    int type = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.connectagent);
    	
    	findViewById(R.id.agent_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
    	
    	tv1  = (TextView)findViewById(R.id.tv1);
    	tv2  = (TextView)findViewById(R.id.tv2);
    	tv4  = (TextView)findViewById(R.id.tv4);
    	tv5  = (TextView)findViewById(R.id.tv5);
    	type = 1;
    	title     = (LinearLayout)findViewById(R.id.agent_title);
    	text1     = (TextView)findViewById(R.id.agent1);
    	text2     = (TextView)findViewById(R.id.agent2);
    	textview1 = (TextView)findViewById(R.id.agent_text1);
    	textview2 = (TextView)findViewById(R.id.agent_text2);
    	textview3 = (TextView)findViewById(R.id.agent_text3);
    	textview4 = (TextView)findViewById(R.id.agent_text4);
    	//第一个
    	mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		// Both refresh views report to this activity, which uses type rather than the view
		// argument to decide what to reload.
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
    	//第二个
    	main_pull_refresh_view2 = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view2);
		main_pull_refresh_view2.setOnHeaderRefreshListener(this);
		main_pull_refresh_view2.setOnFooterRefreshListener(this);
		
		// The screen opens on tab 1, which matches type = 1 and the GetMyAgent call below.
		mPullToRefreshView.setVisibility(View.VISIBLE);
		main_pull_refresh_view2.setVisibility(View.GONE);
    	listview = (ListView) findViewById(R.id.agent_listview);
    	listview2 = (ListView) findViewById(R.id.agent_listview2);
    	GetMyAgent();
    	
    	text1.setOnClickListener(new OnClickListener() {//合作商  代理商   切换
			@Override
			public void onClick(View arg0) {
				// Switching to tab 1 relabels the header columns, swaps which list and refresh
				// view are visible, and restarts at page 1 with an empty list before fetching.
				type = 1;
				title.setBackgroundResource(R.drawable.dd1);
				text1.setTextColor(getResources().getColor(R.color.red));
				text2.setTextColor(getResources().getColor(R.color.black));
				textview1.setText("名称");
				textview2.setText("手机");
				textview3.setText("区域");
				textview4.setText("注册时间");
				textview4.setVisibility(View.VISIBLE);
				listview.setVisibility(View.VISIBLE);
				listview2.setVisibility(View.GONE);
				mPullToRefreshView.setVisibility(View.VISIBLE);
				main_pull_refresh_view2.setVisibility(View.GONE);
				page = 1;
				list.clear();
				GetMyAgent();
			}
		});
    	
    	text2.setOnClickListener(new OnClickListener() {//合作商  代理商   切换
			@Override
			public void onClick(View arg0) {
				// The earnings tab hides the fourth header column and restarts at page 1 with an
				// empty list2.
				type = 2;
				title.setBackgroundResource(R.drawable.dd2);
				text2.setTextColor(getResources().getColor(R.color.red));
				text1.setTextColor(getResources().getColor(R.color.black));
				textview1.setText("合/代收益");
				textview2.setText("锁定收益");
				textview3.setText("时间");
				textview4.setVisibility(View.GONE);
				listview.setVisibility(View.GONE);
				listview2.setVisibility(View.VISIBLE);
				mPullToRefreshView.setVisibility(View.GONE);
				main_pull_refresh_view2.setVisibility(View.VISIBLE);
				page = 1;
				list2.clear();
				AgentBonus();
			}
		});
    	
    	
    	// Opens SearchActivity with "from" = "GetMyAgent" in its extras.
    	findViewById(R.id.search).setOnClickListener(new OnClickListener() {//搜索
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				intent.setClass(getApplicationContext(), SearchActivity.class);
				Bundle b = new Bundle();
				b.putString("from", "GetMyAgent");
				intent.putExtras(b);
				startActivity(intent);
			}
		});
    	
    	listview.setOnItemClickListener(new OnItemClickListener() {// 点击代理商拨打电话
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the clicked row position, used to dial that row's phone number from
				// list.
				Tools.call(list.get(arg2).getPhone(), ConnectAgent.this);
			}
		});
    	
    	listview2.setOnItemClickListener(new OnItemClickListener() {// 点击代理商 显示收益
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(getApplicationContext(),AgentBonusActivity.class);
				Bundle bundle = new Bundle();
				// Only the row's Date string is passed on to AgentBonusActivity.
				bundle.putString("date", list2.get(arg2).getDate());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
    	
    }
    
    Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 0 is sent only after a successful parse. Either branch creates new adapters
			// over both current lists and sets them, so both ListViews are rebound even though
			// only one tab's data changed.
			if (msg.what==0) {
				if (adapter1==null | adapter2!=null) {
					adapter1 = new AgentAdapter(getApplicationContext(), list,listview);
					listview.setAdapter(adapter1);
					adapter2 = new AgentAdapterSecond(getApplicationContext(), list2,listview2);
					listview2.setAdapter(adapter2);
				}else {
					adapter1 = new AgentAdapter(getApplicationContext(), list,listview);
					listview.setAdapter(adapter1);
					adapter2 = new AgentAdapterSecond(getApplicationContext(), list2,listview2);
					listview2.setAdapter(adapter2);
				}
			}
		}
	};

    @Override
	public void onFooterRefresh(PullToRefreshView view) {
    	if (type==1) {
    		// Waits 1000 ms before acting. The next page is requested only when the last response
    		// said hasNext = "1". For example, page 2 with hasNext "1" loads page 3. The footer
    		// spinner is completed either way.
    		mPullToRefreshView.postDelayed(new Runnable() {
        		@Override
        		public void run() {
        			if (hasNext.equals("1")) {
        				page++;
        				GetMyAgent();
					}
        			mPullToRefreshView.onFooterRefreshComplete();
        		}
        	}, 1000);
		}else {
			main_pull_refresh_view2.postDelayed(new Runnable() {
        		@Override
        		public void run() {
        			// On the earnings tab, the page always advances and reloads. The hasNext value
        			// is not consulted here.
        			page++;
        			AgentBonus();
        			main_pull_refresh_view2.onFooterRefreshComplete();
        		}
        	}, 1000);
		}
	}
    
	//下拉刷新
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if (type==1) {
			mPullToRefreshView.postDelayed(new Runnable() {
        		@Override
        		public void run() {
        			// The header shows the refresh time as month-day hour:minute before it is
        			// completed a second time without a label.
        			mPullToRefreshView.onHeaderRefreshComplete("最近更新:"+new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
        			// The list is not cleared here. GetMyAgent clears it only when a page-1
        			// response succeeds, so old rows stay visible if the request fails.
        			page=1;
        			GetMyAgent();
        			mPullToRefreshView.onHeaderRefreshComplete();
        		}
        	}, 1000);
		}else {
			main_pull_refresh_view2.postDelayed(new Runnable() {
        		@Override
        		public void run() {
        			main_pull_refresh_view2.onHeaderRefreshComplete("最近更新:"+new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
        			page=1;
        			AgentBonus();
        			main_pull_refresh_view2.onHeaderRefreshComplete();
        		}
        	}, 1000);
		}
	}
    
    /**
     * Requests one page of child partners and agents and appends them to list. Page 1 replaces the
     * list's contents instead.
     */
    void GetMyAgent(){
		showProgressDialog();
		String method = "GetMyAgent";
		StringBuffer paramBuf = new StringBuffer();
		// The parameter string starts with "&". With a user id of 42 and page 2, it becomes
		// "&AgentID=42&page=2".
		paramBuf.append("&").append("AgentID=" + Preferences.getInstance(getApplicationContext()).getUserid());
		paramBuf.append("&").append("page=" + page);
		String param = paramBuf.toString();
		HttpUtils.accessInterface(method, param, getApplicationContext(), new ICallBackHttp(){
			@Override
			public void run(Object obj) {
				try {
					JSONObject jsonObject = new JSONObject(obj.toString());
					String status = jsonObject.getString("status");
					// Only status "0" counts as success. Any other value shows the error toast and
					// leaves the list untouched.
					if ("0".equals(status)) {
						// Clearing happens inside the callback so the old rows stay on screen
						// until new data actually arrives.
						if (page==1) {
							list.clear();
						}
						dismissProgressDialog();
						JSONObject jsonObject2 = jsonObject.getJSONObject("result");
						// These four TextViews are shared with AgentBonus, so they show whichever
						// tab loaded last.
						tv1.setText("本月合作商:" + jsonObject2.getString("ThisReg1") + "人");
						tv2.setText("本月代理商:" + jsonObject2.getString("ThisReg2") + "人");
						tv4.setText("累计合作商:" + jsonObject2.getString("TotalReg1") + "人");
						tv5.setText("累计代理商:" + jsonObject2.getString("TotalReg2") + "人");
						
						JSONArray jsonArray = jsonObject2.getJSONArray("Child");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject3 = jsonArray.getJSONObject(i);
							list.add(new AgentModel(
									jsonObject3.getString("ChildAgentID"),
									jsonObject3.getString("AgentName"),
									jsonObject3.getString("Phone"),
									jsonObject3.getString("AgentProvinceID"),
									jsonObject3.getString("AgentCityID"),
									jsonObject3.getString("AgentRegionID"),
									jsonObject3.getString("CreateTime"),
									jsonObject3.getString("IsAgent"),
									jsonObject3.getString("IsCheck")));
						}
						// hasNext is read from the top-level object, not from "result". Any
						// missing key throws and skips the handler message.
						hasNext  = jsonObject.getString("hasNext");
						if (adapter1!=null) {
							adapter1.notifyDataSetChanged();
						}
						// The handler rebuilds the adapters on the main thread, which makes the
						// notifyDataSetChanged above redundant but harmless.
						handler.sendEmptyMessage(0);
					}else {
						Log.d("", "获取数据失败！status = " + status);
						Toast.makeText(getApplicationContext(), "网络出错", Toast.LENGTH_SHORT).show();
						dismissProgressDialog();
					}
				} catch (Exception e) {
					Logs.p(e);
					Toast.makeText(getApplicationContext(), "网络出错", Toast.LENGTH_SHORT).show();
					dismissProgressDialog();
				}
			}
		});
	}
    
    /**
     * Earnings counterpart of GetMyAgent. Its totals and its "result" row array sit at the top
     * level of the response, and there is no hasNext.
     */
    void AgentBonus(){
		showProgressDialog();
		String method = "AgentBonus";
		StringBuffer paramBuf = new StringBuffer();
		paramBuf.append("&").append("AgentID=" + Preferences.getInstance(getApplicationContext()).getUserid());
		paramBuf.append("&").append("page=" + page);
		String param = paramBuf.toString();
		HttpUtils.accessInterface(method, param, getApplicationContext(), new ICallBackHttp(){
			@Override
			public void run(Object obj) {
				try {
					JSONObject jsonObject = new JSONObject(obj.toString());
					String status = jsonObject.getString("status");
					if ("0".equals(status)) {
						if (page==1) {
							list2.clear();
						}
						dismissProgressDialog();
						// This overwrites the same four summary views that GetMyAgent uses for
						// registration counts.
						tv1.setText("本月合/代收益:" + jsonObject.getString("ThisMonthBonus_Agent"));
						tv2.setText("本月锁定收益:" + jsonObject.getString("ThisMonthBonus"));
						tv4.setText("累计合/代收益:" + jsonObject.getString("TotalBonus_Agent"));
						tv5.setText("累计锁定收益:" + jsonObject.getString("TotalBonus"));
						JSONArray jsonArray = jsonObject.getJSONArray("result");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);
							list2.add(new Agent2Model(
									jsonObject2.getString("ChildIncome"),
									jsonObject2.getString("Bonus"),
									jsonObject2.getString("Date")));
						}
						if (adapter2!=null) {
							adapter2.notifyDataSetChanged();
						}
						handler.sendEmptyMessage(0);
					}else {
						Log.d("", "获取数据失败！status = " + status);
						dismissProgressDialog();
					}
				} catch (Exception e) {
					Logs.p(e);
					Toast.makeText(getApplicationContext(), "网络出错", Toast.LENGTH_SHORT).show();
					dismissProgressDialog();
				}
			}
		});
	}
    
    /**
     * This is safe to call before any dialog exists, since it then does nothing.
     */
    public void dismissProgressDialog() {
		if (mCustomDialog != null) {
			mCustomDialog.onStop();
		}
	}
	/**
	 * One CustomDialog is created lazily and reused for every request. Each load calls this before
	 * sending, and the callback dismisses it on every outcome.
	 */
	public void showProgressDialog() {
		if (mCustomDialog == null) {
			mCustomDialog = new CustomDialog(ConnectAgent.this);
		}
		mCustomDialog.onStart();
	}

}
