/*
 * Lists the logged-in agent's promotion entries page by page from the GetSpreadList1 service, with
 * pull-down reload, pull-up paging, swipe-to-delete, and links to visit counts, a new-entry screen
 * and a QR code screen. onCreate builds the views and sends the first request. onResume, a header
 * refresh and a result code of 1 each reset page to 1 and request again. A footer refresh advances
 * page only when the last successful response set hasNext to "1". The shared list is filled by
 * GetSpreadList's callback and read by the adapter, the item click handler and DelSpread, which
 * needs location and SpreadID set before it runs.
 */
package com.bribetia.letisgoagent.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.comm.util.http.HttpUtils;
import com.comm.util.http.ICallBackHttp;
import com.comm.util.tools.Logs;
import com.common.util.Preferences;
import com.common.util.PullToRefreshView;
import com.common.util.PullToRefreshView.OnFooterRefreshListener;
import com.common.util.PullToRefreshView.OnHeaderRefreshListener;
import com.bribetia.letisgoagent.R;
import com.bribetia.letisgoagent.adapter.TuiGuangAdapter;
import com.bribetia.letisgoagent.model.TuiGuangModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TuiGuang extends Activity implements OnHeaderRefreshListener,
		OnFooterRefreshListener {
	TuiGuangAdapter adapter;
	PullToRefreshView mPullToRefreshView;
	Button code_button;
	/**
	 * SpreadID and location are set together in the swipe menu handler, then read by DelSpread and
	 * kept for its callback as the row itself.
	 */
	String SpreadID = "";
	/**
	 * page is 1-based and is sent as the page parameter of each list request; it is moved forward
	 * only by a footer refresh.
	 */
	int page = 1, location;
	private ArrayList<TuiGuangModel> list;
	private SwipeMenuListView listview;
	private TextView title;
	/**
	 * Holds the hasNext flag from the last successful list response. It stays empty until one
	 * arrives, so a footer refresh before then does not load a further page.
	 */
	private String hasNext = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tuiguang);
		findViewById(R.id.tuiguang_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		title = (TextView) findViewById(R.id.tuiguang_title);
		title.setText("用户推广");
		code_button = (Button) findViewById(R.id.code_button);
		code_button.setText("用户二维码注册");
		findViewById(R.id.visit_button).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(),
								VisitCount.class);
						startActivity(intent);
					}
				});
		findViewById(R.id.new_tui).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						NewTui.class);
				startActivityForResult(intent, 100);
			}
		});
		findViewById(R.id.code_button).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(),
								TuiGuangCode.class);
						// Passes on the "code" extra of the intent that opened this screen, so
						// that intent must carry extras; TuiGuangCode loads its image from this
						// value.
						intent.putExtra("code", getIntent().getExtras()
								.getString("code"));
						intent.putExtra("title", "用户推广二维码");
						intent.putExtra("content", "扫一扫，立即注册用户");
						startActivityForResult(intent, 100);
					}
				});
		listview = (SwipeMenuListView) findViewById(R.id.tuiguang_listview);
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem openItem2 = new SwipeMenuItem(
						getApplicationContext());
				// Builds the single swipe action, a red 70 dp delete button, which the menu
				// handler below sees as index 0.
				openItem2.setBackground(new ColorDrawable(Color.rgb(0xEE, 0x00,
						0x00)));
				openItem2.setWidth(dp2px(70));
				openItem2.setTitle("删除");
				openItem2.setTitleSize(18);
				openItem2.setTitleColor(Color.WHITE);
				menu.addMenuItem(openItem2);
			}
		};
		list = new ArrayList<TuiGuangModel>();
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// The request is sent before the adapter exists, so the callback checks adapter for null
		// before notifying it.
		GetSpreadList();
		adapter = new TuiGuangAdapter(getApplicationContext(), list, listview);
		listview.setAdapter(adapter);
		listview.setMenuCreator(creator);
		listview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listview.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				// Index 0 is the delete button, the only menu item, so no other case is needed.
				switch (index) {
				case 0:
					// A row whose IsDefault is "1" cannot be deleted: a toast is shown and no
					// request is sent.
					if (list.get(position).getIsDefault().equals("1")) {
						Toast.makeText(getApplicationContext(), "当前推广不能删除",
								Toast.LENGTH_SHORT).show();
						return false;
					} else {
						location = position;
						SpreadID = list.get(position).getSpreadID();
						DelSpread();
					}
					break;
				}
				return false;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 reloads. The request code is not checked, and the reload starts again
		// from page 1.
		if (1 == resultCode) {
			page = 1;
			GetSpreadList();
		}
	}

	/**
	 * Converts density-independent pixels with the screen's display metrics and truncates the
	 * result, e.g. 70 dp at density 1.5 gives 105 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	void GetSpreadList() {
		String method = "GetSpreadList1";// 功能函数名
		StringBuffer paramBuf = new StringBuffer();
		// 加入参数
		paramBuf.append("&").append(
				"AgentID="
						+ Preferences.getInstance(getApplicationContext())
								.getUserid());
		// For page 3 the parameters read "&AgentID=<user id>&page=3".
		paramBuf.append("&").append("page=" + page);
		String param = paramBuf.toString();
		HttpUtils.accessInterface(method, param, getApplicationContext(),
				new ICallBackHttp() {
					@Override
					public void run(Object obj) {
						try {
							JSONObject jo = new JSONObject(obj.toString());
							String status = jo.getString("status");
							// Only status "0" counts as success. Any other status, and any parse
							// error caught below, shows the same network error toast and leaves
							// list unchanged.
							if ("0".equals(status)) {
								// hasNext is stored before the rows are parsed, so the next footer
								// refresh uses this response's flag.
								hasNext = jo.getString("hasNext");
								// Page 1 replaces the list; any later page appends its rows after
								// the existing ones.
								if (page == 1) {
									list.clear();
								}
								JSONArray ja = jo.getJSONArray("result");
								for (int i = 0; i < ja.length(); i++) {
									JSONObject jsonObject = ja.getJSONObject(i);
									// Every entry must carry all fifteen keys. A missing key
									// throws a JSONException, which is handled by the catch below.
									list.add(new TuiGuangModel(jsonObject
											.getString("SpreadID"), jsonObject
											.getString("Content"), jsonObject
											.getString("Logo"), jsonObject
											.getString("Name"), jsonObject
											.getString("Phone"), jsonObject
											.getString("Address"), jsonObject
											.getString("Province"), jsonObject
											.getString("City"), jsonObject
											.getString("Region"), jsonObject
											.getString("Title"), jsonObject
											.getString("ProvinceID"),
											jsonObject.getString("CityID"),
											jsonObject.getString("RegionID"),
											jsonObject.getString("IsHide"),
											jsonObject.getString("IsDefault")));
								}
								if (adapter != null)
									adapter.notifyDataSetChanged();
								// Visibility and the footer are decided only for page 1. An empty
								// first page hides the whole pull view. A first page of 4 rows
								// hides the footer, while 6 or more rows show it. Later pages
								// leave the footer as it was.
								if (page == 1) {
									if (list.size() == 0) {
										mPullToRefreshView
												.setVisibility(View.GONE);
									} else {
										mPullToRefreshView
												.setVisibility(View.VISIBLE);
									}
									if (ja.length() < 6) {
										mPullToRefreshView
												.setfooterhidden();
									} else {
										mPullToRefreshView
												.setfootervisible();
									}
								}
								// The click handler is set again on every successful response. It
								// reads list at click time, so a position always maps to the row
								// currently shown.
								listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										Intent intent = new Intent(
												getApplicationContext(),
												MyTuiGuang.class);
										Bundle b = new Bundle();
										b.putString("SpreadID", list
												.get(position).getSpreadID());
										b.putString("Content", list
												.get(position).getContent());
										b.putString("Logo", list.get(position)
												.getLogo());
										b.putString("Name", list.get(position)
												.getName());
										b.putString("Phone", list.get(position)
												.getPhone());
										// "tag" is copied from the intent that opened this screen,
										// not from the row.
										b.putString("tag", getIntent()
												.getExtras().getString("tag"));
										b.putString("Address", list
												.get(position).getAddress());
										b.putString("Province", list
												.get(position).getProvince());
										b.putString("City", list.get(position)
												.getCity());
										b.putString("Region",
												list.get(position).getRegion());
										b.putString("Title", list.get(position)
												.getTitle());
										b.putString("ProvinceID", list
												.get(position).getProvinceID());
										b.putString("CityID", list
												.get(position).getCityID());
										b.putString("RegionID", list
												.get(position).getRegionID());
										b.putString("IsHide", list
												.get(position).getIsHide());
										b.putString("IsDefault", list
												.get(position).getIsDefault());
										intent.putExtras(b);
										startActivity(intent);
									}
								});
							} else {
								Log.d("", "获取数据失败！status = " + status);
								Toast.makeText(getApplicationContext(), "网络出错",
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Logs.p(e);
							Toast.makeText(getApplicationContext(), "网络出错",
									Toast.LENGTH_SHORT).show();
						}
					}

				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first start right after onCreate's request, and on every return to this screen,
		// from page 1.
		page = 1;
		GetSpreadList();
	}

	/**
	 * Deletes the SpreadID entry on the server. On success it removes the row that was at location,
	 * the index captured when the swipe menu was used; a list reloaded meanwhile loses no other row.
	 */
	void DelSpread() {
		String method = "DelSpread";// 功能函数名
		final TuiGuangModel row = list.get(location);
		StringBuffer paramBuf = new StringBuffer();
		// 加入参数
		paramBuf.append("&").append("SpreadID=" + SpreadID);
		String param = paramBuf.toString();
		HttpUtils.accessInterface(method, param, getApplicationContext(),
				new ICallBackHttp() {
					@Override
					public void run(Object obj) {
						try {
							JSONObject jo = new JSONObject(obj.toString());
							String status = jo.getString("status");
							if ("0".equals(status)) {
								Toast.makeText(getApplicationContext(), "删除成功",
										Toast.LENGTH_SHORT).show();
								list.remove(row);
								adapter.notifyDataSetChanged();
							} else {
								Log.d("", "获取数据失败！status = " + status);
								Toast.makeText(getApplicationContext(), "网络出错",
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Logs.p(e);
							Toast.makeText(getApplicationContext(), "网络出错",
									Toast.LENGTH_SHORT).show();
						}
					}

				});
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// After a 1000 ms delay the list is reloaded from page 1. The header is marked complete as
		// soon as the request is sent, not when its response arrives.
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
				// Without a "1" flag, page stays unchanged and the footer is simply closed.
				if (hasNext.equals("1")) {
					page++;
					GetSpreadList();
				}
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}
}
