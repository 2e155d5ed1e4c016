/*
 * Shows the agent's business promotions in a paged list where rows can be swiped to delete and the
 * list can be pulled to refresh at both ends, with buttons that open visit statistics, a
 * new-promotion form and a QR-code screen. GetSpreadList fetches one page from
 * GetSpreadList_Agent1 and either replaces the shared list (page 1) or appends to it; the adapter
 * renders that same list. The page and hasNext fields are set by header refresh, footer refresh,
 * onResume and onActivityResult before each fetch. Deletion needs location and SpreadID to be set
 * by the swipe-menu handler before DelSpread runs, and the row leaves the list only after the
 * server answers status "0".
 */
package com.bribetia.letisgoagent.agentspread;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.comm.util.http.HttpUtils;
import com.comm.util.http.ICallBackHttp;
import com.comm.util.tools.Logs;
import com.common.util.Preferences;
import com.common.util.PullToRefreshView;
import com.bribetia.letisgoagent.R;
import com.bribetia.letisgoagent.adapter.TuiGuangAdapter;
import com.bribetia.letisgoagent.mine.TuiGuangCode;
import com.bribetia.letisgoagent.model.TuiGuangModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgentTuiguang extends Activity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{

	/**
	 * The list is created once and then only cleared, appended to or shrunk, never replaced, so
	 * the adapter built on it keeps seeing the current rows.
	 */
	private ArrayList<TuiGuangModel> list;
	private SwipeMenuListView listview;
	private TextView title;
	Button code_button;
	TuiGuangAdapter adapter;
	PullToRefreshView mPullToRefreshView;
	/**
	 * The swipe-menu handler sets this and location just before calling DelSpread, which reads
	 * both.
	 */
	String SpreadID = "";
	int location;
	/**
	 * The page number is 1-based, and every full reload sets it back to 1 before fetching.
	 */
	int page=1;
	/**
	 * This stays "" until the first successful reply, so footer refresh cannot move past page 1
	 * before the server has reported "1" here.
	 */
	private String hasNext="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.tuiguang);
		
		findViewById(R.id.tuiguang_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		title = (TextView) findViewById(R.id.tuiguang_title);
		title.setText("商务推广");
		code_button = (Button) findViewById(R.id.code_button);
		code_button.setText("商务二维码注册");
		findViewById(R.id.visit_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {			
				Intent intent = new Intent(getApplicationContext(),AgentVisitCount.class);
				startActivity(intent);			
			}
		});

		findViewById(R.id.new_tui).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),AgentNewTui.class);
				startActivityForResult(intent, 100);			
			}
		});
		
		findViewById(R.id.code_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(getApplicationContext(),TuiGuangCode.class);	
				// The intent that launched this screen must carry extras with a "code" entry,
				// because getExtras() returns null when there are none.
				intent.putExtra("code", getIntent().getExtras().getString("code"));
				intent.putExtra("title", "商务推广二维码");
				intent.putExtra("content", "扫一扫，立即申请合作");
				startActivityForResult(intent, 100);

			}
		});

		listview = (SwipeMenuListView) findViewById(R.id.tuiguang_listview);
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {

				SwipeMenuItem openItem2 = new SwipeMenuItem(getApplicationContext());
				// Each row gets a single red delete item 70 dp wide, which is index 0 in the click
				// handler below.
				openItem2.setBackground(new ColorDrawable(Color.rgb(0xEE, 0x00,0x00)));
				openItem2.setWidth(dp2px(70));
				openItem2.setTitle("删除");
				openItem2.setTitleSize(18);
				openItem2.setTitleColor(Color.WHITE);
				menu.addMenuItem(openItem2);

			}
		};

		list = new ArrayList<TuiGuangModel>();        // 表格数据源
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// The first fetch starts before the adapter exists, which is why the reply callback checks
		// adapter for null before notifying it.
		GetSpreadList();	

		adapter = new TuiGuangAdapter(getApplicationContext(), list, listview);
		listview.setAdapter(adapter);
		listview.setMenuCreator(creator);
		listview.setSelector(new ColorDrawable(Color.TRANSPARENT));

		listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int arg2, SwipeMenu menu, int index) {
				switch (index) {

				case 0: // 点击删除		
					// Rows whose IsDefault is "1" cannot be deleted: a toast is shown and no
					// request is sent.
					if (list.get(arg2).getIsDefault().equals("1")) {
						Toast.makeText(getApplicationContext(), "当前推广不能删除", Toast.LENGTH_SHORT).show();
						break;
					}
					// The delete callback removes the row that is at location now; a list reloaded
					// before the reply arrives loses no other row.
					location = arg2;
					SpreadID = list.get(arg2).getSpreadID();	
					DelSpread();
					break;
					
				}
				return false;
			}
		});

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode 1 from the started screens reloads the list. The reload starts again
		// from page 1.
		if (1 == resultCode) {
			page = 1;
			GetSpreadList();				
		}
	}
	
	/**
	 * The value is converted with the screen density, so 70 dp becomes 140 px at density 2.0, and
	 * the result is truncated to an int.
	 */
	private int dp2px(int dp) {  
		return (int) TypedValue.applyDimension(  
				TypedValue.COMPLEX_UNIT_DIP, dp,  
				getResources().getDisplayMetrics());  
	} 

	// 获取推广
	void GetSpreadList(){

		String method = "GetSpreadList_Agent1";
		StringBuffer paramBuf = new StringBuffer();
		// For page 2 the parameter string is "&AgentID=<user id>&page=2".
		paramBuf.append("&").append("AgentID=" + Preferences.getInstance(getApplicationContext()).getUserid());
		paramBuf.append("&").append("page=" + page);
		String param = paramBuf.toString();
		HttpUtils.accessInterface(method, param, getApplicationContext(),
				new ICallBackHttp() {
					public void run(Object obj) {
						try {

							JSONObject jsonObject = new JSONObject(obj.toString());
							String status = jsonObject.getString("status");
							if ("0".equals(status)) {
								hasNext = jsonObject.getString("hasNext");
								// Clearing only on page 1 makes a reload replace the rows, while
								// later pages append to them.
								if (page==1) {
									list.clear();
								}

								JSONArray jsonArray = jsonObject.getJSONArray("result");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject2 = jsonArray.getJSONObject(i);
									list.add(new TuiGuangModel(jsonObject2.getString("SpreadID"),jsonObject2.getString("Content"),jsonObject2.getString("Logo"),jsonObject2.getString("Name"),jsonObject2.getString("Phone"),jsonObject2.getString("Address"),jsonObject2.getString("Province"),jsonObject2.getString("City"),jsonObject2.getString("Region"),jsonObject2.getString("Title"),jsonObject2.getString("ProvinceID"),jsonObject2.getString("CityID"),jsonObject2.getString("RegionID"),jsonObject2.getString("IsHide"),jsonObject2.getString("IsDefault")));
								}
								if (adapter != null) {
									adapter.notifyDataSetChanged();			
								}

								if (page==1) {
									if (list.size()==0) {
										// An empty first page hides the whole pull-to-refresh
										// view, list included.
										mPullToRefreshView.setVisibility(View.GONE);		
									}else{
										mPullToRefreshView.setVisibility(View.VISIBLE);
									}

									// The footer's visibility is decided only from the page-1
									// reply. For example, 4 rows hide the footer and 6 rows show
									// it; later pages leave it unchanged.
									if(jsonArray.length() < 6){
										mPullToRefreshView.setfooterhidden();
									}else{
										mPullToRefreshView.setfootervisible();				
									}
								}
								
								// The listener is set again after each successful reply and reads
								// list at click time, so the position maps to the row shown now.
								listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){									
									@Override
									public void onItemClick(AdapterView<?> arg0,View arg1, int arg2, long arg3) {
										Intent intent = new Intent(getApplicationContext(),AgentMyTuiGuang.class);
										Bundle bundle = new Bundle();
										bundle.putString("SpreadID", list.get(arg2).getSpreadID());
										bundle.putString("Content", list.get(arg2).getContent());
										bundle.putString("Logo", list.get(arg2).getLogo());
										bundle.putString("Name", list.get(arg2).getName());
										bundle.putString("Phone", list.get(arg2).getPhone());
										bundle.putString("Address", list.get(arg2).getAddress());
										bundle.putString("Province", list.get(arg2).getProvince());
										bundle.putString("City", list.get(arg2).getCity());
										// The "tag" value is passed through from the intent that
										// launched this screen, not taken from the row.
										bundle.putString("tag", getIntent().getExtras().getString("tag"));
										bundle.putString("Region", list.get(arg2).getRegion());
										bundle.putString("Title", list.get(arg2).getTitle());
										bundle.putString("ProvinceID", list.get(arg2).getProvinceID());
										bundle.putString("CityID", list.get(arg2).getCityID());
										bundle.putString("RegionID", list.get(arg2).getRegionID());
										bundle.putString("IsHide", list.get(arg2).getIsHide());
										bundle.putString("IsDefault", list.get(arg2).getIsDefault());
										intent.putExtras(bundle);
										startActivity(intent);	
									}
								});

							} else {
								// A status other than "0", or missing keys and bad JSON that land
								// in the catch, leave the list unchanged and only show a toast.
								Log.d("", "获取数据失败！status = " + status);
								Toast.makeText(getApplicationContext(), "网络出错",Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Logs.p(e);
							Toast.makeText(getApplicationContext(), "网络出错",Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
			// This runs after onCreate as well as after each return from a started screen, so
			// every time the screen is shown it reloads page 1 whatever resultCode was.
			page = 1;
			GetSpreadList();		
	}


	// 删除推广
	void DelSpread(){

		String method = "DelSpread_Agent";
		// The row object is captured when the request is sent and later removed with
		// list.remove(Object), not by index.
		final TuiGuangModel row = list.get(location);
		StringBuffer paramBuf = new StringBuffer();
		paramBuf.append("&").append("SpreadID=" + SpreadID);
		String param = paramBuf.toString();
		HttpUtils.accessInterface(method, param, getApplicationContext(),
				new ICallBackHttp() {
					public void run(Object obj) {
						try {

							JSONObject jsonObject = new JSONObject(obj.toString());
							String status = jsonObject.getString("status");

							if ("0".equals(status)) {
								Toast.makeText(getApplicationContext(), "删除成功",Toast.LENGTH_SHORT).show();
								list.remove(row);
								// The list is changed only after status "0"; on failure the row
								// stays and a toast is shown.
								adapter.notifyDataSetChanged();
							} else {
								Log.d("", "获取数据失败！status = " + status);
								Toast.makeText(getApplicationContext(), "网络出错",Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Logs.p(e);
							Toast.makeText(getApplicationContext(), "网络出错",Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// After a one-second delay the list reloads from page 1. The header is marked complete
		// right after the request is issued, not when the reply arrives.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				GetSpreadList();	
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Paging continues only when the last reply set hasNext to "1". For example, on
				// page 2 with hasNext "1" this requests page 3; otherwise it just ends the footer
				// refresh.
				if (hasNext.equals("1")) {
					page++;
					GetSpreadList();	
				}		
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);

	}

}
